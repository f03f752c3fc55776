/*
 * Spinner that reports the opening and closing of its dropdown to one registered listener.
 * performClick marks the spinner as opened and fires the open callback before the dropdown shows.
 * A close is inferred when the window regains focus while that mark is set; this clears the mark
 * and fires the close callback.
 */
package com.miratra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public class ExtendedSpinner extends AppCompatSpinner {

    // OnSpinnerEventsListener interface
    public interface OnSpinnerEventsListener {
        // spinner just opened
        void onSpinnerOpened(Spinner spinner);

        // spinner just closed
        void onSpinnerClosed(Spinner spinner);
    }

    private OnSpinnerEventsListener mListener;
    /**
     * Set by performClick and cleared by performClosedEvent, so a focus gain that follows no open
     * reports no close.
     */
    private boolean mOpenInitiated = false;

    public ExtendedSpinner(Context context) {
        super(context);
    }

    public ExtendedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        mOpenInitiated = true;

        if(mListener != null){
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener mListener) {
        this.mListener = mListener;
    }

    public void performClosedEvent() {
        mOpenInitiated = false;
        if(mListener != null){
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasBeenOpened() && hasWindowFocus){
            performClosedEvent();
        }
    }
}
