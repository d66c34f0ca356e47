/*
 * Uploads a local file to Cloudinary on an AsyncTask worker thread and then publishes its chat
 * message with the hosted URL. The file path is the message's "msg" value. On the main thread,
 * onPostExecute replaces "msg" with the returned URL and hands the same JSONObject to the PubNub
 * singleton's publish. Cloudinary is configured from the Context through
 * Utils.cloudinaryUrlFromContext. A null result from a missing file or an IO error shows a toast
 * instead of publishing.
 */
package com.valneza.dudegenie.chat.attachment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valneza.dudegenie.chat.pubnub.PubNub;
import com.valneza.dudegenie.chat.ui.ChatListAdapter;
import com.valneza.dudegenie.util.ImageLoadingUtils;
import com.valneza.dudegenie.widget.ScrollOnResizeRecyclerView;
import com.cloudinary.Cloudinary;
import com.cloudinary.android.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundUploader extends AsyncTask<Void, Integer, String> implements DialogInterface.OnCancelListener {
    private static final String TAG = BackgroundUploader.class.getSimpleName();
    Cloudinary cloudinary;
    ImageLoadingUtils imageLoadingUtils;
    private JSONObject msg;
    private int serverResponseCode;
    private String serverResponseData;
    private Context context;
    private ProgressDialog progressDialog;
    private File file;
    ChatListAdapter listAdapter;
    ScrollOnResizeRecyclerView recyclerView;
    private String url = "http://upload-host.example/files/upload.php";

    /**
     * The msg object is kept and later changed in place, so the caller's JSONObject ends up
     * holding the remote URL and keeps its "id" for PubNub.publish.
     */
    public BackgroundUploader(JSONObject msg, Context context,ChatListAdapter listAdapter,ScrollOnResizeRecyclerView recyclerView) {
        this.context = context;
        this.msg = msg;
        this.listAdapter=listAdapter;
        this.recyclerView=recyclerView;
        try {
            this.file = new File(msg.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cloudinary = new Cloudinary(Utils.cloudinaryUrlFromContext(context));
        imageLoadingUtils = new ImageLoadingUtils(context);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String response = null;
        // try-with-resources closes the file stream whether the upload returns or throws.
        try (InputStream inputStream = new FileInputStream(file)) {
            Log.v(TAG, "started upload");
            Map result = cloudinary.uploader().upload(inputStream, null);
            Log.v(TAG, result.toString());
            // The "url" entry of the upload result becomes the task result; any caught exception
            // leaves response null.
            response = result.get("url").toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            Log.d(TAG, "upload success=" + response);
            try {
                // The local path is swapped for the uploaded URL before publishing, so receivers
                // get a reachable location under the same chat id.
                msg.put("msg", response);
                PubNub.getInstance().publish(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Upload Error=, " + response);
            Toast.makeText(context, "Error occurred, while uploading", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the worker, and AsyncTask then skips onPostExecute, so
        // nothing is published for a cancelled upload.
        cancel(true);
        dialog.dismiss();
    }

}
