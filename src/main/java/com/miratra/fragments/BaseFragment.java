/*
 * Base for fragments whose subclass supplies a layout id. onCreateView inflates that layout, then
 * onViewCreated runs the subclass's four setup steps in a fixed order. The typed finders look
 * views up through getView(), so they work only once onCreateView has returned a view. Each of
 * them casts its result, so a view of another type throws ClassCastException.
 */
package com.miratra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.utils.UIUtils;
import com.miratra.widget.ExtendedEditText;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRecource(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setVariables runs first, so later steps can use what it builds. ActiveTabFragment sets
        // up its lists here.
        setVariables(view);
        setVisibility(view);
        setValues();
        setListeners(view);
    }

    protected abstract int getLayoutRecource();

    protected abstract void setVariables(View view);

    protected abstract void setVisibility(View view);

    protected abstract void setValues();

    protected abstract void setListeners(View view);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        UIUtils.hideKeyboardInView(getActivity(), v);
        return false;
    }

    public TextView getTextView(int text) {
        return (TextView) getView().findViewById(text);
    }

    public TextView getTextView(String text) {
        // Resolves the id from its resource name at run time. getIdentifier gives 0 when no id has
        // that name.
        return (TextView) getView().findViewById(getResources().getIdentifier(text, "id", getActivity().getPackageName()));
    }

    public ExtendedEditText getEditText(int edt) {
        return (ExtendedEditText) getView().findViewById(edt);
    }

    public Button getButton(int btn) {
        return (Button) getView().findViewById(btn);
    }

    public RatingBar getRatingBar(int ratingBar) {
        return (RatingBar) getView().findViewById(ratingBar);
    }

    public ImageView getImageView(int imgView) {
        return (ImageView) getView().findViewById(imgView);
    }

    protected RecyclerView getRecyclerView(int id) {
        return (RecyclerView) getView().findViewById(id);
    }

}
