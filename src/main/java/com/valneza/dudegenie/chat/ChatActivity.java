package com.valneza.dudegenie.chat;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.chat.pubnub.PubNub;
import com.valneza.dudegenie.chat.pubnub.PubNubConstants;
import com.valneza.dudegenie.chat.suggestions.SuggestionFragment;
import com.valneza.dudegenie.chat.ui.ChatMainUI;
import com.valneza.dudegenie.gcm.PushNotification;
import com.valneza.dudegenie.payment.PaymentRequest;
import com.valneza.dudegenie.util.GPSTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat screen. It binds ChatMainUI to its views, connects to the PubNub channel and loads the
 * stored history each time it comes to the front; text, images (camera or gallery) and the current
 * location go out through PubNub. isChatActivityRunning / isChatActivityForeground tell PubNub and
 * ChatMainUI whether an incoming message can be shown here or must become a notification.
 */
public class ChatActivity extends AppCompatActivity {
    private static final String TAG = ChatActivity.class.getSimpleName();
    public static boolean isChatActivityRunning = false;
    public static boolean isChatActivityForeground = false;

    private EditText inputMsg;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        isChatActivityRunning = true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        inputMsg = (EditText) findViewById(R.id.input_msg);
        findViewById(R.id.send_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputMsg.getText().toString().trim();
                if (text.length() > 0) {
                    PubNub.getInstance().sendMessage(text, PubNubConstants.MSG_TYPE.TXT_APP);
                    inputMsg.setText("");
                }
            }
        });
        findViewById(R.id.attach_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachChoice();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.suggestion_container, new SuggestionFragment())
                    .commit();
        }

        ChatMainUI.getInstance().initUI(this);
        PubNub pubNub = PubNub.getInstance();
        pubNub.initPubNub(this);
        pubNub.subscribe(toolbarTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isChatActivityForeground = true;
        // Rows stored while the screen was not in front (results, pushes) show on return.
        ChatMainUI.getInstance().loadChatHistory();
        new PushNotification(this).clearNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isChatActivityForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isChatActivityRunning = false;
        PubNub.getInstance().unsubscribe();
    }

    private void showAttachChoice() {
        String[] choices = {"Camera", "Gallery", "Location"};
        new android.app.AlertDialog.Builder(this)
                .setTitle("Attach")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                                gallery.setType("image/*");
                                startActivityForResult(gallery, PubNubConstants.REQUEST_CODE.PICK_FROM_FILE);
                                break;
                            case 2:
                                sendLocation(true);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * The camera writes into a new MediaStore image (a content uri, since Android does not hand
     * file uris to other apps); the result is copied into a local file like a gallery pick.
     */
    private void openCamera() {
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(camera, PubNubConstants.REQUEST_CODE.PICK_FROM_CAMERA);
    }

    private File newAttachmentFile() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Sends the current location as {"LatLng":"lat/lng: (lat,lng)","name":"My location"}. When
     * location is off, the location settings are opened if askSettings is true.
     */
    private void sendLocation(boolean askSettings) {
        GPSTracker gpsTracker = new GPSTracker(this);
        gpsTracker.getLocation();
        if (gpsTracker.getIsGPSTrackingEnabled()) {
            JSONObject location = new JSONObject();
            try {
                location.put("LatLng", "lat/lng: (" + gpsTracker.getLatitude() + "," + gpsTracker.getLongitude() + ")");
                location.put("name", "My location");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            PubNub.getInstance().sendMessage(location.toString(), PubNubConstants.MSG_TYPE.LOC_APP);
        } else if (askSettings) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    PubNubConstants.REQUEST_CODE.GPS_SETTINGS);
        }
    }

    /**
     * A file:// uri is used as is; any other uri (content://) is copied into a local file, since
     * the uploader and the chat row read a file path.
     */
    private String getLocalPath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newAttachmentFile();
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
        return file.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PubNubConstants.REQUEST_CODE.PICK_FROM_CAMERA:
            case PubNubConstants.REQUEST_CODE.PICK_FROM_FILE:
                Uri picked = requestCode == PubNubConstants.REQUEST_CODE.PICK_FROM_CAMERA
                        ? cameraUri : (data != null ? data.getData() : null);
                if (resultCode == RESULT_OK && picked != null) {
                    try {
                        PubNub.getInstance().sendAttachment(getLocalPath(picked), PubNubConstants.MSG_TYPE.IMG_APP);
                    } catch (IOException e) {
                        Log.v(TAG, "could not read the image: " + e.getMessage());
                    }
                }
                break;
            case PubNubConstants.REQUEST_CODE.GPS_SETTINGS:
                sendLocation(false);
                break;
            case PubNubConstants.REQUEST_CODE.PAYMENT_COMPLETED_REQUEST:
                // Only a paid answer that names the payment row changes anything.
                if (resultCode == RESULT_OK && data != null && data.hasExtra(PaymentRequest.EXTRA_CHAT_ROW_ID)) {
                    int rowId = data.getIntExtra(PaymentRequest.EXTRA_CHAT_ROW_ID, -1);
                    ChatMainUI.getInstance().updateChatStatus(rowId, true);
                    JSONObject payment = new JSONObject();
                    try {
                        payment.put("id", rowId);
                        payment.put("amount", data.getIntExtra(PaymentRequest.EXTRA_AMOUNT, 0));
                        payment.put("transaction_id", data.getStringExtra(PaymentRequest.EXTRA_TRANSACTION_ID));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PubNub.getInstance().sendMessage(payment.toString(), PubNubConstants.MSG_TYPE.APP_PAYMENT_COMPLETE);
                }
                break;
        }
    }
}
