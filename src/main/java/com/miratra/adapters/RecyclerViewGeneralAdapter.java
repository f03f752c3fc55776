/*
 * RecyclerView adapter base that inflates every item from a single layout into an
 * AdapterViewHolder and holds its data as a plain List. Subclasses bind items in onBindViewHolder
 * and may attach the shared click listener. Replacing the list through setmList or
 * notifyDataSetChanged(List) redraws all items, and getViewHolder maps a clicked child view back
 * to its holder.
 */
package com.miratra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerViewGeneralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context ctx;
    private int layoutResource;
    /**
     * Set by setOnClickListener for subclasses to attach while binding; this class never registers
     * it on any view.
     */
    protected View.OnClickListener mListener;
    protected List mList;

    public RecyclerViewGeneralAdapter(Context ctx, int layoutResource) {
        this.ctx = ctx;
        this.layoutResource = layoutResource;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Both setters keep the caller's list by reference and redraw all items, without any diffing.
     */
    public void setmList(List list) {
        mList = list;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List list) {
        mList = list;
        super.notifyDataSetChanged();
    }

    /**
     * Throws if mList is null or the position is out of range.
     */
    public Object getItem(int position) {
        return mList.get(position);
    }

    public List getallItems(){
        return this.mList;
    }

    /**
     * Climbs from view through its parents until it finds one with the given id, which is the row
     * root's id, and returns that view's tag as the holder. It returns null if it reaches a
     * RecyclerView first. For example, a button inside a LinearLayout inside a row root goes
     * button, then LinearLayout, then root, and the holder comes from the root's tag.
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
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        AdapterViewHolder vh = new AdapterViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }
}
