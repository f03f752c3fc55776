/*
 * Lists the participants of one tournament. The caller passes the tournament ID, the current
 * user's rank and the users as a JSON array string. Each row shows rank, name, avatar and points.
 * The logged-in user's row is highlighted and labelled "You". When the passed rank is 0, points
 * and rank show as dashes.
 */
package com.jaldera;

import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.GeneralUtils;
import com.jaldera.app.R;

public class TournamentUsers extends ActivityTopBarProfile implements View.OnClickListener
{
    RecyclerViewAdapter _adapter_users;
    SafeJSONArray usersArray;
    /**
     * A value of 0 switches every row to placeholder dashes instead of real points and rank.
     */
    int current_rank = 0;
    String userId;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.layout_all_users;
    }
    @Override
    protected void setVariables() {
        getTextView(R.id.tv_header).setText(getString(R.string.tournament)+" "+ getIntent().getStringExtra("id"));
        String s = getIntent().getStringExtra("current_rank");
        Log.e("rank","rank = "+s);

        // The caller must pass current_rank as a decimal string; Integer.parseInt throws
        // NumberFormatException for a missing or non-numeric value.
        current_rank = Integer.parseInt(s);
        String array = getIntent().getStringExtra("array");
        usersArray = new SafeJSONArray(array);
       // The logged-in user's ID, compared against each row's user ID to pick out that user's row.
       userId = new SafeJSONObject (AppPreferences.getUserData(this)).getString("id");

    }
    @Override
    protected void setContents() {
        setupRecyclerViewResults();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.img_back:
                finish();
                break;
        }
    }
    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    /**
     * Binds each array element: "user" supplies the name and image, "userBet" the rank, and the
     * element itself the points.
     */
    private void setupRecyclerViewResults() {
        (_adapter_users = new RecyclerViewAdapter(getActivity(), R.layout.adapter_my_jaldera_result_child) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                SafeJSONObject object = _adapter_users.getItem(position);

                SafeJSONObject userObject = object.getJSONObject("user");
                SafeJSONObject userBet = object.getJSONObject("userBet");
                // Set first and then overwritten with "-" below when current_rank is 0.
                viewHolder.getTextView(R.id.txtRank).setText(userBet.getString("current_rank"));
                String user_image = null;

                // Without a "user" object the name is blank, no image URL is set and the
                // background keeps whatever colour the recycled view had.
                if (userObject != null)
                {
                    user_image = userObject.getString("image");
                    viewHolder.getTextView(R.id.txtPlayer).setText(userObject.getString("name"));
                    // IDs are compared ignoring case. A match gets the action-bar colour and
                    // "You"; every other row is reset to the theme colour so recycled views do not
                    // keep the highlight.
                    if (userObject.getString("id").equalsIgnoreCase(userId)){
                        viewHolder.getRelativeLayout(R.id.layout_my_jaldera_result_child).setBackgroundColor(ContextCompat.getColor(ctx,R.color.color_action_bar));
                        viewHolder.getTextView(R.id.txtPlayer).setText("You");
                    } else {
                        viewHolder.getRelativeLayout(R.id.layout_my_jaldera_result_child).setBackgroundColor(ContextCompat.getColor(ctx,R.color.app_theme_color));
                    }
                }else{
                    viewHolder.getTextView(R.id.txtPlayer).setText("");
                }

                if (current_rank==0)
                {
                    viewHolder.getTextView(R.id.txtPoints).setText("-");
                    viewHolder.getTextView(R.id.txtRank).setText("-");
                }else{
                    // For example, a points value of 12.5 shows as "PTS " followed by
                    // GeneralUtils.formatDouble(12.5).
                    viewHolder.getTextView(R.id.txtPoints).setText("PTS "+GeneralUtils.formatDouble(object.getDouble("points")));
                }


                viewHolder.getTextView(R.id.txtPoints).setTextColor(ContextCompat.getColor(ctx,R.color.color_green));

                RequestOptions options = new RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.placeholder);



                // A null image URL leaves Glide showing the placeholder, cropped to a circle like
                // the real avatars.
                Glide.with(TournamentUsers.this)
                        .load(user_image)
                        .apply(options)
                        .into(viewHolder.getImageView(R.id.imgProfile));

                viewHolder.itemView.setOnClickListener(mListener);
            }
        }).setItemsData(usersArray);

        // Item clicks reach this activity's onClick, which forwards them to the parent class
        // before checking for the back button.
        _adapter_users.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView(R.id.recyclerView_results).setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        getRecyclerView(R.id.recyclerView_results).setAdapter(_adapter_users);
    }
}
