/*
 * Backs a RecyclerView with a SafeJSONArray: callers set the array and a click listener,
 * getItemCount follows the array's length, and every row is a plain AdapterViewHolder inflated
 * from the one layout. getViewHolder maps a clicked view back to its row's holder through a view
 * tag.
 */
package com.miratra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;

/**
 * RecyclerView adapter over a SafeJSONArray that inflates one layout for every row into
 * AdapterViewHolder. The JSON counterpart of RecyclerViewGeneralAdapter.
 */
public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context ctx;
    private int layoutResource;
    protected View.OnClickListener mListener;
    protected SafeJSONArray mItems;

    public RecyclerViewAdapter(Context ctx, int layoutResource) {
        this.ctx = ctx;
        this.layoutResource = layoutResource;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the array reference and redraws every row. notifyDataSetChanged(SafeJSONArray)
     * below does the same.
     */
    public void setItemsData(SafeJSONArray items) {
        mItems = items;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(SafeJSONArray items) {
        mItems = items;
        super.notifyDataSetChanged();
    }

    /**
     * Through SafeJSONArray, an index out of range or an element that is not an object gives null,
     * and a plain object is replaced in the array by a SafeJSONObject.
     */
    public SafeJSONObject getItem(int position) {
        return mItems.getJSONObject(position);
    }

    public SafeJSONArray getallItems() {
        return this.mItems;
    }

    /**
     * Walks up from view to the first ancestor whose id equals id and returns the holder stored in
     * that view's tag; reaching the RecyclerView first gives null.
     */
    public RecyclerView.ViewHolder getViewHolder(View view, int id) {
        RecyclerView.ViewHolder holder;
        if (view.getId() != id) {
            View parentView = (View) view.getParent();
            while (parentView.getId() != id) {
                if (parentView instanceof RecyclerView) {
                    return null;
                }
                parentView = (View) parentView.getParent();
            }
            holder = (RecyclerView.ViewHolder) parentView.getTag();
        } else {
            holder = (RecyclerView.ViewHolder) view.getTag();
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout's params apply, and attachToRoot is false because
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        return new AdapterViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty until setItemsData supplies one.
        if (mItems == null) {
            return 0;
        }
        return mItems.length();
    }
}
