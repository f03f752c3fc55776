/*
 * Static helpers for screens: isFilter and reset work on five per-tab filter entries in
 * AppPreferences, each keyed by a prefix plus the tab name. The rest show alert dialogs and
 * top-placed snackbars, hide the soft keyboard, lock an EditText and format short strings. Dialog
 * helpers that restyle or linkify their dialog do so only after show(), because an AlertDialog's
 * title, message and button views are created when it is shown. No state is kept; each call works
 * only on the context, views and preferences passed in.
 */
package com.miratra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.jaldera.app.R;

public class UIUtils {


    /**
     * Reports whether any filter is active for tabName by reading the five stored entries and
     * checking each for its marker key.
     */
    public static boolean isFilter(Context context, String tabName) {

        SafeJSONObject sortByObj_object;
        SafeJSONObject filterObj_object;
        SafeJSONObject battleObj_object;
        SafeJSONObject sportsObj_object;
        SafeJSONObject buyLevelObj_object;


        // length() is called on each value directly, so a null from AppPreferences would throw
        // here.
        String sortByObj_selected = AppPreferences.getSharedPreferencesString(context, "sortByObj_" + tabName);
        String filterObj_selected = AppPreferences.getSharedPreferencesString(context, "filterObj_" + tabName);
        String battleObj_selected = AppPreferences.getSharedPreferencesString(context, "battleObj_" + tabName);
        String selectedSports_selected = AppPreferences.getSharedPreferencesString(context, "sportsType_" + tabName);
        String selectedBuyLevel_selected = AppPreferences.getSharedPreferencesString(context, "buyLevel_" + tabName);
        Log.e("sportsType", "sports = " + selectedSports_selected);
        Log.e("buyLevel", "buyLevel = " + selectedBuyLevel_selected);

        // Values of length two or less, such as "" or "{}", cannot hold a key, so an empty object
        // is used instead of parsing them.
        if (sortByObj_selected.length() > 2) {
            sortByObj_object = new SafeJSONObject(sortByObj_selected);
        } else sortByObj_object = new SafeJSONObject();

        if (filterObj_selected.length() > 2) {
            filterObj_object = new SafeJSONObject(filterObj_selected);
        } else filterObj_object = new SafeJSONObject();

        if (battleObj_selected.length() > 2) {
            battleObj_object = new SafeJSONObject(battleObj_selected);
        } else battleObj_object = new SafeJSONObject();

        // Sports options are stored as a JSON array; the first entry whose isSelected is true
        // becomes the object tested below. If none is selected, it stays an empty object and does
        // not count as a filter.
        if (selectedSports_selected.length() > 2) {
            sportsObj_object = new SafeJSONObject();
            SafeJSONArray jsonArray = new SafeJSONArray(selectedSports_selected);
            for (int i = 0; i < jsonArray.length(); i++) {
                SafeJSONObject item = jsonArray.getJSONObject(i);
                if (item.getBoolean("isSelected")) {
                    sportsObj_object = item;
                    break;
                }
            }
        } else sportsObj_object = new SafeJSONObject();

        // Buy levels are stored and picked the same way as sports: the first selected entry, or an
        // empty object.
        if (selectedBuyLevel_selected.length() > 2) {
            buyLevelObj_object = new SafeJSONObject();
            SafeJSONArray jsonArray = new SafeJSONArray(selectedBuyLevel_selected);
            for (int i = 0; i < jsonArray.length(); i++) {
                SafeJSONObject item = jsonArray.getJSONObject(i);
                if (item.getBoolean("isSelected")) {
                    buyLevelObj_object = item;
                    break;
                }
            }
        } else buyLevelObj_object = new SafeJSONObject();

        boolean isFilter = false;
        // Sort, filter and battle count as active when they hold "selected_Id"; the selected sport
        // counts when it has "resIcon" and the buy level when it has "buy". The first match ends
        // the chain.
        if (sortByObj_object.has("selected_Id"))
            isFilter = true;
        else if (filterObj_object.has("selected_Id"))
            isFilter = true;
        else if (battleObj_object.has("selected_Id"))
            isFilter = true;
        else if (sportsObj_object.has("resIcon"))
            isFilter = true;
        else if (buyLevelObj_object.has("buy"))
            isFilter = true;
        return isFilter;
    }


    /**
     * Writes null under the same five per-tab keys that isFilter reads.
     */
    public static void reset(Context context, String tabName) {
        AppPreferences.setSharedPreferencesString(context, "sortByObj_" + tabName, null);
        AppPreferences.setSharedPreferencesString(context, "filterObj_" + tabName, null);
        AppPreferences.setSharedPreferencesString(context, "battleObj_" + tabName, null);
        AppPreferences.setSharedPreferencesString(context, "sportsType_" + tabName, null);
        AppPreferences.setSharedPreferencesString(context, "buyLevel_" + tabName, null);
    }




        /**
         * Single OK button. The title is set and styled only when non-empty. The title view is
         * found by its framework resource name because there is no public constant for it.
         */
        public static void showAlertWithOkButton(Context ctx,String message,String title,DialogInterface.OnClickListener _listner) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
            alert.setMessage(message);

            if (title != null && !title.isEmpty())
                alert.setTitle(title);

            // A null listener still closes the dialog when OK is pressed.
            alert.setPositiveButton("OK", _listner);
            final AlertDialog dlgAlert = alert.create();
            dlgAlert.show();

            if (title != null && title.length() > 0) {
                TextView textView = ((TextView) dlgAlert.findViewById(dlgAlert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null)));
                CompatUtils.setTextAppearance(ctx,textView, R.style.alertDialogTextStyle);
            }
            TextView textViewMsg = ((TextView) dlgAlert.findViewById(android.R.id.message));
            CompatUtils.setTextAppearance(ctx,textViewMsg, R.style.alertDialogTextStyle);

            // Buttons exist only after show(), so this recolouring must stay below the show call.
            dlgAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, android.R.color.black));

        }
    /**
     * Unlike the overload above, the title is set even when null or empty and no styling is
     * applied. cancelable controls whether back or an outside tap closes the dialog.
     */
    public static void showAlertWithOkButton(Context ctx,String message,String title,DialogInterface.OnClickListener _listner,boolean cancelable) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setCancelable(cancelable);
        alert.setMessage(message);
        alert.setTitle(title);
        alert.setPositiveButton("OK", _listner);

        alert.create().show();

    }

    /**
     * linkMask is passed straight to Linkify, e.g. Linkify.WEB_URLS makes URLs in the message
     * tappable. The message view only exists after show(), so linkifying must follow it.
     */
    public static void showAlertWithOkButton(Context context, String message, String title, DialogInterface.OnClickListener _listner, int linkMask) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message);
        alert.setTitle(title);
        alert.setPositiveButton("OK", _listner);

        AlertDialog dlgAlert = alert.create();


        dlgAlert.show();

        TextView textViewMsg = ((TextView) dlgAlert.findViewById(android.R.id.message));
        Linkify.addLinks(textViewMsg, linkMask);
    }

    public static void showAlertWithTwoMsgWithOkButton(Context context, String message, String message1, String title, DialogInterface.OnClickListener _listner, int linkMask) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // The two messages are joined with no separator, e.g. "A" and "B" give "AB"; callers must
        // add their own spacing or line break.
        String messages = message + message1;
        // Not cancelable: the dialog closes only through OK.
        alert.setCancelable(false);
        alert.setMessage(messages);
        alert.setTitle(title);
        alert.setPositiveButton("OK", _listner);

        AlertDialog dlgAlert = alert.create();


        dlgAlert.show();

        TextView textViewMsg = ((TextView) dlgAlert.findViewById(android.R.id.message));
        Linkify.addLinks(textViewMsg, linkMask);
    }

    /**
     * Yes/no dialog whose negative button uses the "no" string with a null listener, which just
     * closes it. The dialog is returned so the caller can dismiss it later.
     */
    public static Dialog showAlertWithTwoButton(Context context,String message,String title,String positiveText,DialogInterface.OnClickListener _listner,boolean cancelable) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message);
        alert.setCancelable(cancelable);


        if(title!=null&&title.length()>0){
            alert.setTitle(title);
        }
        alert.setNegativeButton(context.getResources().getString(R.string.no),null);
        alert.setPositiveButton(positiveText, _listner);

        AlertDialog dlgAlert = alert.create();
        dlgAlert.show();
        if(title!=null&&title.length()>0){
            TextView textView = ((TextView) dlgAlert.findViewById(dlgAlert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null)) );
            CompatUtils.setTextAppearance(context,textView, R.style.alertDialogTextStyle);
        }
        TextView textViewMsg = ((TextView) dlgAlert.findViewById(android.R.id.message));
        CompatUtils.setTextAppearance(context,textViewMsg, R.style.alertDialogTextStyle);

        dlgAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context,android.R.color.black));
        dlgAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context,android.R.color.black));

        return dlgAlert;
    }

    /**
     * Both button labels and listeners come from the caller. cancelable drives back-button and
     * outside-touch dismissal alike.
     */
    public static AlertDialog showAlertWithTwoButton(Context context, String message, String title, String positiveText, DialogInterface.OnClickListener _listner, String negativeText, DialogInterface.OnClickListener negListener, boolean cancelable) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message);
        alert.setCancelable(cancelable);

        if (title != null && title.length() > 0) {
            alert.setTitle(title);
        }

        alert.setNegativeButton(negativeText, negListener);
        alert.setPositiveButton(positiveText, _listner);

        AlertDialog dlgAlert = alert.create();
        dlgAlert.setCanceledOnTouchOutside(cancelable);
        // Asks for the soft keyboard to be shown while this dialog has focus.
        dlgAlert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dlgAlert.show();
        if (title != null && title.length() > 0) {
            TextView textView = ((TextView) dlgAlert.findViewById(dlgAlert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null)));
        }
        TextView textViewMsg = ((TextView) dlgAlert.findViewById(android.R.id.message));

        dlgAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, android.R.color.black));
        dlgAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, android.R.color.black));

        return dlgAlert;
    }

    /**
     * Same as showAlertWithTwoButton with a third, neutral "cancel" button whose null listener
     * only closes the dialog.
     */
    public static AlertDialog showAlertWithTwoButtonAndCancel(Context context, String message, String title, String positiveText, DialogInterface.OnClickListener _listner, String negativeText, DialogInterface.OnClickListener negListener, boolean cancelable) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message);
        alert.setCancelable(cancelable);

        if (title != null && title.length() > 0) {
            alert.setTitle(title);
        }

        alert.setNegativeButton(negativeText, negListener);
        alert.setPositiveButton(positiveText, _listner);
        alert.setNeutralButton(context.getResources().getString(R.string.cancel),null);

        AlertDialog dlgAlert = alert.create();
        dlgAlert.setCanceledOnTouchOutside(cancelable);
        dlgAlert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dlgAlert.show();
        if (title != null && title.length() > 0) {
            TextView textView = ((TextView) dlgAlert.findViewById(dlgAlert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null)));
        }
        TextView textViewMsg = ((TextView) dlgAlert.findViewById(android.R.id.message));

        dlgAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, android.R.color.black));
        dlgAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, android.R.color.black));
        // The neutral button is recoloured like the other two so all three look the same.
        dlgAlert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, android.R.color.black));

        return dlgAlert;
    }

    public static void showSuccessSnackBar(Activity mActivity, String message) {
        // Anchored to the activity's content root so it appears over whatever screen is showing.
        Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        // The layout params are cast to FrameLayout.LayoutParams so gravity can move the bar from
        // the bottom to the top.
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);


        sbView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_green));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        // This overrides LENGTH_SHORT, so the bar stays for five seconds.
        snackbar.setDuration(5000);
        snackbar.show();
    }

    public static void showErrorSnackBar(Activity mActivity, String message) {
        // LENGTH_INDEFINITE is overridden below by setDuration(5000), so the error bar also hides
        // itself after five seconds.
        Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);

        sbView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_red));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        snackbar.setDuration(5000);
        snackbar.show();
    }

    /**
     * Hides the keyboard through the view that has focus; with nothing focused there is no window
     * token to use, so it returns without effect.
     */
    public static void hideKeyboardInActivity(Activity context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = context.getCurrentFocus();
        if (focused == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Uses the given view's window token, so it works even when that view is not the one focused.
     */
    public static void hideKeyboardInView(Activity context,View inputTextView){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Walks the view tree depth first and asks the keyboard to hide for every EditText found.
     * Child groups with no children are skipped.
     */
    public static void hideKeyboardInActivity(Context context,ViewGroup viewGroup){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                if (((ViewGroup) viewGroup.getChildAt(i)).getChildCount() > 0) {
                    ViewGroup viewgroup = (ViewGroup) viewGroup.getChildAt(i);
                    hideKeyboardInActivity(context, viewgroup);
                }
            }

            View innerView = viewGroup.getChildAt(i);

            if (innerView instanceof EditText) {
                EditText et = (EditText) innerView;
                // Flag 0 hides the keyboard even if it was opened explicitly, unlike
                // HIDE_NOT_ALWAYS used above.
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        }
    }

    public static void setEditTextDisable(EditText editText){
        // A null key listener stops typing, and turning off focus stops the field from taking
        // input again.
        editText.setKeyListener(null);
        editText.setCursorVisible(false);
        editText.setPressed(false);
        editText.setFocusable(false);
    }

    /**
     * Zero-pads both parts to two digits, e.g. 5 and 7 give "05:07". Values of 100 or more print
     * in full, e.g. 125 gives "125:00".
     */
    public static void showTimeWithZeroPadding(TextView textView,int min,int sec){
        textView.setText(String.format("%02d:%02d", min, sec));
    }

    public static String toZeroPadding(int min,int sec) {
        // Same format as showTimeWithZeroPadding, returned instead of set on a view. String.format
        // uses the default locale for the digits.
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Upper-cases only the first character with the default locale, e.g. "hello" gives "Hello".
     * Null and "" both give "".
     */
    public static String capitalizeFirstLetter(String original){
        if(original != null && original.length() > 0) {
            return original.substring(0, 1).toUpperCase() + original.substring(1);
        }
        else{
            return "";
        }
    }
}
