/*
 * Base for dialog fragments, with an optional dismiss callback and typed finders. The finders read
 * the view field, not getView(), so a subclass must assign view before calling any of them.
 */
package com.miratra.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miratra.widget.ExtendedEditText;

public abstract class ExtendedDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Null unless setListener was called. Nothing here calls it, and onDismiss takes untyped data.
     */
    protected OnDialogDismissListener listener;
    protected View view;

    public void setListener(OnDialogDismissListener listener) {
        this.listener = listener;
    }

    public interface OnDialogDismissListener {
        void onDismiss(Object data);
    }

    protected ExtendedEditText getEditText(int id) {
        // The return type is inferred from the caller, so a view of another type fails with
        // ClassCastException at the call site.
        return view.findViewById(id);
    }

    protected TextView getTextView(int id) {
        return view.findViewById(id);
    }

    protected ImageView getImageView(int id) {
        return view.findViewById(id);
    }

    protected Button getButton(int id) {
        return view.findViewById(id);
    }

    public CheckBox getCheckBox(int id) {
        return view.findViewById(id);
    }

}
