package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for ParentViewHolder of bignerdranch's expandablerecyclerview 1.x, which no registry
 * serves. The holder of a parent row; ExpandableRecyclerAdapter wires its clicks to expand/collapse.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
    }
}
