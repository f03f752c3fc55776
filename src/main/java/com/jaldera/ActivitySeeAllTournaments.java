/*
 * Lists one sport's tournaments for the current user, either active ones or past ones, one page at
 * a time from the user-tournament endpoint. The intent supplies the "active" flag ("1" active, "0"
 * history), the sport key and a period index. Together these pick the row type, the sub-header
 * text and the request parameters. onResume clears the list and asks for page 1. The scroll
 * listener asks for the next page when the last row comes into view. Both go through getList,
 * whose response sets whether another page may be requested. Sort and filter choices come from
 * shared preferences stored under the "ActivityMyJaldera" key, so this screen shares those
 * settings with the filter screen it opens.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.activities.TransitionActivity;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.jaldera.adapters.MyActiveTournamentVH;
import com.jaldera.adapters.MyHistoryTournamentVH;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.ExtraSportRequest;

import java.util.ArrayList;
import java.util.List;

public class ActivitySeeAllTournaments extends TransitionActivity implements View.OnClickListener
{
    private RecyclerViewAdapter _adapter;
    /**
     * Gate for paging: true lets the next scroll to the bottom fetch another page. It is cleared
     * as a request starts and set again only from the response.
     */
    private boolean isLoadingMore = true;
    /**
     * offset is the 1-based page number sent as "page"; viewPagerPosition selects the history
     * period, with 0 and 1 named and any other value meaning all time.
     */
    private int offset = 1, viewPagerPosition;
    private String active, sports, sportsName;

    @Override
    protected void setVariables()
    {
        active = getIntent().getStringExtra("active");
        sports = getIntent().getStringExtra("sports");
        viewPagerPosition = getIntent().getIntExtra("viewPagerPosition", 0);
    }

    @Override
    protected void setContents()
    {
        sportsName = getIntent().getStringExtra("sportsName");
        // Shows a 0/0 count until the first response gives the loaded and total numbers.
        getTextView(R.id.txtSportsName).setText(sportsName + " (" + 0 + "/" + 0 + ")");
        setupTopBarLayout();
        setupRecyclerView();
    }

    @Override
    protected void setActions()
    {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_filter).setOnClickListener(this);
    }


    @Override
    protected int getActivityLayoutRes()
    {
        return R.layout.activity_see_all_tournaments;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_back:
                finish();
                break;

            case R.id.img_filter:
                // The filter screen is opened with the "ActivityMyJaldera" key, the same key
                // getList and onResume read, so its choices apply here on return.
                startActivity(new Intent(this,ActivityFilters.class).putExtra("activityName","ActivityMyJaldera"));
                break;

            case R.id.btn_status:
                // The status button's parent view carries the row's view holder as its tag, and
                // the holder's position gives the tournament item.
                AdapterViewHolder vHolder = (AdapterViewHolder) ((View) v.getParent()).getTag();
                SafeJSONObject item = _adapter.getItem(vHolder.getAdapterPosition());
                // Opens the finished-tournament screen for this tournament and this user's bet,
                // marked as the "active" fragment.
                startActivity(new Intent(this, ActivityMyJalderaFinished.class)
                        .putExtra("tournament_id", item.getString("id"))
                        .putExtra("bet_id", item.getJSONObject("my_bet").getString("id"))
                        .putExtra("status", "status")
                        .putExtra("fragment", "active"));
                break;

            case R.id.btn_share:
                // For the share button the tag holder is the active-tournament kind, which can
                // only be inflated when "active" is "1".
                MyActiveTournamentVH myActiveTournamentVH = (MyActiveTournamentVH) ((View) v.getParent()).getTag();
                myActiveTournamentVH.share(_adapter.getItem(myActiveTournamentVH.getAdapterPosition()));

                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The filter icon shows the selected image whenever a filter is stored for the shared key.
        if (UIUtils.isFilter(getActivity(), "ActivityMyJaldera"))
        {
            getImageView(R.id.img_filter).setImageResource(R.drawable.filter_selected);
        } else
        {
            getImageView(R.id.img_filter).setImageResource(R.drawable.volume);

        }

        // Coming back from the filter screen, or any resume, starts again from page 1 with an
        // empty list, so changed filters apply to all rows.
        offset = 1;
        isLoadingMore = false; // the first page's answer says whether more may be asked for
        _adapter.setItemsData(new SafeJSONArray());
        getList();
    }

    private void setupTopBarLayout()
    {
        getTextView(R.id.tv_header).setText(getString(R.string.my_jaldera));
        getTextView(R.id.tv_sub_header).setVisibility(View.VISIBLE);
        getImageView(R.id.imgSport).setImageResource(getSportsIcon());
        // History mode adds the period title to the sport name, for example the sport followed by
        // "-" and the title for index 1; active mode shows the sport alone.
        if (active.equals("0"))
        {
            getTextView(R.id.tv_sub_header).setText(sportsName + "-" + getPageTitle(viewPagerPosition));
        } else
        {
            getTextView(R.id.tv_sub_header).setText(sportsName);
        }
        getImageView(R.id.img_filter).setVisibility(View.VISIBLE);
    }


    private void setupRecyclerView()
    {
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_my_jaldera)
        {

            private final int VIEW_TYPE_ACTIVE = 1, VIEW_TYPE_HISTORY = 0;

            // All rows share one type, set by the "active" extra: active tournaments use
            // MyActiveTournamentVH and its heading layout, history uses MyHistoryTournamentVH.
            @Override
            public int getItemViewType(int position)
            {
                return active.equals("1") ? VIEW_TYPE_ACTIVE : VIEW_TYPE_HISTORY;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                View view;
                if (viewType == VIEW_TYPE_ACTIVE)
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_heading, parent, false);
                    return new MyActiveTournamentVH(view);
                }

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_jaldera, parent, false);

                return new MyHistoryTournamentVH(view);
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
            {
                if (getItemViewType(position) == VIEW_TYPE_ACTIVE)
                {
                    MyActiveTournamentVH vHolder = (MyActiveTournamentVH) holder;
                    SafeJSONObject item = getItem(position);
                    // Rows are bound with the adapter's listener, the activity set just below, so
                    // row buttons reach onClick.
                    vHolder.bindView(item, mListener);
                } else
                {
                    MyHistoryTournamentVH vHolder = (MyHistoryTournamentVH) holder;
                    SafeJSONObject item = getItem(position);
                    vHolder.bindView(item, mListener);
                }
            }
        };

        SafeJSONArray offersArray = new SafeJSONArray();
        _adapter.setItemsData(offersArray);
        _adapter.setOnClickListener(this);

        // The cast expects the RecyclerView to already hold a LinearLayoutManager, since none is
        // created here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getRecyclerView(R.id.recyclerView).getLayoutManager();

        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(itemDecor);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);

        getRecyclerView(R.id.recyclerView).addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name this is the total item count; paging starts when last visible
                // index + 1 reaches it. Example: 20 items with row 19 visible gives 20 <= 20, so
                // page offset+1 is requested.
                int visibleItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findLastVisibleItemPosition();
                pastVisiblesItems = pastVisiblesItems + 1;

                Logger.debug("isLoad=" + isLoadingMore + " && " + visibleItemCount + " <= (" + pastVisiblesItems + ") (offset=" + offset + ")");

                if (isLoadingMore && (visibleItemCount <= (pastVisiblesItems)))
                {
                    offset++;
                    // The flag is cleared before the request so further scroll events cannot fire
                    // a second request for the same page.
                    isLoadingMore = false;
                    getList();
                }
            }
        });
    }

    private CharSequence getPageTitle(int pos)
    {
        switch (pos)
        {
            case 0:
                return getString(R.string.today);
            case 1:
                return getString(R.string.last_week);
            default:
                return getString(R.string.forever);
        }
    }

    /**
     * Maps the period index to the "from_day" value: 0 → "week", 1 → "last_week", anything else →
     * an empty string.
     */
    private String getFromDay()
    {
        if (viewPagerPosition == 0)
            return "week";
        else if (viewPagerPosition == 1)
            return "last_week";

        else
            return "";
    }

    /**
     * Maps the sport key to its header icon; any key not listed gives 0.
     */
    private int getSportsIcon()
    {
        int sportsIcon;

        switch (sports)
        {
            case "soccer":
                sportsIcon = R.drawable.soccer_red;
                break;
            case "tennis":
                sportsIcon = R.drawable.tennis_red;
                break;
            case "american_football":
                sportsIcon = R.drawable.american_football;
                break;
            case "nfl":
                sportsIcon = R.drawable.nfl_red;
                break;
            case "rugby":
                sportsIcon = R.drawable.rugby_red;
                break;
            case "basketball":
                sportsIcon = R.drawable.basketball;
                break;
            case "cricket":
                sportsIcon = R.drawable.cricket_red;
                break;
            default:
                sportsIcon = 0;
                break;
        }
        return sportsIcon;
    }


    /**
     * Requests one page of the user's tournaments for this sport, with the stored sort, filter,
     * battle and buy-level choices and a single selected sport.
     */
    private void getList()
    {


        ExtraSportRequest request = new ExtraSportRequest(getActivity(), APIs.URL_USER_TOURNAMENT);
        Logger.debug(viewPagerPosition + " <=> " + offset);

        String activityName = "ActivityMyJaldera";
        Logger.debug("activityName: " + activityName);
        String sortByObj = AppPreferences.getSharedPreferencesString(getActivity(), "sortByObj_" + activityName);
        String filterObj = AppPreferences.getSharedPreferencesString(getActivity(), "filterObj_" + activityName);
        String battleObj = AppPreferences.getSharedPreferencesString(getActivity(), "battleObj_" + activityName);
        String buyLevelObj = AppPreferences.getSharedPreferencesString(getActivity(), "buyLevel_" + activityName);

        List<SafeJSONObject> sportList = new ArrayList<>();
        SafeJSONObject sportsObj = new SafeJSONObject();
        sportsObj.putString("sport", sports);
        sportsObj.putBoolean("isSelected", true);
        sportList.add(sportsObj);


        request.setExtraSportParam(sportList, sortByObj, filterObj, battleObj, buyLevelObj);


        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        // "from_day" is only sent for history lists; active lists ignore the period.
        request.setParams("esports", "1");
        request.setParams("active", active);
        request.setParams("page", String.valueOf(offset));


        if (active.equals("0"))
        {
            request.setParams("from_day", getFromDay());
        }

        request.executeString(new AsyncTaskCallBack()
        {
            @Override
            public void onRequestComplete(String responseData, Dialog dialog)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }

                Logger.debug( "--- " + responseData);

                // retObj defaults to no further pages, so unless the request helper sets
                // "isLoadMore" true, scrolling stops fetching after this page.
                SafeJSONObject retObj = new SafeJSONObject();
                retObj.putBoolean("isLoadMore", false);
                retObj.putInt("page", offset);
                SafeJSONObject tournamentsObj = new SafeJSONObject(responseData).getJSONObject("tournaments");
                SafeJSONArray mainArray;
                if (active.equals("1"))
                {
                    // The current rows are passed in and the returned array replaces the adapter's
                    // whole data set, so the helper's result is the full list shown.
                    mainArray = request.getActiveArray(_adapter.getallItems(), tournamentsObj, sports, retObj);
                } else
                {
                    mainArray = request.getHistoryArray(_adapter.getallItems(), tournamentsObj, sports, viewPagerPosition, retObj);
                }
                // An empty or missing result leaves the rows and count as they were, but the
                // load-more flag below is still updated.
                if (getActivity() != null && mainArray != null && mainArray.length() > 0)
                {
                    Logger.debug("isLoad=" + isLoadingMore + " && " + viewPagerPosition + " <=> (" + mainArray.length() + ") (offset=" + offset + ")");

                    // The count shows rows loaded so far against the "total" of this sport's entry
                    // in the response.
                    getTextView(R.id.txtSportsName).setText(sportsName + " (" + mainArray.length() + "/" + tournamentsObj.getJSONObject(sports).getInt("total") + ")");
                    _adapter.setItemsData(mainArray);
                    _adapter.notifyDataSetChanged();
                }
                Logger.debug("isLoadMore: " + retObj.getBoolean("isLoadMore") + " [" + retObj.getInt("page") + "]");
                isLoadingMore = retObj.getBoolean("isLoadMore");
            }

            @Override
            public void onRequestError(int errorType, String errorData, Dialog dialog)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });

    }


}
