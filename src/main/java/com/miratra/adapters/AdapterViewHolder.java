/*
 * RecyclerView holder that stores itself as the item view's tag and looks child views up by id on
 * each call. Nothing is cached, so each getter runs findViewById again.
 * RecyclerViewGeneralAdapter.getViewHolder relies on the tag to get the holder back from a clicked
 * view.
 */
package com.miratra.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class AdapterViewHolder extends RecyclerView.ViewHolder {

    public AdapterViewHolder(View view) {
        super(view);
        // The tag lets code that has only the item view, such as a click listener, recover this
        // holder.
        view.setTag(this);
    }

    /**
     * The generic findViewById result is cast to each getter's return type, so an id for a
     * different view type throws ClassCastException at the call.
     */
    public TextView getTextView(int id) {
        return itemView.findViewById(id);
    }

    public ImageView getImageView(int id) {
        return itemView.findViewById(id);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public Button getButton(int id) {
        return itemView.findViewById(id);
    }

    public SeekBar getSeekBar(int id) {
        return itemView.findViewById(id);
    }

    public RelativeLayout getRelativeLayout(int id) {
        return itemView.findViewById(id);
    }

    public ConstraintLayout getConstraintLayout(int id) {
        return itemView.findViewById(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return itemView.findViewById(id);
    }

    public RecyclerView getRecyclerView(int id) {
        return itemView.findViewById(id);
    }
}
