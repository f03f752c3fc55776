/*
 * Lets the user pick invitees from either the device contacts or their Facebook friends, then
 * sends a bet registration with those invitees to the server. setContents reads the "type" extra
 * to choose the source: contacts are read by getAllContacts once read permission is granted, and
 * Facebook friends come from a Graph request. Both loaders fill emailsArray, which is the shared
 * list that the search filter, the selection count and inviteFriends all read. Each row's JSON
 * object carries an "isChecked" flag that is toggled in place, and selection is capped by
 * MAXIMUM_PARTICIPANTS_ALLOWED. inviteFriends turns the checked rows into addresses and posts them
 * with the bet data from the "friendObj" extra, then restarts MainActivity on success.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.activities.TransitionActivity;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.Logger;
import com.miratra.utils.Permissions;
import com.miratra.utils.UIUtils;
import com.miratra.widget.ExtendedEditText;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFriends extends TransitionActivity implements View.OnClickListener {

    private static final String TAG = ActivityFriends.class.getName();
    RecyclerViewAdapter _adapter;
    ExtendedEditText etTextSearch;
    /**
     * Upper bound on checked rows, enforced both when a row is tapped and again in inviteFriends;
     * 8 unless the "maximum_participants" extra replaces it.
     */
    private int MAXIMUM_PARTICIPANTS_ALLOWED = 8;
    ProgressDialog pdialog;
    /**
     * Every contact/email pair found by getAllContacts, in display-name order; emailsArray is
     * built from it.
     */
    SafeJSONArray contactsList = new SafeJSONArray();
    /**
     * Full list of selectable rows for the current source; the adapter may show a filtered subset,
     * but counting and inviting always read this list.
     */
    SafeJSONArray emailsArray = new SafeJSONArray();

    @Override
    protected void setVariables() {
        setupTopBarLayout();
    }

    @Override
    protected void setContents() {
        etTextSearch = getEditText(R.id.edittext_search);
        setupRecyclerView();
        if (getIntent().hasExtra("maximum_participants")) {
            // Values above 1 are reduced by one, so an extra of 5 allows 4 checked rows; 0 or 1
            // are kept as given.
            MAXIMUM_PARTICIPANTS_ALLOWED = getIntent().getIntExtra("maximum_participants", 0);
            if (MAXIMUM_PARTICIPANTS_ALLOWED > 1)
                MAXIMUM_PARTICIPANTS_ALLOWED = MAXIMUM_PARTICIPANTS_ALLOWED - 1;
        }
        // The "type" extra is required here and in several later places, because it is
        // dereferenced without a null check; "Contacts" in any case selects the contacts source,
        // and anything else selects Facebook.
        if (getIntent().getStringExtra("type").equalsIgnoreCase("Contacts")) {
            getTextView(R.id.tv_header).setText("Contacts");
            // When permission is not yet granted nothing is loaded here, and loading waits for
            // onRequestPermissionsResult with request code 1.
            if (Permissions.isReadContactsPermissionGranted(getActivity())) {
                pdialog = new ProgressDialog(this);
                pdialog.setMessage(getResources().getString(R.string.string_progress_msg));
                pdialog.setCancelable(false);
                pdialog.show();
                // The Handler posts to the main thread, so getAllContacts still runs on it; the
                // 1000 ms delay lets the non-cancelable progress dialog appear before that
                // blocking query starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAllContacts();
                    }
                }, 1000);
            }
        } else {
            getTextView(R.id.tv_header).setText(getString(R.string.facebook_friends));
            getFacebookFriends();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled; a denied or empty result leaves the list empty with
            // no dialog shown.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pdialog = new ProgressDialog(this);
                    pdialog.setMessage(getResources().getString(R.string.string_progress_msg));
                    pdialog.setCancelable(false);
                    pdialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getAllContacts();
                        }
                    }, 1000);
                }
                break;
        }
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_choose_friend).setOnClickListener(this);
        etTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = null;
                SafeJSONArray searchedPlayerArray;
                if (s != null) {
                    // Matches are case-insensitive substring checks on "name"; an empty field
                    // matches every row, so clearing the search restores the full list, e.g. "an"
                    // matches "Anna" and "Brian".
                    text = etTextSearch.getText().toString().toLowerCase();
                    searchedPlayerArray = new SafeJSONArray();
                    for (int i = 0; i < emailsArray.length(); i++) {
                        SafeJSONObject jsonObject = emailsArray.getJSONObject(i);
                        if (jsonObject.getString("name").toLowerCase().contains(text))
                            searchedPlayerArray.addJSONObject(jsonObject);
                    }
                    // The adapter is pointed at the filtered array while emailsArray stays the
                    // full list, so row positions from here on refer to the filtered order.
                    _adapter.setItemsData(searchedPlayerArray);
                    _adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_facebook_friends;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_back:
                finish();
                break;

            case R.id.btn_choose_friend:
                inviteFriends();
                break;

            case R.id.layout_friend:
                AdapterViewHolder viewHolder = (AdapterViewHolder) v.getTag();
                // Row taps are toggled by the listener set in onBindViewHolder; this branch only
                // looks up the tapped item.
                SafeJSONObject selectedFriend = _adapter.getItem(viewHolder.getAdapterPosition());
                break;
        }
    }

    private void setupTopBarLayout() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_top_bar);
        // Colors the top bar with the action bar color.
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_action_bar));
    }


    private void setupRecyclerView() {

        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_fb_friend) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                final SafeJSONObject selectedFriend = getItem(position);
                // Each row shows the name, a checked or unchecked icon from "isChecked", the
                // photo, and a second line that holds the email for contacts and stays blank for
                // Facebook friends.
                viewHolder.getTextView(R.id.textview_name).setText(selectedFriend.getString("name"));

                if (selectedFriend.getBoolean("isChecked"))
                    viewHolder.getImageView(R.id.imgChecked).setBackgroundResource(R.drawable.ic_check);
                else
                    viewHolder.getImageView(R.id.imgChecked).setBackgroundResource(R.drawable.ic_not_check);

                //Load Photo
                String photoUri = selectedFriend.getString("photoUri");
                // A null or blank "photoUri" falls back to the placeholder drawable; either way
                // the image is circle-cropped.
                Glide.with(ctx)
                        .load(photoUri != null && photoUri.trim().length() != 0 ? Uri.parse(photoUri) : R.drawable.placeholder)
                        .apply(new RequestOptions().circleCrop())
                        .into(viewHolder.getImageView(R.id.img));
                if (getIntent().getStringExtra("type").equalsIgnoreCase("Contacts"))
                    viewHolder.getTextView(R.id.textview_location).setText(selectedFriend.getString("email"));
                else
                    viewHolder.getTextView(R.id.textview_location).setText("");

                viewHolder.getRelativeLayout(R.id.layout_friend).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time picks the item, and its flag is
                        // flipped before the limit is checked.
                        SafeJSONObject friend = _adapter.getItem(position);
                        if (friend.getBoolean("isChecked"))
                            friend.putBoolean("isChecked", false);
                        else
                            friend.putBoolean("isChecked", true);

                        // Counting runs over the full emailsArray, so rows hidden by the search
                        // still count against the limit.
                        SafeJSONArray friendsArray = emailsArray;
                        int TOTAL_PARTICIPANTS_SELECTED = 0;
                        if (friendsArray != null) {
                            for (int i = 0; i < friendsArray.length(); i++) {
                                SafeJSONObject jsonObject = friendsArray.getJSONObject(i);
                                if (jsonObject.getBoolean("isChecked")) {
                                    TOTAL_PARTICIPANTS_SELECTED++;
                                }
                            }
                        }

                        // If this tap pushes the count past the limit, the flag is reverted and an
                        // alert shown; with a limit of 4 and four rows checked, checking a fifth
                        // gives 5 > 4 and is undone. The icon never changed, so no redraw is
                        // needed in that branch.
                        if (TOTAL_PARTICIPANTS_SELECTED > MAXIMUM_PARTICIPANTS_ALLOWED) {
                            friend.putBoolean("isChecked", false);
                            String msg = getString(R.string.allowed_maximum_participants);
                            UIUtils.showAlertWithOkButton(ctx, msg, null, null);
                        } else
                            _adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        // The list starts empty and is filled later by getAllContacts or the Facebook callback.
        _adapter.setItemsData(null);
        _adapter.setOnClickListener(this);
// use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(dividerItemDecoration);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }


    /**
     * Gathers one address per checked row of emailsArray, checks the count, and posts the bet
     * registration; the alert on success leads back to MainActivity.
     */
    public void inviteFriends() {
        SafeJSONArray emailArray = new SafeJSONArray();
        SafeJSONArray allArray = new SafeJSONArray();
        allArray = emailsArray;
        if (allArray != null && allArray.length() > 0) {
            for (int i = 0; i < allArray.length(); i++) {
                SafeJSONObject descObject = allArray.getJSONObject(i);

                if (descObject.getBoolean("isChecked")) {
                    // Contacts rows supply their stored email, while Facebook rows are turned into
                    // "<id>@facebook.com" from the friend's id.
                    if (getIntent().getStringExtra("type").equalsIgnoreCase("Contacts"))
                        emailArray.addString(descObject.getString("email"));
                    else
                        emailArray.addString(descObject.getString("id") + "@facebook.com");
                }
            }
        }

        // With nothing checked, an alert is shown and no request is sent.
        if (emailArray.length() == 0) {
            UIUtils.showAlertWithOkButton(ActivityFriends.this, getString(R.string.friend_not_selected),
                    getString(R.string.app_name), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            return;
        }
        // Repeats the per-tap limit as a final check before sending, e.g. 5 addresses against a
        // limit of 4 is refused.
        if (emailArray.length() > MAXIMUM_PARTICIPANTS_ALLOWED) {
            UIUtils.showAlertWithOkButton(ActivityFriends.this, getString(R.string.allowed_maximum_participants), null, null);
            return;
        }

        SafeJSONObject jsonObject;
        // "friendObj" must hold a JSON string with tournament_id, betsArray, typesArray,
        // pointsArray and matchIdsArray; each is sent as its string form.
        String place = getIntent().getStringExtra("friendObj");
        jsonObject = new SafeJSONObject(place);
        Request request = new Request(this, APIs.URL_BET_REGISTER);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("inviteemail", emailArray.toString());
        request.setParams("tournament_id", jsonObject.getString("tournament_id"));
        request.setParams("bet", jsonObject.getString("betsArray"));
        request.setParams("type", jsonObject.getString("typesArray"));
        request.setParams("points", jsonObject.getString("pointsArray"));
        request.setParams("match_id", jsonObject.getString("matchIdsArray"));
        // The bet is always registered as not public; "private_id" is added only when the extra
        // exists.
        request.setParams("is_public", "0");
        if (getIntent().hasExtra("private_id"))
            request.setParams("private_id", getIntent().getStringExtra("private_id"));
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                // Request may pass a null dialog, so it is dismissed only when present.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.e("response", "response = " + response);
                SafeJSONObject jsonResponse = new SafeJSONObject(response);
                // Only code 1 produces feedback; any other code leaves the screen as it is with
                // the dialog already closed.
                if (jsonResponse.getInt("code") == 1) {
                    SafeJSONArray byEmail = jsonResponse.getJSONArray("byemail");
                    SafeJSONArray pushArray = jsonResponse.getJSONArray("bypush");
                    String message = "";
                    String notificationMessage = "";

                    // Summaries report how many invitees went by each channel, e.g. a "byemail"
                    // array of 2 gives "By Email: 2"; a missing array reports 0.
                    if (byEmail != null)
                        message = "By Email: " + byEmail.length() + "\n";
                    else
                        message = "By Email: " + "0";

                    if (pushArray != null)
                        notificationMessage = "By Notification: " + pushArray.length() + "\n";
                    else
                        notificationMessage = "By Notification: " + "0";

                    UIUtils.showAlertWithTwoMsgWithOkButton(ActivityFriends.this, message, notificationMessage, "Invited Stats", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // finishAffinity clears this task's activities before MainActivity
                            // starts with the "jaldeRa" flag, so back navigation does not return
                            // to the picker.
                            ActivityCompat.finishAffinity(ActivityFriends.this);
                            startActivity(new Intent(ActivityFriends.this, MainActivity.class).putExtra("jaldeRa", true));
                        }
                    }, 0);
                }

            }

            @Override
            public void onRequestError(int code, String errorMessage, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Builds one row per contact email, with name, photo and the first phone number; a contact
     * with two emails yields two rows. Contacts without a phone number are skipped even if they
     * have an email, and it runs on the main thread behind the progress dialog.
     */
    private void getAllContacts() {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, "display_name ASC");
        // With no contacts at all the list stays empty, but the cursor is still closed and the
        // dialog dismissed below.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER holds "0" or "1", so only contacts with a number pass.
                if (Integer.parseInt(hasPhone) > 0) {
                    String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String contactDisplayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactImagePath = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                    String phoneNumber = "";
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
                    if (pCur != null) {
                        // Only the first phone row is kept when a contact has several numbers.
                        if (pCur.moveToFirst()) {
                            phoneNumber = pCur.getString(
                                    pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        pCur.close();
                    }

                    String emailAddress = "";
                    // Get all Email of a Contact
                    Cursor emailContList = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID
                            + " = ?", new String[]{contactId}, null);
                    if (emailContList != null) {
                        while (emailContList.moveToNext()) {
                            String myEmail = AppPreferences.getUserEmail(this);

                            emailAddress = emailContList.getString(emailContList.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            // An address equal to the signed-in user's trimmed email is skipped so
                            // users cannot invite themselves; the match is exact and
                            // case-sensitive.
                            if (emailAddress.equals(myEmail.trim())) continue;

                            SafeJSONObject userDetail = new SafeJSONObject();
                            userDetail.putString("id", contactId);
                            userDetail.putString("name", contactDisplayName);
                            userDetail.putString("phoneNumber", phoneNumber);
                            if (contactImagePath != null)
                                userDetail.putString("photoUri", contactImagePath);
                            userDetail.putString("email", emailAddress);
                            userDetail.putBoolean("isChecked", false);

                            // Entries go into the contactsList field, which is not cleared at the
                            // start of this method.
                            contactsList.addJSONObject(userDetail);

                        }

                        emailContList.close();
                    }
                }
            }
            // A fresh emailsArray keeps only entries that have an "email" key and then becomes the
            // adapter data, so search and selection work on it.
            emailsArray = new SafeJSONArray();
            for (int i = 0; i < contactsList.length(); i++) {
                SafeJSONObject jsonObject = contactsList.getJSONObject(i);
                if (jsonObject.has("email")) {
                    emailsArray.addJSONObject(jsonObject);
                }
            }
            _adapter.setItemsData(emailsArray);
            _adapter.notifyDataSetChanged();

        }
        cur.close();
        // pdialog is always created before this method is posted, so dismissing it here closes the
        // loading dialog in every path.
        pdialog.dismiss();
    }

    /**
     * Asks the Graph API for the user's friends with id, name, email and picture URL, then fills
     * jsonFbArray and makes it emailsArray.
     */
    private void getFacebookFriends() {
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray array,
                            GraphResponse response) {
                        // Application code for users friends

                        JSONObject json = response.getJSONObject();


                        // A null response body leaves the list empty.
                        if (json != null) {

                            try {
                                JSONArray dataJsonArray = json.getJSONArray("data");
                                Logger.debug("getfriendlist: " + dataJsonArray);
                                for (int i = 0; i < dataJsonArray.length(); i++) {
                                    JSONObject obj = dataJsonArray.getJSONObject(i);
                                    // Each friend must have picture.data.url; a missing key throws
                                    // JSONException and ends the loop, so friends added before it
                                    // stay in jsonFbArray, but the adapter is not updated.
                                    JSONObject obj2 = obj.getJSONObject("picture");
                                    String url = obj2.getJSONObject("data").getString("url");

                                    SafeJSONObject jsonObject = new SafeJSONObject(obj.toString());
                                    jsonObject.putBoolean("isChecked", false);
                                    jsonObject.putString("photoUri", url);
                                    // Each friend becomes a copy of its Graph object with
                                    // "isChecked" false and "photoUri" set to the picture URL.
                                    jsonFbArray.addJSONObject(jsonObject);
                                }
                                // emailsArray and the adapter now share jsonFbArray, so toggling a
                                // row updates the same list that inviteFriends reads.
                                emailsArray = jsonFbArray;
                                _adapter.setItemsData(jsonFbArray);
                                _adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture{url}");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Holds the Facebook friends; rows are only appended to it and it is never reset.
     */
    final SafeJSONArray jsonFbArray = new SafeJSONArray();

    /**
     * Sends a GET to /<groupId>/members/ asking only for names, and logs the whole response and
     * the first member's name.
     */
    private void myNewGraphReq(String groupId) {
        String graphPath = "/" + groupId + "/members/";
        AccessToken token = AccessToken.getCurrentAccessToken();

        GraphRequest request = new GraphRequest(token, graphPath, null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                Log.e("getfriendlist", "object:--- " + object.toString());

                try {
                    JSONArray rawName = object.getJSONArray("data");
                    // An empty "data" array makes getJSONObject(0) throw JSONException, which is
                    // caught and printed, so nothing else happens.
                    JSONObject jj = rawName.getJSONObject(0);
                    String nameq = jj.getString("name").toString();
                    Log.e("getfriendlist", "name:--- " + nameq);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
