/*
 * ArrayAdapter base for ListView or Spinner that binds rows through a ViewHolder instead of
 * ArrayAdapter's default text binding. Rows and drop-down rows are inflated from their own layouts
 * and recycled through the view tag. The subclass's onBindViewHolder fills each row using its
 * position, and data is read through ArrayAdapter's getItem. The comparator treats all items as
 * equal unless a subclass overrides it.
 */
package com.miratra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GeneralAdapter extends ArrayAdapter<Object> implements Comparator<Object> {
    /**
     * Kept here because getDropDownView inflates this layout itself instead of using
     * ArrayAdapter's own drop-down resource.
     */
    private int mDropDownResource;
    private int layoutRes;
    public Context ctx;

    public GeneralAdapter(Activity context, int resource, List objects) {
        super(context, resource, objects);
        this.mDropDownResource = resource;
        this.layoutRes = resource;
        this.ctx = context;
    }

    public GeneralAdapter(Activity context, int resource, String[] objects) {
        super(context, resource, objects);
        this.mDropDownResource = resource;
        this.layoutRes = resource;
        this.ctx = context;
    }

    /**
     * Does not call super, so ArrayAdapter's own drop-down resource stays unchanged; only this
     * class's getDropDownView sees the new layout.
     */
    @Override
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    public abstract void onBindViewHolder(ViewHolder viewHolder, int i);

    /**
     * Sorts the passed list in place with compare. The adapter is not notified, so the view needs
     * notifyDataSetChanged afterwards. With the default compare, the order is kept because
     * Collections.sort is stable.
     */
    public void sortItems(ArrayList<Object> items) {
        Collections.sort(items, this);
    }

    @Override
    public int compare(Object v1, Object v2) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; a recycled view already holds its ViewHolder in the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        this.onBindViewHolder(viewHolder, position);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same recycling as getView, but new views come from mDropDownResource.
        if (convertView == null) {
            convertView = inflater.inflate(mDropDownResource, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        this.onBindViewHolder(viewHolder, position);
        return convertView;
    }
}
