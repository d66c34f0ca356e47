/*
 * Binds a list of chat messages to a RecyclerView, choosing a row layout and holder class from
 * each message's type code and filling the row from the message body. getItemViewType returns the
 * item's code, onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts
 * the holder by the same code and hands it to a configure method that reads the item at that
 * position. Attachment rows turn the body into an image URL through parseMsgJSON and load it with
 * the shared image loader, while link, payment and form rows parse JSON or an integer from the
 * body. A form submit rewrites the item's message in the shared list and sends the new JSON
 * through PubNub, so a later bind of that row shows the submitted summary. The adapter keeps the
 * caller's list reference, so changes to that list appear only after the adapter is notified.
 */
package com.valneza.dudegenie.chat.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.chat.attachment.AttachmentLauncher;
import com.valneza.dudegenie.chat.model.ChatItem;
import com.valneza.dudegenie.chat.pubnub.PubNub;
import com.valneza.dudegenie.chat.pubnub.PubNubConstants;
import com.valneza.dudegenie.library.UserInput.Validation;
import com.valneza.dudegenie.payment.PaymentRequest;
import com.localytics.android.Localytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ChatListAdapter.class.getSimpleName();
    /**
     * Used for toasts and for starting the link viewer, and handed to AttachmentLauncher and
     * PaymentRequest in the constructor.
     */
    private Context context;
    /**
     * Positions passed by RecyclerView index straight into this list. Form submits replace an
     * item's message in place, so the list is both read and written here.
     */
    private List<ChatItem> chatItems;
    /**
     * Taken from the AppController singleton rather than built by the adapter; every image row,
     * link icon and map preview goes through it.
     */
    ImageLoader imageLoader;
    /**
     * Built once in the constructor and reused by every displayImage call, so all rows share the
     * same caching, scaling and placeholder rules.
     */
    DisplayImageOptions displayImageOptions;
    /**
     * Receives the tap on an image or location row: the image URL for pictures, the raw JSON body
     * for locations.
     */
    AttachmentLauncher attachmentLauncher;
    /**
     * One instance serves every payment row; a tap passes the amount and the item id to
     * getTransactionID.
     */
    PaymentRequest paymentRequest;

    public ChatListAdapter(Context context, List<ChatItem> chatItems) {
        this.context = context;
        this.chatItems = chatItems;
        // The loader must exist before any bind, since the attachment and link rows call it
        // without a null check.
        this.imageLoader = AppController.getInstance().getImageLoader();
        this.attachmentLauncher = new AttachmentLauncher(context);
        // Memory and disk caching let a row that scrolls back into view show its picture without a
        // new download. Power-of-two sampling decodes large images at a reduced size. The default
        // drawable shows while loading and the error drawable on failure.
        this.displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .showImageOnFail(R.drawable.img_error)
                        .showImageOnLoading(R.drawable.img_default)
                .build();
        this.paymentRequest = new PaymentRequest(context);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size directly; an empty list shows no rows.
        return chatItems.size();
    }

    /**
     * The view type is the item's own type code; codes that onCreateViewHolder does not list show
     * as text from the other party.
     */
    @Override
    public int getItemViewType(int position) {
        int type = chatItems.get(position).getType();
        // Logs on every lookup, and RecyclerView asks for view types often while scrolling.
        Log.d(TAG, "getItemViewType=" + type + ", at position=" + position);
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every code reaches an assignment, because the default label sits directly above the
        // TXT_AGENT case and falls into it, so the null start is never returned.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v;
        // The case labels need MSG_TYPE's fields to be compile-time int constants; two fields with
        // the same value would not compile.
        switch (viewType) {
            case PubNubConstants.MSG_TYPE.TXT_APP: // own text
                v = inflater.inflate(R.layout.chat_row_right, viewGroup, false);
                viewHolder = new ViewHolderRight(v);
                break;
            default: // any unlisted code, for example 6, 8 or 10
            case PubNubConstants.MSG_TYPE.TXT_AGENT: // other text
                v = inflater.inflate(R.layout.chat_row_left, viewGroup, false);
                viewHolder = new ViewHolderLeft(v);
                break;
            case PubNubConstants.MSG_TYPE.IMG_APP: // own image
                v = inflater.inflate(R.layout.chat_row_right_attachment, viewGroup, false);
                viewHolder = new ViewHolderRightAttachment(v);
                break;
            case PubNubConstants.MSG_TYPE.IMG_AGENT: // other image
                v = inflater.inflate(R.layout.chat_row_left_attachment, viewGroup, false);
                viewHolder = new ViewHolderLeftAttachment(v);
                break;
            // Location rows reuse the image attachment layouts; what keeps them apart is the view
            // type, which onBindViewHolder passes on as the type argument.
            case PubNubConstants.MSG_TYPE.LOC_APP: // own location
                v = inflater.inflate(R.layout.chat_row_right_attachment, viewGroup, false);
                viewHolder = new ViewHolderRightAttachment(v);
                break;
            case PubNubConstants.MSG_TYPE.LOC_AGENT: // other location
                v = inflater.inflate(R.layout.chat_row_left_attachment, viewGroup, false);
                viewHolder = new ViewHolderLeftAttachment(v);
                break;
            case PubNubConstants.MSG_TYPE.PAYMENT: // payment
                v = inflater.inflate(R.layout.chat_row_payment, viewGroup, false);
                viewHolder = new ViewHolderPayment(v);
                break;
            // Link rows always use a left-side layout, whichever party sent them.
            case PubNubConstants.MSG_TYPE.LINK: // link
                v = inflater.inflate(R.layout.chat_row_left_link, viewGroup, false);
                viewHolder = new ViewHolderLink(v);
                break;
            case PubNubConstants.MSG_TYPE.FORM_ADDRESS: // address form
                v = inflater.inflate(R.layout.chat_row_form_address, viewGroup, false);
                viewHolder = new ViewHolderFormAddress(v);
                break;
            case PubNubConstants.MSG_TYPE.FORM_MOVIES: // movies form
                v = inflater.inflate(R.layout.chat_row_form_movies, viewGroup, false);
                viewHolder = new ViewHolderFormMovies(v);
                break;
            case PubNubConstants.MSG_TYPE.FORM_TRAVEL: // travel form
                v = inflater.inflate(R.layout.chat_row_from_travel, viewGroup, false);
                viewHolder = new ViewHolderFormTravel(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the holder's own view type rather than re-reading the item, so each cast
        // matches the class onCreateViewHolder built for that type. This switch and the one in
        // onCreateViewHolder must pair the same codes with the same holder classes, or the cast
        // throws ClassCastException.
        switch (viewHolder.getItemViewType()) {
            case PubNubConstants.MSG_TYPE.TXT_APP:
                ViewHolderRight viewHolderRight = (ViewHolderRight) viewHolder;
                configureViewHolderRight(viewHolderRight, position);
                break;
            // Falls into the TXT_AGENT case just as onCreateViewHolder does, so an unlisted code
            // gets a ViewHolderLeft in both places.
            default:
            case PubNubConstants.MSG_TYPE.TXT_AGENT:
                ViewHolderLeft viewHolderLeft = (ViewHolderLeft) viewHolder;
                configureViewHolderLeft(viewHolderLeft, position);
                break;
            case PubNubConstants.MSG_TYPE.IMG_APP:
                ViewHolderRightAttachment viewHolderRightAttachmentImage = (ViewHolderRightAttachment) viewHolder;
                // The type is passed on because images and locations share this holder class and
                // differ only in how the body is parsed and what a tap opens.
                configureViewHolderRightAttachment(viewHolderRightAttachmentImage, position, PubNubConstants.MSG_TYPE.IMG_APP);
                break;
            case PubNubConstants.MSG_TYPE.IMG_AGENT:
                ViewHolderLeftAttachment viewHolderLeftAttachmentImage = (ViewHolderLeftAttachment) viewHolder;
                configureViewHolderLeftAttachment(viewHolderLeftAttachmentImage, position, PubNubConstants.MSG_TYPE.IMG_AGENT);
                break;
            case PubNubConstants.MSG_TYPE.LOC_APP:
                ViewHolderRightAttachment viewHolderRightAttachmentLocation = (ViewHolderRightAttachment) viewHolder;
                configureViewHolderRightAttachment(viewHolderRightAttachmentLocation, position, PubNubConstants.MSG_TYPE.LOC_APP);
                break;
            case PubNubConstants.MSG_TYPE.LOC_AGENT:
                ViewHolderLeftAttachment viewHolderLeftAttachmentLocation = (ViewHolderLeftAttachment) viewHolder;
                configureViewHolderLeftAttachment(viewHolderLeftAttachmentLocation, position, PubNubConstants.MSG_TYPE.LOC_AGENT);
                break;
            case PubNubConstants.MSG_TYPE.PAYMENT:
                ViewHolderPayment viewHolderPayment = (ViewHolderPayment) viewHolder;
                configureViewHolderPayment(viewHolderPayment, position);
                break;
            case PubNubConstants.MSG_TYPE.LINK:
                ViewHolderLink viewHolderLink = (ViewHolderLink) viewHolder;
                configureViewHolderLink(viewHolderLink, position);
                break;
            case PubNubConstants.MSG_TYPE.FORM_ADDRESS:
                ViewHolderFormAddress viewHolderFormAddress = (ViewHolderFormAddress) viewHolder;
                configureViewHolderFormAddress(viewHolderFormAddress, position);
                break;
            case PubNubConstants.MSG_TYPE.FORM_MOVIES:
                ViewHolderFormMovies viewHolderFormMovies = (ViewHolderFormMovies) viewHolder;
                configureViewHolderFormMovies(viewHolderFormMovies, position);
                break;
            case PubNubConstants.MSG_TYPE.FORM_TRAVEL:
                ViewHolderFormTravel viewHolderFormTravel = (ViewHolderFormTravel) viewHolder;
                configureViewHolderFormTravel(viewHolderFormTravel, position);
                break;
        }
    }

    /**
     * Other party's text: message and formatted time, with no status icon because the left layout
     * has none.
     */
    private void configureViewHolderLeft(ViewHolderLeft holder, int position) {
        ChatItem chatItem = chatItems.get(position);
        holder.txtMsg.setText(chatItem.getMessage());
        holder.time.setText(getDateTime(chatItem.getTime()));
    }

    private void configureViewHolderRight(ViewHolderRight holder, int position) {
        ChatItem chatItem = chatItems.get(position);
        holder.txtMsg.setText(chatItem.getMessage());
        holder.time.setText(getDateTime(chatItem.getTime()));
        // Single tick once the item is marked sent, waiting icon before that. The flag is read at
        // bind time, so a change shows only after the row is bound again.
        holder.status.setImageResource(chatItem.isSent()?
                R.drawable.msg_tick_single : R.drawable.msg_send_wait);
    }

    /**
     * Own image or location: parses the body into a URL and optional caption, loads the picture,
     * sets the status icon and progress bar from the sent flag, and makes a tap open the image or
     * the location.
     */
    private void configureViewHolderRightAttachment(final ViewHolderRightAttachment holder, int position, final int type) {
        final ChatItem chatItem = chatItems.get(position);

        // The map always carries "URL" when not null, because parseMsgJSON puts it before
        // returning and returns null on every other path.
        HashMap<String, String> message = parseMsgJSON(chatItem.getMessage(), type);
        // A null parse shows the error picture with no tap target and a toast on every bind,
        // including during scrolling.
        if(message == null){
            Log.v(TAG, "Invalid message");
            Toast.makeText(context, "Invalid message", Toast.LENGTH_SHORT).show();
            holder.pic.setImageResource(R.drawable.img_error);
            holder.pic.setOnClickListener(null);
            holder.time.setText(getDateTime(chatItem.getTime()));

        }else{
            // With the map present but no URL key, only a toast shows and every view in the holder
            // keeps what its previous bind set.
            if(!message.containsKey("URL")){
                Log.v(TAG, "Invalid IMAGE URL ");
                Toast.makeText(context, "Invalid IMAGE URL", Toast.LENGTH_SHORT).show();
            }else {
                final String url = message.get("URL");
                String txt = null;
                if(message.containsKey("TEXT"))
                    txt = message.get("TEXT");

                // A missing or empty caption removes the text view from the layout (GONE) instead
                // of leaving a blank gap under the picture.
                if(txt==null || txt.isEmpty()){
                    holder.msg.setVisibility(View.GONE);
                }else{
                    holder.msg.setVisibility(View.VISIBLE);
                    holder.msg.setText(txt);
                }

                if(txt==null || txt.isEmpty()){
                    holder.msg.setVisibility(View.GONE);
                }else{
                    holder.msg.setVisibility(View.VISIBLE);
                    holder.msg.setText(txt);
                }
                // Loads asynchronously: the default drawable shows first, then the picture or the
                // error drawable as set in displayImageOptions.
                imageLoader.displayImage(url, holder.pic, displayImageOptions);

                holder.time.setText(getDateTime(chatItem.getTime()));
                holder.status.setImageResource(chatItem.isSent()?
                        R.drawable.msg_tick_single : R.drawable.msg_send_wait);
                // The bar stays visible until the item is marked sent; this path attaches no load
                // listener, so the sent flag alone decides.
                holder.progressBar.setVisibility(chatItem.isSent()? View.GONE : View.VISIBLE);
                // A new listener replaces the old one on every bind, so a recycled holder opens
                // this item's URL and not the previous row's.
                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (type){
                            case PubNubConstants.MSG_TYPE.IMG_APP:
                            case PubNubConstants.MSG_TYPE.IMG_AGENT:
                                attachmentLauncher.openImage(url);
                                break;
                            case PubNubConstants.MSG_TYPE.LOC_APP:
                            case PubNubConstants.MSG_TYPE.LOC_AGENT:
                                // A location tap passes the whole JSON body, not the static map
                                // URL built in parseMsgJSON.
                                attachmentLauncher.openLocation(chatItem.getMessage());
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Other party's image or location: same parsing and caption handling as the right-side
     * version, but there is no status icon, and the progress bar is driven by the image load
     * rather than the sent flag.
     */
    private void configureViewHolderLeftAttachment(final ViewHolderLeftAttachment holder, int position, final int type) {
        final ChatItem chatItem = chatItems.get(position);

        // Null means the body is unusable for this type; that branch shows the error picture and
        // clears the tap listener so a stale one from a recycled row cannot fire.
        HashMap<String, String> message = parseMsgJSON(chatItem.getMessage(), type);
        if(message == null){
            Log.v(TAG, "Invalid message");
            Toast.makeText(context, "Invalid message", Toast.LENGTH_SHORT).show();
            holder.pic.setImageResource(R.drawable.img_error);
            holder.pic.setOnClickListener(null);
            holder.time.setText(getDateTime(chatItem.getTime()));

        }else {
            if (!message.containsKey("URL")) {
                Log.v(TAG, "Invalid IMAGE URL ");
                Toast.makeText(context, "Invalid IMAGE URL", Toast.LENGTH_SHORT).show();
            } else {
                final String url = message.get("URL");
                String txt = null;
                if (message.containsKey("TEXT"))
                    txt = message.get("TEXT");

                if (txt == null || txt.isEmpty()) {
                    holder.msg.setVisibility(View.GONE);
                } else {
                    holder.msg.setVisibility(View.VISIBLE);
                    holder.msg.setText(txt);
                }

                // The bar is hidden when the load fails, completes or is cancelled.
                // onLoadingStarted does nothing, so nothing in this method makes the bar visible
                // again once a recycled holder has hidden it.
                imageLoader.displayImage(url, holder.pic, displayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });



                // The time is set after the load call starts; it does not wait for the image.
                holder.time.setText(getDateTime(chatItem.getTime()));
                // Same tap routing as the right-side rows: pictures open by URL, locations by the
                // raw body.
                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (type) {
                            case PubNubConstants.MSG_TYPE.IMG_APP:
                            case PubNubConstants.MSG_TYPE.IMG_AGENT:
                                attachmentLauncher.openImage(url);
                                break;
                            case PubNubConstants.MSG_TYPE.LOC_APP:
                            case PubNubConstants.MSG_TYPE.LOC_AGENT:
                                attachmentLauncher.openLocation(chatItem.getMessage());
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Payment row: the body is a whole number amount. The sent flag doubles as the paid state,
     * choosing both the label and the button image.
     */
    private void configureViewHolderPayment(ViewHolderPayment holder, int position) {
        final ChatItem chatItem = chatItems.get(position);
        try {
            // A body that is not an integer, such as "12.5" or "", throws NumberFormatException
            // before any view is touched; the empty catch leaves the holder with its recycled
            // label, amount and listener.
            final int amount = Integer.parseInt(chatItem.getMessage());
            holder.txtPay.setText(chatItem.isSent()? "Paid" : "Pay");
            holder.payBtn.setImageResource(chatItem.isSent()? R.drawable.img_chat_paid : R.drawable.img_chat_pay);
            // The amount is shown after a currency symbol and a space, for example 250 gives the
            // symbol followed by " 250".
            holder.txtAmount.setText("\u20B9 " + amount);
            // The pay listener is only attached when the item is unsent; an earlier bind's
            // listener is dropped first, so a paid row starts no payment.
            holder.payBtn.setOnClickListener(null);
            if(!chatItem.isSent()){
                holder.payBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tags an analytics event first, then asks PaymentRequest for a
                        // transaction id with the amount and item id captured at bind time.
                        HashMap<String, String> details = new HashMap<String, String>();
                        details.put("FLOW", "STARTED");
                        Localytics.tagEvent("Payment", details);
                        // What follows the request is up to PaymentRequest; this adapter does not
                        // mark the item sent itself.
                        paymentRequest.getTransactionID(amount, chatItem.getId());
                    }
                });
            }

        } catch (NumberFormatException e) {

        }
    }

    /**
     * Reads four keys from the JSON body; a missing one reads as empty. A body that is not JSON
     * updates only the time, and the rest keeps the recycled values.
     */
    private void configureViewHolderLink(ViewHolderLink holder, int position) {
        ChatItem chatItem = chatItems.get(position);
        String time_format = getDateTime(chatItem.getTime());
        String message = chatItem.getMessage();
        try {
            // Every field is read with optString, so only an unparseable body reaches the catch; a
            // body with no keys parses and shows empty texts.
            JSONObject msgObj = new JSONObject(message);
            String img_url = msgObj.optString("img_url");
            String short_text = msgObj.optString("short_text");
            String long_text = msgObj.optString("long_text");
            final String url = msgObj.optString("link_url");

            holder.txtURL.setText(short_text);
            holder.txtDesc.setText(long_text);
            // The icon loads with the same options as attachments, so a missing or failed image
            // shows the error drawable.
            imageLoader.displayImage(img_url, holder.link_icon, displayImageOptions);
            // The whole container is the tap target; a new listener on each bind keeps it bound to
            // this item's link_url.
            holder.link_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        HashMap<String, String> details = new HashMap<String, String>();
                        details.put("LINK", "OPEN");
                        Localytics.tagEvent("Chat", details);
                        // ACTION_VIEW lets the system pick the app for the URL; when none can
                        // handle it, startActivity throws ActivityNotFoundException and a toast
                        // appears instead.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.time.setText(time_format);
    }

    /**
     * Address form: the body is JSON whose isSubmitted flag picks between a read-only summary and
     * an editable form with a working submit button.
     */
    private void configureViewHolderFormAddress(final ViewHolderFormAddress holder, int position) {
        ChatItem chatItem = chatItems.get(position);
        holder.time.setText(getDateTime(chatItem.getTime()));
        holder.status.setImageResource(chatItem.isSent() ?
                        R.drawable.msg_tick_single : R.drawable.msg_send_wait
        );
        // Only an unsubmitted form gets a listener; a recycled holder drops the one it had before.
        holder.submit.setOnClickListener(null);
        // The listener was cleared before the try, so a body that fails to parse leaves the catch
        // branch's empty form with no submit action.
        try {
            final ChatItem item = chatItem;
            JSONObject address = new JSONObject(chatItem.getMessage());
            // optBoolean yields false when the key is absent, so a form message that has never
            // been submitted opens in its editable state.
            boolean isSubmitted = address.optBoolean("isSubmitted");
            holder.address_summary.setVisibility(isSubmitted? View.VISIBLE : View.GONE);
            holder.address_form.setVisibility(isSubmitted? View.GONE : View.VISIBLE);
            holder.submit.setImageResource(isSubmitted? R.drawable.ic_form_tick : R.drawable.img_send_msg);
            if(!isSubmitted){
                holder.submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All five fields must pass Validation.hasText; if any fails, this
                        // listener changes nothing and sends nothing.
                        if (Validation.hasText(holder.house) &&
                                Validation.hasText(holder.street) &&
                                Validation.hasText(holder.locality) &&
                                Validation.hasText(holder.landmark) &&
                                Validation.hasText(holder.pincode)) {
                            // The form switches to the summary before the JSON is built, so the
                            // row changes as soon as the checks pass.
                            holder.address_summary.setVisibility(View.VISIBLE);
                            holder.address_form.setVisibility(View.GONE);

                            // Fields are joined with "; ", so values "1", "2", "3", "4", "5" give
                            // "1; 2; 3; 4; 5", the same form the bind builds from stored JSON.
                            String address_concat = holder.house.getText().toString() + "; "
                                    + holder.street.getText().toString() + "; "
                                    + holder.locality.getText().toString() + "; "
                                    + holder.landmark.getText().toString() + "; "
                                    + holder.pincode.getText().toString();
                            holder.address_summary.setText(address_concat);

                            // The new body carries the five fields plus type, message_id and
                            // isSubmitted true, which is what later binds and the receiver read
                            // back.
                            JSONObject address = new JSONObject();
                            try {
                                address.put("house", holder.house.getText().toString());
                                address.put("street", holder.street.getText().toString());
                                address.put("locality", holder.locality.getText().toString());
                                address.put("landmark", holder.landmark.getText().toString());
                                address.put("pincode", holder.pincode.getText().toString());
                                address.put("type", PubNubConstants.MSG_TYPE.FORM_ADDRESS);
                                address.put("message_id", item.getId());
                                address.put("isSubmitted", true);
                                // The item is the list element itself, so storing the body here
                                // makes the next bind of this position read isSubmitted true and
                                // show the summary.
                                item.setMessage(address.toString());
                                // The same JSON string goes to the PubNub singleton with the
                                // address form type.
                                PubNub.getInstance().sendMessage(address.toString(), PubNubConstants.MSG_TYPE.FORM_ADDRESS);
                                HashMap<String, String> details = new HashMap<String, String>();
                                details.put("FORM SUBMIT", "ADDRESS");
                                Localytics.tagEvent("Chat", details);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Fields are refilled from the stored body on every bind, so a recycled holder shows
            // this item's values and not text typed into another row; absent keys give "".
            holder.house.setText(address.optString("house"));
            holder.street.setText(address.optString("street"));
            holder.locality.setText(address.optString("locality"));
            holder.landmark.setText(address.optString("landmark"));
            holder.pincode.setText(address.optString("pincode"));
            // Rebuilt from the stored JSON on every bind; for an unsubmitted form the summary is
            // hidden, so it matters only after submit.
            String address_concat =  address.optString("house") + "; "
                    +  address.optString("street") + "; "
                    +  address.optString("locality")+ "; "
                    +  address.optString("landmark")+ "; "
                    +  address.optString("pincode");
            holder.address_summary.setText(address_concat);

        } catch (JSONException e) {
            // A body that is not JSON resets the row to an empty, editable form with the summary
            // hidden.
            e.printStackTrace();
            holder.address_summary.setVisibility(View.GONE);
            holder.address_form.setVisibility(View.VISIBLE);
            holder.house.setText("");
            holder.street.setText("");
            holder.locality.setText("");
            holder.landmark.setText("");
            holder.pincode.setText("");
        }
    }

    /**
     * Movies form: same flow as the address form with four fields; isSubmitted in the body chooses
     * summary or form.
     */
    private void configureViewHolderFormMovies(final ViewHolderFormMovies holder, int position) {
        ChatItem chatItem = chatItems.get(position);
        holder.time.setText(getDateTime(chatItem.getTime()));
        holder.status.setImageResource(chatItem.isSent() ?
                R.drawable.msg_tick_single : R.drawable.msg_send_wait
        );
        // Cleared before parsing so neither a submitted form nor an unparseable body keeps a
        // listener from a recycled row.
        holder.submit.setOnClickListener(null);
        try {
            final ChatItem item = chatItem;
            JSONObject movies = new JSONObject(chatItem.getMessage());
            // Absent isSubmitted reads as false, giving an editable form.
            boolean isSubmitted = movies.optBoolean("isSubmitted");
            holder.movies_summary.setVisibility(isSubmitted? View.VISIBLE : View.GONE);
            holder.movies_form.setVisibility(isSubmitted? View.GONE : View.VISIBLE);
            holder.submit.setImageResource(isSubmitted? R.drawable.ic_form_tick: R.drawable.img_send_msg);
            if(!isSubmitted){
                holder.submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All four fields must pass Validation.hasText before anything is sent.
                        if (Validation.hasText(holder.movieName) &&
                                Validation.hasText(holder.movieTimings) &&
                                Validation.hasText(holder.movieLocality) &&
                                Validation.hasText(holder.movieTickets)) {
                            holder.movies_summary.setVisibility(View.VISIBLE);
                            holder.movies_form.setVisibility(View.GONE);

                            // Joined with "; ", e.g. "a", "b", "c", "d" give "a; b; c; d",
                            // matching what the bind builds from stored JSON.
                            String movies_concat = holder.movieName.getText().toString() + "; "
                                    + holder.movieTimings.getText().toString() + "; "
                                    + holder.movieLocality.getText().toString() + "; "
                                    + holder.movieTickets.getText().toString();
                            holder.movies_summary.setText(movies_concat);

                            // Carries the four fields, type, message_id and isSubmitted true.
                            JSONObject movies = new JSONObject();
                            try {
                                movies.put("movieName", holder.movieName.getText().toString());
                                movies.put("movieTimings", holder.movieTimings.getText().toString());
                                movies.put("movieLocality", holder.movieLocality.getText().toString());
                                movies.put("movieTickets", holder.movieTickets.getText().toString());
                                movies.put("type", PubNubConstants.MSG_TYPE.FORM_MOVIES);
                                movies.put("message_id", item.getId());
                                movies.put("isSubmitted", true);
                                // Written to the list item before sending, so a rebind shows the
                                // summary even before any reply arrives.
                                item.setMessage(movies.toString());
                                PubNub.getInstance().sendMessage(movies.toString(), PubNubConstants.MSG_TYPE.FORM_MOVIES);
                                HashMap<String, String> details = new HashMap<String, String>();
                                details.put("FORM SUBMIT", "MOVIES");
                                Localytics.tagEvent("Chat", details);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Refilled from the body on every bind so recycled holders do not carry over typed
            // text; missing keys give "".
            holder.movieName.setText(movies.optString("movieName"));
            holder.movieTimings.setText(movies.optString("movieTimings"));
            holder.movieLocality.setText(movies.optString("movieLocality"));
            holder.movieTickets.setText(movies.optString("movieTickets"));
            String movies_concat = movies.optString("movieName") + "; "
                    +  movies.optString("movieTimings") + "; "
                    +  movies.optString("movieLocality")+ "; "
                    +  movies.optString("movieTickets");
            holder.movies_summary.setText(movies_concat);

        } catch (JSONException e) {
            // Unparseable body: empty editable form, summary hidden, no submit listener.
            e.printStackTrace();
            holder.movies_summary.setVisibility(View.GONE);
            holder.movies_form.setVisibility(View.VISIBLE);
            holder.movieName.setText("");
            holder.movieTimings.setText("");
            holder.movieLocality.setText("");
            holder.movieTickets.setText("");
        }
    }

    /**
     * Travel form: same flow as the address form with five fields for date, time, origin,
     * destination and tickets.
     */
    private void configureViewHolderFormTravel(final ViewHolderFormTravel holder, int position) {
        ChatItem chatItem = chatItems.get(position);
        holder.time.setText(getDateTime(chatItem.getTime()));
        holder.status.setImageResource(chatItem.isSent() ?
                R.drawable.msg_tick_single : R.drawable.msg_send_wait
        );
        // Cleared first so only an unsubmitted, parseable form ends up with a submit action.
        holder.submit.setOnClickListener(null);
        try {
            final ChatItem item = chatItem;
            JSONObject travel = new JSONObject(chatItem.getMessage());
            // A body without the flag counts as not yet submitted.
            boolean isSubmitted = travel.optBoolean("isSubmitted");
            holder.travel_summary.setVisibility(isSubmitted? View.VISIBLE : View.GONE);
            holder.travel_form.setVisibility(isSubmitted? View.GONE : View.VISIBLE);
            holder.submit.setImageResource(isSubmitted? R.drawable.ic_form_tick : R.drawable.img_send_msg);
            if (!isSubmitted) {
                holder.submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All five fields must pass Validation.hasText; otherwise the tap does
                        // nothing.
                        if (Validation.hasText(holder.travelDate) &&
                                Validation.hasText(holder.travelTime) &&
                                Validation.hasText(holder.travelOrigin) &&
                                Validation.hasText(holder.travelDestination) &&
                                Validation.hasText(holder.travelTickets)) {
                            holder.travel_summary.setVisibility(View.VISIBLE);
                            holder.travel_form.setVisibility(View.GONE);

                            // Joined with "; " in the same field order as the JSON keys below and
                            // the bind-time summary.
                            String travel_concat = holder.travelDate.getText().toString() + "; "
                                    + holder.travelTime.getText().toString() + "; "
                                    + holder.travelOrigin.getText().toString() + "; "
                                    + holder.travelDestination.getText().toString() + "; "
                                    + holder.travelTickets.getText().toString();
                            holder.travel_summary.setText(travel_concat);

                            // Five fields plus type, message_id and isSubmitted true; this string
                            // is both stored on the item and sent.
                            JSONObject travel = new JSONObject();
                            try {
                                travel.put("travelDate", holder.travelDate.getText().toString());
                                travel.put("travelTime", holder.travelTime.getText().toString());
                                travel.put("travelOrigin", holder.travelOrigin.getText().toString());
                                travel.put("travelDestination", holder.travelDestination.getText().toString());
                                travel.put("travelTickets", holder.travelTickets.getText().toString());
                                travel.put("type", PubNubConstants.MSG_TYPE.FORM_TRAVEL);
                                travel.put("message_id", item.getId());
                                travel.put("isSubmitted", true);
                                // Updating the item first means a scroll away and back shows the
                                // submitted state.
                                item.setMessage(travel.toString());
                                PubNub.getInstance().sendMessage(travel.toString(), PubNubConstants.MSG_TYPE.FORM_TRAVEL);
                                HashMap<String, String> details = new HashMap<String, String>();
                                details.put("FORM SUBMIT", "TRAVEL");
                                Localytics.tagEvent("Chat", details);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Refilled on every bind from stored JSON; missing keys give "".
            holder.travelDate.setText(travel.optString("travelDate"));
            holder.travelTime.setText(travel.optString("travelTime"));
            holder.travelOrigin.setText(travel.optString("travelOrigin"));
            holder.travelDestination.setText(travel.optString("travelDestination"));
            holder.travelTickets.setText(travel.optString("travelTickets"));
            String travel_concat = travel.optString("travelDate") + "; "
                    + travel.optString("travelTime") + "; "
                    + travel.optString("travelOrigin") + "; "
                    + travel.optString("travelDestination") + "; "
                    + travel.optString("travelTickets");
            holder.travel_summary.setText(travel_concat);

        } catch (JSONException e) {
            // Unparseable body: empty editable form with the summary hidden.
            e.printStackTrace();
            holder.travel_summary.setVisibility(View.GONE);
            holder.travel_form.setVisibility(View.VISIBLE);
            holder.travelDate.setText("");
            holder.travelTime.setText("");
            holder.travelOrigin.setText("");
            holder.travelDestination.setText("");
            holder.travelTickets.setText("");
        }
    }

    /**
     * Formats epoch milliseconds as month abbreviation, day and 12-hour time, for example "Jan 1,
     * 12:00 AM" for 0 under a UTC default zone with English as the default locale.
     */
    public String getDateTime(long time) {
        // The Calendar only passes the same millisecond value through; its English locale does not
        // reach the formatter, which uses the default locale and time zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, h:mm a");
        return format.format(Long.valueOf(cal.getTimeInMillis()));
    }

    /**
     * Holder for own text rows; views are looked up once when the holder is created so binds do
     * not search the view tree.
     */
    public class ViewHolderRight extends RecyclerView.ViewHolder {
        TextView txtMsg;
        TextView time;
        ImageView status;

        public ViewHolderRight(View v) {
            super(v);
            txtMsg = (TextView) v.findViewById(R.id.konotor_messageText);
            time = (TextView) v.findViewById(R.id.konotor_message_m_time);
            status = (ImageView) v.findViewById(R.id.konotor_upload_status);
        }
    }

    /**
     * Holder for other-party text and for any unlisted type code; it has no status icon.
     */
    public class ViewHolderLeft extends RecyclerView.ViewHolder {
        TextView txtMsg;
        TextView time;

        public ViewHolderLeft(View v) {
            super(v);
            txtMsg = (TextView) v.findViewById(R.id.konotor_messageText);
            time = (TextView) v.findViewById(R.id.konotor_message_m_time);
        }
    }

    /**
     * Holder for own image and location rows; status and progress bar follow the item's sent flag.
     */
    public class ViewHolderRightAttachment extends RecyclerView.ViewHolder {
        TextView time;
        TextView msg;
        ImageView status;
        ImageView pic;
        ProgressBar progressBar;

        public ViewHolderRightAttachment(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.konotor_message_m_time);
            msg = (TextView) v.findViewById(R.id.konotor_messageText);
            status = (ImageView) v.findViewById(R.id.konotor_upload_status);
            pic = (ImageView) v.findViewById(R.id.konotor_messageImage);
            progressBar = (ProgressBar) v.findViewById(R.id.uploadProgress);
        }
    }

    /**
     * Holder for other-party image and location rows; the progress bar is hidden by the image load
     * callbacks.
     */
    public class ViewHolderLeftAttachment extends RecyclerView.ViewHolder {
        TextView time;
        TextView msg;
        ImageView pic;
        ProgressBar progressBar;

        public ViewHolderLeftAttachment(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.konotor_message_m_time);
            msg = (TextView) v.findViewById(R.id.konotor_messageText);
            pic = (ImageView) v.findViewById(R.id.konotor_messageImage);
            progressBar = (ProgressBar) v.findViewById(R.id.uploadProgress);
        }
    }

    /**
     * Holder for payment rows; the button image doubles as the paid indicator and the tap target.
     */
    public class ViewHolderPayment extends RecyclerView.ViewHolder {
        TextView txtPay;
        TextView txtAmount;
        ImageView payBtn;

        public ViewHolderPayment(View v) {
            super(v);
            txtPay = (TextView) v.findViewById(R.id.tvPay);
            txtAmount = (TextView) v.findViewById(R.id.tvAmount);
            payBtn = (ImageView) v.findViewById(R.id.btn_pay);
        }
    }

    /**
     * Holder for link rows; the container is the tap target that opens link_url.
     */
    public class ViewHolderLink extends RecyclerView.ViewHolder {
        TextView txtURL;
        TextView txtDesc;
        ImageView link_icon;
        TextView time;
        RelativeLayout link_container;

        public ViewHolderLink(View v) {
            super(v);
            txtURL = (TextView) v.findViewById(R.id.link_url);
            txtDesc = (TextView) v.findViewById(R.id.link_title_text);
            link_icon = (ImageView) v.findViewById(R.id.link_image);
            time = (TextView) v.findViewById(R.id.konotor_message_m_time);
            link_container = (RelativeLayout) v.findViewById(R.id.link_container);
        }
    }

    /**
     * Holder for the address form; address_form holds the editable fields and address_summary the
     * joined text shown after submit.
     */
    public class ViewHolderFormAddress extends RecyclerView.ViewHolder {
        TextView time;
        ImageView status;
        EditText house;
        EditText street;
        EditText locality;
        EditText landmark;
        EditText pincode;
        ImageView submit;
        TextView address_summary;
        LinearLayout address_form;

        public ViewHolderFormAddress(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.konotor_message_m_time);
            status = (ImageView) v.findViewById(R.id.konotor_upload_status);
            house = (EditText) v.findViewById(R.id.house);
            street = (EditText) v.findViewById(R.id.street);
            locality = (EditText) v.findViewById(R.id.locality);
            landmark = (EditText) v.findViewById(R.id.landmark);
            pincode = (EditText) v.findViewById(R.id.pincode);
            submit = (ImageView) v.findViewById(R.id.address_form_submit);
            address_summary = (TextView) v.findViewById(R.id.address_summary);
            address_form = (LinearLayout) v.findViewById(R.id.address_form);
        }
    }

    /**
     * Holder for the movies form, with four input fields and the same form and summary pair as the
     * address form.
     */
    public class ViewHolderFormMovies extends RecyclerView.ViewHolder {
        TextView time;
        ImageView status;
        EditText movieName;
        EditText movieTimings;
        EditText movieLocality;
        EditText movieTickets;
        ImageView submit;
        TextView movies_summary;
        LinearLayout movies_form;

        public ViewHolderFormMovies(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.konotor_message_m_time);
            status = (ImageView) v.findViewById(R.id.konotor_upload_status);
            movieName = (EditText) v.findViewById(R.id.movieName);
            movieTimings = (EditText) v.findViewById(R.id.movieTimings);
            movieLocality = (EditText) v.findViewById(R.id.movieLocality);
            movieTickets = (EditText) v.findViewById(R.id.movieTickets);
            submit = (ImageView) v.findViewById(R.id.movies_form_submit);
            movies_summary = (TextView) v.findViewById(R.id.movies_summary);
            movies_form = (LinearLayout) v.findViewById(R.id.movies_form);
        }
    }

    /**
     * Holder for the travel form, with five input fields and the same form and summary pair.
     */
    public class ViewHolderFormTravel extends RecyclerView.ViewHolder {
        TextView time;
        ImageView status;
        EditText travelDate;
        EditText travelTime;
        EditText travelOrigin;
        EditText travelDestination;
        EditText travelTickets;
        ImageView submit;
        TextView travel_summary;
        LinearLayout travel_form;

        public ViewHolderFormTravel(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.konotor_message_m_time);
            status = (ImageView) v.findViewById(R.id.konotor_upload_status);
            travelDate = (EditText) v.findViewById(R.id.travelDate);
            travelTime = (EditText) v.findViewById(R.id.travelTime);
            travelOrigin = (EditText) v.findViewById(R.id.travelOrigin);
            travelDestination = (EditText) v.findViewById(R.id.travelDestination);
            travelTickets = (EditText) v.findViewById(R.id.travelTickets);
            submit = (ImageView) v.findViewById(R.id.travel_form_submit);
            travel_summary = (TextView) v.findViewById(R.id.travel_summary);
            travel_form = (LinearLayout) v.findViewById(R.id.travel_form);
        }
    }

    /**
     * Searches from the end of the list and returns the last position whose id matches, e.g. ids
     * [4, 7, 7] with id 7 give 2. Returns a boxed Integer so null can mean no match; a caller that
     * unboxes it without checking gets a NullPointerException.
     */
    public Integer getItemPosition(int id) {
        for (int position = chatItems.size()-1; position >=0; position--) {
            // Logs once per item checked, so a miss logs the whole list.
            Log.d(TAG, "getItemPosition, position=" + position + ", id in list=" + chatItems.get(position).getId() + ", id=" + id);
            if (chatItems.get(position).getId() == id) {
                return position;
            }
        }
        return null;
    }

    /**
     * Turns a message body into a map with "URL" and, when there is one, "TEXT" for the attachment
     * rows. Returns null for any type other than 2 to 5 and for a type 3 to 5 body that is not
     * JSON, lacks its required key or, for a location, has no "(lat,lng)" in it.
     */
    public HashMap<String, String> parseMsgJSON(String message, int type) {
        // One map is built per call; each branch fills it and returns, and every failure path ends
        // at the final return null.
        HashMap<String, String> data = new HashMap<>();
        if (type == PubNubConstants.MSG_TYPE.IMG_APP){
            // own image: message holds the encoded local path
            String decodedUrl = "file:///" + Uri.decode(message);
            data.put("URL", decodedUrl);
            return data;
        }else  if(type == PubNubConstants.MSG_TYPE.IMG_AGENT){
            try {
                JSONObject msg = new JSONObject(message);
                // getString throws when "url" is missing, sending control to the catch and then to
                // the final null.
                String url = msg.getString("url");
                String decodedUrl = Uri.decode(url);
                data.put("URL", decodedUrl);
                // A missing label becomes "", which the bind treats as no caption.
                String label = msg.optString("label", "");
                data.put("TEXT", label);

                return data;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(type == PubNubConstants.MSG_TYPE.LOC_APP || type == PubNubConstants.MSG_TYPE.LOC_AGENT){
            try {
                JSONObject msg = new JSONObject(message);
                // getString makes "LatLng" required; without it JSONException reaches the catch
                // below.
                String latlng = msg.getString("LatLng");
                // Parses "(lat,lng)" out of the LatLng text, e.g. "lat/lng: (12.97,77.59)" gives
                // lat "12.97" and lng "77.59". Text without "(", "," or ")" makes substring throw,
                // and the body counts as invalid.
                String lat = latlng.substring(latlng.indexOf("(") + 1, latlng.indexOf(","));
                String lng = latlng.substring(latlng.indexOf(",") + 1, latlng.indexOf(")"));
                // Builds a static map URL centred on the point with one marker, at zoom 15 and
                // 500x250 PNG. lat and lng go in verbatim, so "(12.9, 77.5)" leaves a leading
                // space in lng.
                String url = "http://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lng
                        + "&zoom=15&scale=false&size=500x250&maptype=roadmap&format=png&" +
                        "visual_refresh=true&markers=size:mid%7Ccolor:0xff0000%7Clabel:1%7C"
                        + lat + "," + lng;
                Log.d(TAG, "latlng=" + latlng + ", url=" + url);
                data.put("URL", url);
                // The caption comes from "name" and is "" when absent.
                data.put("TEXT",  msg.optString("name", ""));

                return data;
            } catch (JSONException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Reached for every type outside the listed branches and after either catch.
        return null;
    }
}
