package com.miratra.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;

/**
 * Filters originalList by case-insensitive substring match against each row's convertJsonToString
 * text.
 */
public abstract class RecyclerViewAdapterFilterable extends RecyclerViewAdapter implements Filterable {
    /**
     * This is the filter source and must be filled by the caller. The displayed list is replaced
     * on each publish.
     */
    public SafeJSONArray originalList = new SafeJSONArray();

    public RecyclerViewAdapterFilterable(Context ctx, int layoutResource) {
        super(ctx, layoutResource);
    }
    public abstract String convertJsonToString(SafeJSONObject object);
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString;
            // A null or empty constraint returns empty FilterResults with no values, which
            // publishResults shows as the full list.
            if (constraint != null && constraint.length() > 0) {
                SafeJSONArray filteredList = new SafeJSONArray();
                for (int i = 0; i < originalList.length(); i++) {
                    SafeJSONObject object = originalList.getJSONObject(i);
                    filterString = convertJsonToString(object);
                    // Both sides are lowercased, so "Ab" matches "xaBc".
                    if (filterString.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredList.addJSONObject(object);
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                results.count = filteredList.length();

                return results;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears to an empty array first, then sets the real list, so notifyDataSetChanged
            // fires twice.
            notifyDataSetChanged(new SafeJSONArray());

            // A query with no hits has values (an empty list), so it shows an empty list; only
            // the empty constraint's results, with no values, show the full originalList.
            if (results != null && results.values != null) {
                SafeJSONArray filtered = (SafeJSONArray) results.values;
                notifyDataSetChanged(filtered);
            } else {
                notifyDataSetChanged(originalList);
            }
        }
    };
}
