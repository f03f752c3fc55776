/*
 * Offers two invite sources, Facebook friends and phone contacts, as a list built from local JSON
 * items. The chosen source is forwarded to ActivityFriends along with the maximum_participants,
 * private_id and friendObj extras this screen was started with. Contacts opens ActivityFriends at
 * once, and Facebook does too when an access token already exists. Otherwise a Facebook login runs
 * first, then a Graph request for id, name and email, sending the id to the server and storing it
 * in preferences. ActivityFriends opens after that only if the profile includes an email.
 * onActivityResult routes results to the CallbackManager that the login creates.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.activities.TransitionActivity;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewGeneralAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ActivityInviteFriends extends TransitionActivity implements View.OnClickListener{

    RecyclerViewGeneralAdapter _adapter;
    /**
     * Created only in loginWithFacebook, so it is null until the Facebook row has been tapped
     * without an existing access token.
     */
    private CallbackManager callbackManager;
    @Override
    protected void setVariables() {

        // Only styles the top bar; the list itself is built in setContents.
        setupTopBarLayout();
    }

    @Override
    protected void setContents() {
        setupRecyclerView();
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button finishes the screen; tapping a row arrives as the layout_invite_friend
        // case with the row's holder in the view tag.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_invite_friend:
                AdapterViewHolder holder = (AdapterViewHolder) v.getTag();
                // The general adapter returns plain objects, so the item is cast back to the
                // SafeJSONObject built in getMenuList.
                SafeJSONObject jSon = (SafeJSONObject) _adapter.getItem(holder.getAdapterPosition());
                Log.e("jSon","jSon = "+jSon);
                String title = jSon.getString("title");
                Intent intent = new Intent(ActivityInviteFriends.this, ActivityFriends.class);
                // Optional extras are copied only when present, so ActivityFriends sees the same
                // absence as this screen; friendObj is copied either way.
                if(getIntent().hasExtra("maximum_participants")) {
                    intent.putExtra("maximum_participants", getIntent().getIntExtra("maximum_participants",0));
                }
                if(getIntent().hasExtra("private_id")) {
                    intent.putExtra("private_id", getIntent().getStringExtra("private_id"));
                }
                intent.putExtra("friendObj", getIntent().getStringExtra("friendObj"));
                // Routing depends on the item title: "Contacts" in any case goes to the contact
                // list, and every other title is treated as Facebook.
                if(title.equalsIgnoreCase("Contacts")) {
                    intent.putExtra("type", title);
                    startActivity(intent);
                }else{
                    // check whether facebook account is linked or not
                    if (AccessToken.getCurrentAccessToken() == null) {
                        // No activity is started here; the Graph callback in loginWithFacebook
                        // opens ActivityFriends once login and the profile request succeed.
                        loginWithFacebook();
                    } else {
                        intent.putExtra("type", "facebook");
                        startActivity(intent);
                    }
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers its login result through this callback; passing it to
        // callbackManager is what triggers the registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_invite_friends;
    }

    private void setupTopBarLayout() {

        RelativeLayout topBarLayout = (RelativeLayout) findViewById(R.id.layout_top_bar);
        topBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_action_bar));

        TextView tvHeader = getTextView(R.id.tv_header);
        tvHeader.setText(getString(R.string.invite_users));
    }

    private void setupRecyclerView()
    {

        // Each row reads title, description and a drawable id stored under "resIcon" from the menu
        // objects.
        _adapter =new RecyclerViewGeneralAdapter(getActivity(),R.layout.adapter_invite_friend) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder operatorHolder, int i) {

                AdapterViewHolder holder = (AdapterViewHolder) operatorHolder;
                SafeJSONObject jsonObject = (SafeJSONObject) getItem(i);
                holder.getTextView(R.id.textview_name).setText(jsonObject.getString("title"));
                holder.getTextView(R.id.textview_description).setText(jsonObject.getString("description"));
                holder.getImageView(R.id.img).setImageResource(jsonObject.getInt("resIcon"));
                operatorHolder.itemView.setOnClickListener(mListener);
            }
        };
        // The listener is set before the data so every bound row dispatches taps to onClick.
        _adapter.setOnClickListener(this);
        _adapter.setmList(getMenuList());
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
        getRecyclerView(R.id.recyclerView).addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<InetAddress> list = getConnectedDevices("192.168.1.103");
                final ArrayList<String> devicesList = new ArrayList<>();
                // Each address in the list is turned into a host name through a reverse lookup and
                // logged.
                for (InetAddress ia: list) {
                    String str = ia.getCanonicalHostName();
                    devicesList.add(str);
                    Log.d("MyApp", str);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Titles here must match the check in onClick, since "Contacts" selects the contact list and
     * the other entry the Facebook path.
     */
    private List<SafeJSONObject> getMenuList()
    {
        List<SafeJSONObject> menuList= new ArrayList<>();
        SafeJSONObject safeJSONObject= new SafeJSONObject();

        safeJSONObject.putString("title","Facebook Friends");
        safeJSONObject.putString("description", "invite your facebook friends");
        safeJSONObject.putInt("resIcon", R.drawable.facebook_icon);
        menuList.add(safeJSONObject);

        safeJSONObject=new SafeJSONObject();
        safeJSONObject.putString("title","Contacts");
        safeJSONObject.putString("description", "Choose from your contact list.");
        safeJSONObject.putInt("resIcon", R.drawable.phone_icon);
        menuList.add(safeJSONObject);
        return menuList;
    }

    private void loginWithFacebook() {

        // A fresh CallbackManager replaces any earlier one, and logging out first makes the SDK
        // run a full login instead of reusing a session.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logOut();
        // The email permission is needed for the email check in the Graph callback, and
        // user_friends for the Facebook friend list.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token must be present before the profile request is sent.
                if (loginResult.getAccessToken().getToken() != null) {
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {

                                    // optString yields an empty string for a missing field rather
                                    // than null.
                                    final String fbid = object.optString("id");
                                    final String name = object.optString("name");

                                    // The Facebook id is sent to the server whether or not the
                                    // profile has an email.
                                    editUser(fbid);

                                    final SharedPreferences pref = AppPreferences.getSharedPreferences(ActivityInviteFriends.this);
                                    pref.edit().putString("fbid", fbid).apply();

                                    // A profile without an email stops the flow with an alert, so
                                    // ActivityFriends opens only for accounts that share their
                                    // email.
                                    if (object.has("email")) {

                                        AppPreferences.setSharedPreferencesString(ActivityInviteFriends.this,"fbid",fbid);
                                        Intent intent = new Intent(ActivityInviteFriends.this, ActivityFriends.class);
                                        if(getIntent().hasExtra("maximum_participants")) {
                                            intent.putExtra("maximum_participants", getIntent().getIntExtra("maximum_participants",0));
                                        }
                                        if(getIntent().hasExtra("private_id")) {
                                            intent.putExtra("private_id", getIntent().getStringExtra("private_id"));
                                        }
                                        intent.putExtra("friendObj", getIntent().getStringExtra("friendObj"));
                                        startActivity(intent
                                                .putExtra("type", "facebook")
                                        );
                                    } else {
                                        UIUtils.showAlertWithOkButton(ActivityInviteFriends.this, "", " We cannot log you in as your email ID is restricted on facebook. Please sign up in the App.", null);
                                    }

                                }
                            });
                    Bundle bundle = new Bundle();
                    // Only id, name and email are requested, and these are the fields the callback
                    // reads.
                    bundle.putString("fields", "id,name,email");
                    request.setParameters(bundle);
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // Login errors are only printed, and onCancel does nothing, so the user stays on
                // this screen in both cases.
                exception.printStackTrace();
            }
        });
    }

    // Probes every address in the /24 subnet of the given IP and returns the reachable ones.
    public ArrayList<InetAddress> getConnectedDevices(String ip) {

        ArrayList<InetAddress> devicesList = new ArrayList<InetAddress>();

        // Expects a dotted IPv4 string; only its first three parts are kept, and the last part is
        // replaced by the loop counter.
        String ipParts[] = ip.split("\\.");

        // Covers 0 to 255 inclusive, so 256 addresses are tried, including the .0 and .255
        // addresses.
        for (int i = 0; i <= 255; i++) {

            try {
                InetAddress ia = InetAddress.getByName(ipParts[0] + "." + ipParts[1] + "." + ipParts[2] + "." + Integer.toString(i));

                String temp = ia.toString();

                // Each probe waits up to 50 ms, so a subnet with no replies takes about 256 × 50
                // ms = 12.8 seconds plus lookup time, and this must run off the UI thread.
                if(ia.isReachable(50)) {
                    devicesList.add(ia);
                    temp = ia.toString();
                }

            } catch (IOException e) {
            }
        }

        return devicesList;
    }

    private void editUser(String fbId) {

        // Posts the stored credentials with the Facebook id so the server account is linked to it;
        // no progress dialog is shown.
        Request request = new Request(this, APIs.URL_EDIT_USER);
        request.setRequestType(Request.POST);
        request.showProgressDialog(false);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("fb_id", fbId);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                // The response is only logged; nothing on screen depends on it.
                Logger.debug("---" + result);
                Log.e("---response --",result);
            }

            @Override
            public void onRequestError(int statusCode, String errorMsg, Dialog dialog) {

                // Errors are ignored apart from closing a dialog if one was passed in.
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
    }
}
