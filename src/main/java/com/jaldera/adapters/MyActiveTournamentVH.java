package com.jaldera.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Const;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.jaldera.app.R;
import com.jaldera.webservices.APIs;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

/**
 * Row of a running tournament of the user: number and name, start date, the user's rank, the
 * status button that opens the standing, and the share button.
 */
public class MyActiveTournamentVH extends MyHistoryTournamentVH {

    public MyActiveTournamentVH(View view) {
        super(view);
    }

    /**
     * The listener gets the status and share buttons; their parent is the row, whose tag is this
     * holder.
     */
    @Override
    public void bindView(SafeJSONObject item, View.OnClickListener listener) {
        super.bindView(item, listener);
        getView(R.id.btn_share).setOnClickListener(listener);
        getView(R.id.btn_share).setVisibility(View.VISIBLE);
    }

    /**
     * Asks whether to share, then gets a share code for the user's bet in this tournament and
     * opens the share chooser with the link.
     */
    public void share(final SafeJSONObject item) {
        final Context context = itemView.getContext();
        UIUtils.showAlertWithTwoButton(context, context.getString(R.string.who_do_you_want_to_share),
                context.getString(R.string.share), context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestShareCode(context, item);
                    }
                }, context.getString(R.string.no), null, true);
    }

    private void requestShareCode(final Context context, SafeJSONObject item) {
        Request request = new Request(context, APIs.URL_SHARE_TOURNAMENT);
        request.progressCancelAble(false);
        request.setParams("email", AppPreferences.getUserEmail(context));
        request.setParams("password", AppPreferences.getUserPassword(context));
        request.setParams("tournament_id", item.getString("id"));
        request.setParams("private_id", item.getJSONObject("my_bet").getString("private_id"));
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("response " + result);
                String shareId = new SafeJSONObject(result).getJSONObject("share").getString("share_id");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, Const.share_text + APIs.URL_BASE + "share?code=" + shareId);
                context.startActivity(Intent.createChooser(shareIntent, "Share"));
            }

            @Override
            public void onRequestError(int errorCode, String errorDetail, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }
}
