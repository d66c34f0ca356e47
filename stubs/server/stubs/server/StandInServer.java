/*
 * Stand-in for the app's backends, written for this project: the real servers can't be had here.
 * It answers every host the app names (stubs/hosts points them at 127.0.0.1): the meta service,
 * the OTP and registration backend (with an outbox standing in for the SMS and call gateway), the
 * search API, the related movies service, the coupon feed, the chat agent and payment endpoints,
 * the static map pictures and the image host. One JDK HttpServer on port 80 and one HttpsServer on
 * port 443 share the handlers and answer by path. Every answer is worked out from the request, the
 * data file beside this class (data.json) and what the server was sent before. PubNubRelay and
 * CloudinaryUpload add the PubNub and Cloudinary stand-ins to the same servers.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** The sender name of the OTP messages; the app reads an OTP only from a sender containing it. */
    public static final String SENDER = "DGenie";

    /** DataTypes order: the meta tags are keyed by 1-based position in this list. */
    private static final String[] CATEGORIES = {"FOOD", "MOVIES", "EVENTS", "PLACES", "BUSINESS"};
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String OUTBOX_URL = "https://backend.sample.example/outbox/";

    private static boolean started;
    private static JsonObject data;
    /** Event and place times are worked out from this moment (epoch seconds, whole hours). */
    private static long loadedAt;
    private static final SecureRandom random = new SecureRandom();

    private static final List<JsonObject> outbox = new ArrayList<>();
    private static final Map<String, String> otpCodes = new HashMap<>();
    private static final Map<String, JsonObject> customers = new HashMap<>();
    private static final Map<String, JsonObject> logins = new HashMap<>();
    private static final Map<String, String> agentOfCustomer = new HashMap<>();
    private static final Map<String, JsonObject> transactions = new HashMap<>();

    /** An answer with an error status, e.g. 404 for an unknown id. */
    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Starts the servers on 127.0.0.1:80 and 127.0.0.1:443 once. If the ports are taken (the start
     * command's server, or a copy of this class in another class loader), that server is used.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            data = JsonParser.parseReader(new InputStreamReader(
                    StandInServer.class.getResourceAsStream("/stubs/server/data.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            loadedAt = System.currentTimeMillis() / 1000 / 3600 * 3600;
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            } catch (BindException e) {
                System.out.println("StandInServer: port 80 is taken, using the server already there");
                started = true;
                return;
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StandInServer::handle);
                PubNubRelay.install(server);
                CloudinaryUpload.install(server);
                server.setExecutor(executor);
                server.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StandInServer: listening on 127.0.0.1:80 and 127.0.0.1:443; outbox at "
                + OUTBOX_URL);
        Thread.currentThread().join();
    }

    /**
     * The OTP in the last message the outbox holds for this number (what the phone received), or
     * null. It reads the outbox URL, so it works whichever class loader started the server.
     */
    public static String lastOtp(String number) {
        JsonObject message = lastMessage(number);
        return message == null ? null : message.get("text").getAsString().replaceAll("[^0-9]", "");
    }

    /** The last outbox message for this number: number, channel (sms/call), sender, text, time. */
    public static JsonObject lastMessage(String number) {
        try {
            URL url = new URL(OUTBOX_URL + "?number=" + URLEncoder.encode(number, "UTF-8"));
            try (InputStream in = url.openStream()) {
                JsonArray messages = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("messages");
                return messages.size() == 0 ? null : messages.get(messages.size() - 1).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("outbox not readable", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = params(exchange);
            if (path.startsWith("/img/")) {
                String name = path.substring(5).replaceFirst("\\.png$", "");
                send(exchange, 200, "image/png", picture(400, 240, colourOf(name), false));
                return;
            }
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            JsonElement answer;
            switch (path) {
                case "/common/meta": answer = meta(p); break;
                case "/request_otp_v2": answer = requestOtp(p, "sms"); break;
                case "/request_otp_via_call": answer = requestOtp(p, "call"); break;
                case "/otp_verification": answer = verifyOtp(p); break;
                case "/user_login_details": answer = registerLogin(p); break;
                case "/outbox": answer = outbox(p); break;
                case "/request_agent": answer = requestAgent(p); break;
                case "/payment_transaction": answer = paymentTransaction(p); break;
                case "/food/suggestions": answer = suggestions("restaurants", "dg_id", "name", "cuisines", "cuisines", p.get("q")); break;
                case "/movie/tag/search": answer = suggestions("movies", "id", "title", "genre", "genre", p.get("q")); break;
                case "/events/getEventNameSearch": answer = suggestions("events", "id", "event_name", "category", "category", p.get("name")); break;
                case "/places/suggestions": answer = suggestions("places", "id", "name", "category", "category", p.get("q")); break;
                case "/business/suggestions": answer = suggestions("businesses", "dg_id", "name", "categories", "categories", p.get("q")); break;
                case "/food/search": answer = restaurants(p.get("q"), p); break;
                case "/food/nearby": answer = restaurants(null, p); break;
                case "/movie/search/all": answer = movieSearch(p.get("search")); break;
                case "/events/getEventSearchAll": answer = nearbyResults("events", p.get("q"), p); break;
                case "/events/getEventNearBy": answer = nearbyResults("events", null, p); break;
                case "/places/search": answer = nearbyResults("places", p.get("q"), p); break;
                case "/places/nearby": answer = nearbyResults("places", null, p); break;
                case "/business/search": answer = businessSearch(p.get("q")); break;
                case "/food/restaurant": answer = restaurantPage(find("restaurants", "dg_id", p.get("id"))); break;
                case "/movie/search": answer = moviePage(find("movies", "id", p.get("id"))); break;
                case "/events/getEventDetails": answer = eventPage(find("events", "id", p.get("id"))); break;
                case "/places/place": answer = placePage(find("places", "id", p.get("q"))); break;
                case "/business/mobile_feed": answer = businessPage(find("businesses", "dg_id", p.get("dg_id"))); break;
                case "/business/updates":
                    send(exchange, 200, "text/html; charset=utf-8", updatesPage(find("businesses", "dg_id", p.get("dg_id"))));
                    return;
                case "/movie/suggestion": answer = relatedMovies(p); break;
                case "/coupon/feed": answer = couponFeed(); break;
                case "/maps/api/staticmap":
                    // Only the size parameter is read, and a bad or missing one gives 400x200.
                    // Every request gets the same placeholder picture with a marker in the middle,
                    // whatever centre, zoom or markers it asks for. A real static map service
                    // draws the map that was asked for.
                    int[] size = size(p.get("size"));
                    send(exchange, 200, "image/png", picture(size[0], size[1], new Color(0xE8E4D8), true));
                    return;
                default: throw new HttpError(404, "no such path " + path);
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            JsonObject error = fail(e.getMessage());
            send(exchange, e.status, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---- meta

    private static JsonObject meta(Map<String, String> p) {
        int version;
        try {
            version = Integer.parseInt(p.get("version"));
        } catch (NumberFormatException e) {
            return fail("version must be a number");
        }
        JsonObject versions = data.getAsJsonObject("versions");
        JsonObject tags = new JsonObject();
        for (int i = 0; i < CATEGORIES.length; i++) {
            tags.add(String.valueOf(i + 1), data.getAsJsonObject("tags").get(CATEGORIES[i]));
        }
        JsonObject update = new JsonObject();
        update.addProperty("hard_update", version < versions.get("minimum").getAsInt());
        update.addProperty("show_popup", version < versions.get("latest").getAsInt());
        JsonObject out = ok();
        out.add("tags", tags);
        out.add("version", update);
        return out;
    }

    // ---- OTP, registration (the outbox is the SMS and call gateway's stand-in)

    private static synchronized JsonObject requestOtp(Map<String, String> p, String channel) {
        String number = p.get("mobile_number");
        if (number == null || !number.matches("[7-9][0-9]{9}")) {
            return fail("Invalid mobile number");
        }
        String code = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
        otpCodes.put(number, code);
        JsonObject message = new JsonObject();
        message.addProperty("number", number);
        message.addProperty("channel", channel);
        message.addProperty("sender", SENDER);
        message.addProperty("text", "Your DudeGenie verification code is " + code);
        message.addProperty("time", System.currentTimeMillis());
        outbox.add(message);
        JsonObject out = ok();
        out.addProperty("msg", ("call".equals(channel) ? "You will get a call with the OTP on " : "OTP sent by SMS to ") + number);
        return out;
    }

    private static synchronized JsonObject outbox(Map<String, String> p) {
        JsonArray messages = new JsonArray();
        for (JsonObject message : outbox) {
            if (p.get("number") == null || p.get("number").equals(message.get("number").getAsString())) {
                messages.add(message);
            }
        }
        JsonObject out = new JsonObject();
        out.add("messages", messages);
        return out;
    }

    private static synchronized JsonObject verifyOtp(Map<String, String> p) {
        String number = p.get("mobile_number");
        String otp = p.get("otp");
        JsonObject out = ok();
        if (number == null || otp == null || !otp.equals(otpCodes.get(number))) {
            out.addProperty("result", false);
            out.addProperty("msg", "Wrong OTP");
            return out;
        }
        otpCodes.remove(number);
        JsonObject customer = null;
        for (JsonObject c : customers.values()) {
            if (number.equals(c.get("mobile_number").getAsString())) {
                customer = c;
            }
        }
        if (customer == null) {
            customer = new JsonObject();
            String id = String.format(Locale.ENGLISH, "DGC%06d", customers.size() + 1);
            customer.addProperty("customer_id", id);
            customer.addProperty("channel", "dg_" + id.toLowerCase(Locale.ENGLISH));
            customers.put(id, customer);
        }
        for (String key : new String[]{"mobile_number", "email", "name", "register_method", "oauth_id", "gender", "device_id"}) {
            customer.addProperty(key, p.get(key));
        }
        out.addProperty("result", true);
        out.add("channel", customer.get("channel"));
        out.add("customer_id", customer.get("customer_id"));
        return out;
    }

    private static synchronized JsonObject registerLogin(Map<String, String> p) {
        String email = p.get("email");
        if (email == null || email.trim().isEmpty()) {
            return fail("email is required");
        }
        boolean known = logins.containsKey(email);
        JsonObject user = new JsonObject();
        for (String key : new String[]{"name", "email", "oauth_token", "register_method", "oauth_id", "gender", "device_id"}) {
            user.addProperty(key, p.get(key));
        }
        logins.put(email, user);
        JsonObject out = ok();
        out.addProperty("msg", known ? "User details updated" : "User registered");
        return out;
    }

    // ---- chat agent, payment

    private static synchronized JsonObject requestAgent(Map<String, String> p) {
        String channel = p.get("channel");
        String customerId = p.get("customer_id");
        if (channel == null || channel.isEmpty() || customerId == null || !customers.containsKey(customerId)) {
            return fail("Unknown customer or channel");
        }
        String agent = agentOfCustomer.get(customerId);
        if (agent == null) {
            // the agent with the fewest customers, first in the data file on a tie
            int fewest = Integer.MAX_VALUE;
            for (JsonElement a : data.getAsJsonArray("agents")) {
                String name = a.getAsJsonObject().get("name").getAsString();
                int load = 0;
                for (String assigned : agentOfCustomer.values()) {
                    if (assigned.equals(name)) {
                        load++;
                    }
                }
                if (load < fewest) {
                    fewest = load;
                    agent = name;
                }
            }
            agentOfCustomer.put(customerId, agent);
        }
        JsonObject out = ok();
        out.addProperty("agent", agent);
        return out;
    }

    private static synchronized JsonObject paymentTransaction(Map<String, String> p) {
        int amount;
        try {
            amount = Integer.parseInt(p.get("amount"));
        } catch (NumberFormatException e) {
            return fail("amount must be a positive integer");
        }
        if (amount <= 0) {
            return fail("amount must be a positive integer");
        }
        String id = String.format(Locale.ENGLISH, "TXN%08d", transactions.size() + 1);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("amount", amount);
        transaction.addProperty("chat_row_id", p.get("chat_row_id"));
        transaction.addProperty("customer_id", p.get("customer_id"));
        transactions.put(id, transaction);
        JsonObject out = ok();
        out.addProperty("transaction_id", id);
        return out;
    }

    // ---- suggestions and search

    private static JsonObject suggestions(String list, String idKey, String nameKey, String extraKey, String outKey, String q) {
        JsonArray rows = new JsonArray();
        for (JsonObject item : items(list)) {
            if (matches(str(item, nameKey), q)) {
                JsonObject row = new JsonObject();
                row.addProperty("name", str(item, nameKey));
                row.addProperty("id", str(item, idKey));
                row.addProperty("type", 1);
                row.addProperty(outKey, joined(item.get(extraKey)));
                rows.add(row);
            }
        }
        JsonObject out = new JsonObject();
        out.add("suggestions", rows);
        return out;
    }

    /** Food search (q given) or nearby (q null), nearest first. */
    private static JsonObject restaurants(String q, Map<String, String> p) {
        double[] from = latLng(p);
        JsonArray rows = new JsonArray();
        for (JsonObject r : byDistance(items("restaurants"), from)) {
            JsonArray matched = new JsonArray();
            for (JsonElement dish : r.getAsJsonArray("menu")) {
                String name = str(dish.getAsJsonObject(), "name");
                if (q != null && matches(name, q)) {
                    matched.add(name);
                }
            }
            if (q == null || matched.size() > 0 || matches(str(r, "name"), q) || matches(joined(r.get("cuisines")), q)) {
                JsonObject row = new JsonObject();
                row.add("details", restaurantDetails(r));
                row.add("matched_items", matched);
                rows.add(row);
            }
        }
        JsonObject out = new JsonObject();
        out.add("restaurants", rows);
        return out;
    }

    private static JsonObject movieSearch(String q) {
        JsonArray rows = new JsonArray();
        for (JsonObject m : items("movies")) {
            if (matches(str(m, "title"), q) || matches(str(m, "genre"), q) || matches(str(m, "language"), q)
                    || matches(str(m, "actors"), q) || matches(str(m, "director"), q)) {
                rows.add(movieSummary(m));
            }
        }
        JsonObject out = ok();
        out.add("result", rows);
        return out;
    }

    /** Event or place search (q given) or nearby (q null), nearest first. */
    private static JsonObject nearbyResults(String list, String q, Map<String, String> p) {
        double[] from = latLng(p);
        boolean events = list.equals("events");
        JsonArray rows = new JsonArray();
        for (JsonObject item : byDistance(items(list), from)) {
            String name = str(item, events ? "event_name" : "name");
            if (q == null || matches(name, q) || matches(str(item, "category"), q)
                    || matches(str(item, events ? "venue" : "address"), q)) {
                rows.add(events ? eventDetails(item) : placeDetails(item));
            }
        }
        JsonObject out = ok();
        out.add("results", rows);
        return out;
    }

    private static JsonObject businessSearch(String q) {
        JsonArray rows = new JsonArray();
        for (JsonObject b : items("businesses")) {
            if (matches(str(b, "name"), q) || matches(str(b, "tag_line"), q) || matches(joined(b.get("categories")), q)) {
                JsonObject row = new JsonObject();
                row.add("dg_id", b.get("dg_id"));
                row.add("name", b.get("name"));
                row.add("tag_line", b.get("tag_line"));
                row.add("categories", b.get("categories"));
                row.add("image", b.get("image"));
                rows.add(row);
            }
        }
        JsonObject out = ok();
        out.add("results", rows);
        return out;
    }

    private static JsonObject relatedMovies(Map<String, String> p) {
        String genre = p.get("genre") == null ? "" : p.get("genre");
        String lang = p.get("lang") == null ? "" : p.get("lang");
        int year = 0;
        try {
            year = Integer.parseInt(p.get("year"));
        } catch (NumberFormatException e) {
            // no year: the order stays as in the data file
        }
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject m : items("movies")) {
            if (str(m, "language").equalsIgnoreCase(lang) && sharesGenre(str(m, "genre"), genre)) {
                related.add(m);
            }
        }
        final int near = year;
        related.sort(Comparator.comparingInt(m -> Math.abs(Integer.parseInt(str(m, "year")) - near)));
        JsonArray rows = new JsonArray();
        for (JsonObject m : related) {
            JsonObject row = new JsonObject();
            row.add("id", m.get("id"));
            row.add("image", m.get("image"));
            row.add("title", m.get("title"));
            row.add("year", m.get("year"));
            row.add("genre", m.get("genre"));
            row.add("language", m.get("language"));
            rows.add(row);
        }
        JsonObject out = ok();
        out.add("result", rows);
        return out;
    }

    private static JsonObject couponFeed() {
        JsonArray rows = new JsonArray();
        for (JsonObject offer : items("offers")) {
            if (offer.get("valid_days").getAsInt() >= 0) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"code", "image", "categories", "max_discount", "min_order_amt", "tandc", "cover_image"}) {
                    row.add(key, offer.get(key));
                }
                row.addProperty("end_date", endDate(offer));
                rows.add(row);
            }
        }
        JsonObject out = ok();
        out.add("results", rows);
        return out;
    }

    // ---- detail pages (cards read by CardFactory, top-level fields by PlacesDetailActivity)

    private static JsonObject restaurantPage(JsonObject r) {
        JsonObject details = restaurantDetails(r);
        details.add("timings", r.get("timings"));
        details.add("address", r.get("address"));
        JsonObject cards = new JsonObject();
        cards.add("details", details);
        cards.add("location", location(r));
        cards.add("menu", r.get("menu"));
        cards.add("reviews", r.get("reviews"));
        cards.add("offers_promotions", offersOf(r));
        cards.add("about", about("About", r));
        cards.add("related_pages", related("restaurants", "dg_id", "name", r));
        return page("restaurant", r, cards);
    }

    private static JsonObject moviePage(JsonObject m) {
        JsonObject details = movieSummary(m);
        details.add("actors", m.get("actors"));
        details.add("director", m.get("director"));
        details.add("country", m.get("country"));
        JsonObject crew = new JsonObject();
        crew.add("writer", m.get("writer"));
        crew.add("director", m.get("director"));
        crew.add("actors", m.get("actors"));
        JsonObject video = new JsonObject();
        video.addProperty("title", str(m, "title") + " - Trailer");
        video.add("url", m.get("trailer"));
        JsonObject cards = new JsonObject();
        cards.add("details", details);
        cards.add("video", video);
        cards.add("crew", crew);
        JsonObject plot = new JsonObject();
        plot.add("Plot", m.get("plot"));
        cards.add("about", plot);
        return page("movies", m, cards);
    }

    private static JsonObject eventPage(JsonObject e) {
        JsonObject details = eventDetails(e);
        details.add("venue", e.get("venue"));
        details.addProperty("start_time", eventTimes(e)[0]);
        JsonObject cards = new JsonObject();
        cards.add("details", details);
        cards.add("location", location(e));
        cards.add("about", about("About", e));
        cards.add("related_pages", related("events", "id", "event_name", e));
        return page("events", e, cards);
    }

    private static JsonObject placePage(JsonObject pl) {
        JsonObject details = placeDetails(pl);
        details.add("address", pl.get("address"));
        details.addProperty("timings", pl.has("open_hour")
                ? String.format(Locale.ENGLISH, "%02d:00 - %02d:00", pl.get("open_hour").getAsInt(), pl.get("close_hour").getAsInt())
                : "Open all day");
        JsonObject cards = new JsonObject();
        cards.add("details", details);
        cards.add("location", location(pl));
        cards.add("reviews", pl.get("reviews"));
        cards.add("about", about("About", pl));
        cards.add("related_pages", related("places", "id", "name", pl));
        return page("places", pl, cards);
    }

    private static JsonObject businessPage(JsonObject b) {
        JsonObject details = new JsonObject();
        details.add("dg_id", b.get("dg_id"));
        details.add("business_name", b.get("name"));
        details.add("tag_line", b.get("tag_line"));
        details.add("categories", b.get("categories"));
        details.add("profile_pic_url", b.get("image"));
        details.add("timings", b.get("timings"));
        details.add("phone_number", b.get("phone"));
        JsonObject cards = new JsonObject();
        cards.add("details", details);
        cards.add("about", about("About " + str(b, "name"), b));
        cards.add("offers_promotions", offersOf(b));
        if (b.getAsJsonArray("updates").size() > 0) {
            cards.addProperty("fb_updates", "https://search-api.example/business/updates/?dg_id=" + str(b, "dg_id"));
        }
        JsonArray related = new JsonArray();
        if (b.has("related")) {
            for (JsonElement id : b.getAsJsonArray("related")) {
                related.add(relatedItem(find("businesses", "dg_id", id.getAsString()), "dg_id", "name"));
            }
        } else {
            related = related("businesses", "dg_id", "name", b);
        }
        cards.add("related_pages", related);
        return page("business", b, cards);
    }

    private static byte[] updatesPage(JsonObject b) {
        StringBuilder html = new StringBuilder("<html><body><h3>").append(str(b, "name")).append("</h3>");
        for (JsonElement update : b.getAsJsonArray("updates")) {
            html.append("<p>").append(update.getAsString()).append("</p>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The page around the cards: ordering follows the cards present, in the order they were added. */
    private static JsonObject page(String type, JsonObject item, JsonObject cards) {
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.addProperty("website", str(item, "website"));
        JsonObject contact = new JsonObject();
        contact.addProperty("email", str(item, "email"));
        contact.addProperty("phone", str(item, "phone"));
        out.add("contact", contact);
        out.add("cover_pic_url", item.get("cover"));
        JsonArray ordering = new JsonArray();
        for (String key : cards.keySet()) {
            JsonElement card = cards.get(key);
            if (!(card.isJsonArray() && card.getAsJsonArray().size() == 0)) {
                ordering.add(key);
            }
        }
        out.add("ordering", ordering);
        out.add("cards", cards);
        return out;
    }

    private static JsonObject restaurantDetails(JsonObject r) {
        JsonObject details = new JsonObject();
        details.add("dg_id", r.get("dg_id"));
        details.add("name", r.get("name"));
        JsonArray cuisines = new JsonArray();
        for (JsonElement c : r.getAsJsonArray("cuisines")) {
            JsonObject cuisine = new JsonObject();
            cuisine.add("name", c);
            cuisines.add(cuisine);
        }
        details.add("cuisines", cuisines);
        details.add("zrating", r.get("zrating"));
        details.add("image", r.get("image"));
        details.add("votes", r.get("votes"));
        return details;
    }

    private static JsonObject movieSummary(JsonObject m) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "title", "genre", "language", "year", "image"}) {
            row.add(key, m.get(key));
        }
        JsonObject imdb = new JsonObject();
        imdb.add("rating", m.get("imdb_rating"));
        imdb.add("votes", m.get("imdb_votes"));
        JsonObject ratings = new JsonObject();
        ratings.add("imdb", imdb);
        row.add("ratings", ratings);
        return row;
    }

    private static JsonObject eventDetails(JsonObject e) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "event_name", "free", "category", "rating", "image"}) {
            row.add(key, e.get(key));
        }
        row.addProperty("end_time", eventTimes(e)[1]);
        return row;
    }

    /** Start and end of an event in epoch seconds, counted from when the data was loaded. */
    private static long[] eventTimes(JsonObject e) {
        long start = loadedAt + e.get("starts_in_hours").getAsLong() * 3600;
        return new long[]{start, start + e.get("hours").getAsLong() * 3600};
    }

    private static JsonObject placeDetails(JsonObject pl) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "name", "free", "category", "rating", "votes", "image"}) {
            row.add(key, pl.get(key));
        }
        // end_time: today's closing time (epoch seconds) while open now, else 0
        long endTime = 0;
        if (pl.has("open_hour")) {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            if (hour >= pl.get("open_hour").getAsInt() && hour < pl.get("close_hour").getAsInt()) {
                now.set(Calendar.HOUR_OF_DAY, pl.get("close_hour").getAsInt());
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                endTime = now.getTimeInMillis() / 1000;
            }
        }
        row.addProperty("end_time", endTime);
        row.addProperty("showopen", pl.has("open_hour"));
        return row;
    }

    private static JsonArray location(JsonObject item) {
        JsonArray location = new JsonArray();
        location.add(item.get("lat"));
        location.add(item.get("lng"));
        return location;
    }

    private static JsonObject about(String title, JsonObject item) {
        JsonObject about = new JsonObject();
        about.add(title, item.get("about"));
        return about;
    }

    /** The item's coupons that are still valid, as offers_promotions entries. */
    private static JsonArray offersOf(JsonObject item) {
        JsonArray offers = new JsonArray();
        for (JsonElement code : item.getAsJsonArray("offers")) {
            JsonObject offer = find("offers", "code", code.getAsString());
            if (offer.get("valid_days").getAsInt() >= 0) {
                JsonObject row = new JsonObject();
                row.add("offer_code", offer.get("code"));
                row.add("image", offer.get("image"));
                row.add("details", offer.get("categories"));
                row.addProperty("validity", endDate(offer));
                offers.add(row);
            }
        }
        return offers;
    }

    /** The three nearest other items of the same list. */
    private static JsonArray related(String list, String idKey, String nameKey, JsonObject item) {
        JsonArray related = new JsonArray();
        for (JsonObject other : byDistance(items(list), new double[]{item.get("lat").getAsDouble(), item.get("lng").getAsDouble()})) {
            if (other != item && related.size() < 3) {
                related.add(relatedItem(other, idKey, nameKey));
            }
        }
        return related;
    }

    private static JsonObject relatedItem(JsonObject item, String idKey, String nameKey) {
        JsonObject row = new JsonObject();
        row.add("name", item.get(nameKey));
        row.add("image", item.get("image"));
        row.add("dg_id", item.get(idKey));
        return row;
    }

    private static String endDate(JsonObject offer) {
        long day = 24L * 3600 * 1000;
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                .format(new Date(loadedAt * 1000 + offer.get("valid_days").getAsLong() * day));
    }

    // ---- pictures

    /** A plain placeholder PNG: one solid shape on a background, and a map marker if asked. */
    private static byte[] picture(int width, int height, Color background, boolean marker) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(background.brighter());
        g.fillRoundRect(width / 8, height / 4, width * 3 / 4, height / 2, height / 8, height / 8);
        if (marker) {
            int r = Math.max(6, Math.min(width, height) / 12);
            g.setColor(new Color(0xFF0000));
            g.fillPolygon(new int[]{width / 2 - r, width / 2 + r, width / 2}, new int[]{height / 2 - r, height / 2 - r, height / 2 + r}, 3);
            g.fillOval(width / 2 - r, height / 2 - 2 * r, 2 * r, 2 * r);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static Color colourOf(String name) {
        return Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.8f);
    }

    /** "500x250" as {500, 250}; 400x200 when missing or bad. */
    private static int[] size(String size) {
        try {
            String[] parts = size.split("x");
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } catch (RuntimeException e) {
            return new int[]{400, 200};
        }
    }

    // ---- helpers

    private static List<JsonObject> items(String list) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray(list)) {
            items.add(item.getAsJsonObject());
        }
        return items;
    }

    private static JsonObject find(String list, String idKey, String id) {
        for (JsonObject item : items(list)) {
            if (str(item, idKey).equalsIgnoreCase(id)) {
                return item;
            }
        }
        throw new HttpError(404, "No item " + id);
    }

    private static double[] latLng(Map<String, String> p) {
        try {
            return new double[]{Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))};
        } catch (NullPointerException | NumberFormatException e) {
            throw new HttpError(400, "lat and lng must be numbers");
        }
    }

    private static List<JsonObject> byDistance(List<JsonObject> items, double[] from) {
        items.sort(Comparator.comparingDouble(item -> distanceKm(from,
                item.get("lat").getAsDouble(), item.get("lng").getAsDouble())));
        return items;
    }

    private static double distanceKm(double[] from, double lat, double lng) {
        double dLat = Math.toRadians(lat - from[0]);
        double dLng = Math.toRadians(lng - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean matches(String text, String q) {
        return q == null || text.toLowerCase(Locale.ENGLISH).contains(q.trim().toLowerCase(Locale.ENGLISH));
    }

    private static boolean sharesGenre(String genres, String wanted) {
        for (String g : wanted.split(",")) {
            if (!g.trim().isEmpty() && genres.toLowerCase(Locale.ENGLISH).contains(g.trim().toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /** A string, or the strings of an array joined with ", ". */
    private static String joined(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return "";
        }
        if (!value.isJsonArray()) {
            return value.getAsString();
        }
        StringBuilder out = new StringBuilder();
        for (JsonElement e : value.getAsJsonArray()) {
            out.append(out.length() > 0 ? ", " : "").append(e.getAsString());
        }
        return out.toString();
    }

    private static String str(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsString() : "";
    }

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return out;
    }

    private static JsonObject fail(String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("msg", msg);
        return out;
    }

    /** Query parameters, plus the form fields of a POST body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
