/*
 * ListView or Spinner adapter over a SafeJSONArray of objects, with one layout for rows and an
 * optionally different one for drop-down rows. getView and getDropDownView inflate a row only when
 * no recycled view is given and attach a ViewHolder through the view tag. They then pass the
 * holder to the subclass's onBindViewHolder, which reads its row through getItem. Row ids come
 * from each object's "id" value.
 */
package com.miratra.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;

import java.util.Comparator;

public abstract class AdapterJSONDataSet extends BaseAdapter implements Comparator<SafeJSONObject> {
    public static final String JSON_KEY_ID = "id";
    /**
     * Starts equal to layoutRes; setDropDownViewResource changes only this one.
     */
    private int mDropDownResource;
    private int layoutRes;
    protected Context ctx;
    /**
     * Holds the array passed to the constructor by reference, so the caller's later changes show
     * after notifyDataSetChanged.
     */
    protected SafeJSONArray jsonArray;

    public AdapterJSONDataSet(Activity context, int resource) {
        this(context, resource, new SafeJSONArray());
    }

    public AdapterJSONDataSet(Activity context, int resource, SafeJSONArray objects) {
        this.mDropDownResource = resource;
        this.layoutRes = resource;
        this.ctx = context;
        jsonArray = objects;
    }

    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    public abstract void onBindViewHolder(ViewHolder viewHolder, int position);

    public Object getItem(int position, String key) {
        return getItem(position).get(key);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public SafeJSONObject getItem(int position) {
        return jsonArray.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the "id" key, so items must carry it for getItemId to give meaningful
        // ids.
        return jsonArray.getJSONObject(position).getLong(JSON_KEY_ID);
    }

    /**
     * Linear scan for the first object whose idKey value equals id. When none matches it returns
     * 0, the first row; for example, id 7 absent from a 3-item array yields 0.
     */
    public int getPosition(int id, String idKey) {
        for (int i = 0; i < jsonArray.length(); i++) {
            if (id == jsonArray.getJSONObject(i).getInt(idKey)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; a recycled one already carries its ViewHolder in
        // the tag, set by the ViewHolder constructor and again here.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.d("onbind", "---getView(" + position + ")");
        this.onBindViewHolder(viewHolder, position);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same recycling as getView, but new views are inflated from the drop-down layout.
        if (convertView == null) {
            convertView = inflater.inflate(mDropDownResource, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.d("onbind", "---getDropDownView(" + position + ")");
        this.onBindViewHolder(viewHolder, position);
        return convertView;
    }

    /**
     * Every pair compares equal, so a stable sort with this comparator keeps the current order
     * unless a subclass overrides it.
     */
    public int compare(SafeJSONObject v1, SafeJSONObject v2) {
        return 0;
    }
}
