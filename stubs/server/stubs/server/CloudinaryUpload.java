/*
 * Stand-in for Cloudinary's upload API (api.cloudinary.com), written for this project; not
 * Cloudinary's code. It takes the multipart upload the served Cloudinary client 1.3.0 posts to
 * /v1_1/{cloud}/{resource type}/upload, keeps the file's bytes in memory, answers the upload result
 * (public_id, version, format, resource_type, bytes, url, secure_url) and serves the file back at
 * that url, under /res/ on the host the upload was sent to. The signature is not checked.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CloudinaryUpload {

    private static final Map<String, byte[]> files = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void install(HttpServer server) {
        server.createContext("/v1_1/", CloudinaryUpload::upload);
        server.createContext("/res/", CloudinaryUpload::download);
    }

    /** POST /v1_1/{cloud}/{resource type}/upload, multipart/form-data with a "file" part. */
    private static void upload(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if ("POST".equals(exchange.getRequestMethod()) && parts.length == 5 && "upload".equals(parts[4])
                && contentType != null && contentType.contains("boundary=")) {
            file = filePart(exchange.getRequestBody().readAllBytes(),
                    contentType.substring(contentType.indexOf("boundary=") + 9));
        }
        if (file == null) {
            send(exchange, 400, "application/json", "{\"error\":{\"message\":\"Missing required parameter - file\"}}"
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String format = format(file);
        String resourceType = format == null ? "raw" : "image";
        long version = System.currentTimeMillis() / 1000;
        StringBuilder publicId = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            publicId.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        String path = "/res/" + parts[2] + "/" + resourceType + "/upload/v" + version + "/" + publicId
                + (format == null ? "" : "." + format);
        synchronized (files) {
            files.put(path, file);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String answer = "{\"public_id\":\"" + publicId + "\",\"version\":" + version
                + (format == null ? "" : ",\"format\":\"" + format + "\"")
                + ",\"resource_type\":\"" + resourceType + "\",\"type\":\"upload\",\"bytes\":" + file.length
                + ",\"url\":\"http://" + host + path + "\",\"secure_url\":\"https://" + host + path + "\"}";
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** GET of a url an upload answered. */
    private static void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] file;
        synchronized (files) {
            file = files.get(path);
        }
        if (file == null) {
            send(exchange, 404, "text/plain", "Resource not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String format = format(file);
        send(exchange, 200, format == null ? "application/octet-stream" : "image/" + format, file);
    }

    /** The content of the part named "file" in a multipart/form-data body, or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // Each part starts after a delimiter line; the body's first delimiter has no CRLF before it.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length - 2;
            int contentStart = indexOf(body, headerEnd, headersStart);
            if (contentStart < 0) {
                return null;
            }
            String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
            contentStart += headerEnd.length;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0) {
                return null;
            }
            if (headers.contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, contentStart, next);
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The image format the bytes start with (png, jpg, gif), or null for anything else. */
    private static String format(byte[] file) {
        if (file.length > 3 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
            return "png";
        }
        if (file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (file.length > 3 && file[0] == 'G' && file[1] == 'I' && file[2] == 'F') {
            return "gif";
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
