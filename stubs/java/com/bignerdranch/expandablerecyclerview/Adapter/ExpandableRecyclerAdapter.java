package com.bignerdranch.expandablerecyclerview.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ExpandableRecyclerAdapter of bignerdranch's expandablerecyclerview 1.x, which no
 * registry serves. Shows a flat list of parents; a click on a parent row inserts its children right
 * after it, a second click removes them again. The view set with setCustomParentAnimationViewId
 * turns half a round while its parent is expanded.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final long DEFAULT_ANIMATION_DURATION = 200;
    private static final float EXPANDED_ROTATION = 180f;

    protected Context mContext;
    /** Parents and the children of the expanded ones, in the order shown. */
    private final List<Object> mItemList;
    /** Expanded parents, with the number of children inserted under each. */
    private final Map<Object, Integer> mExpanded = new IdentityHashMap<>();
    private int mCustomParentAnimationViewId;
    private long mAnimationDuration;
    private boolean mParentAndIconClickable;

    public ExpandableRecyclerAdapter(Context context, List<ParentObject> parentItemList) {
        mContext = context;
        mItemList = new ArrayList<Object>(parentItemList);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, Object parentObject);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childObject);

    /** The view in each parent row that turns on expand and collapse. */
    public void setCustomParentAnimationViewId(int customParentAnimationViewId) {
        mCustomParentAnimationViewId = customParentAnimationViewId;
    }

    public void setParentClickableViewAnimationDefaultDuration() {
        mAnimationDuration = DEFAULT_ANIMATION_DURATION;
    }

    /** true: a click anywhere on the parent row (icon included) toggles it; false: only the icon does. */
    public void setParentAndIconExpandOnClick(boolean parentAndIconClickable) {
        mParentAndIconClickable = parentAndIconClickable;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position) instanceof ParentObject ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(viewGroup);
        }
        final PVH parentViewHolder = onCreateParentViewHolder(viewGroup);
        View clickable = mParentAndIconClickable || mCustomParentAnimationViewId == 0
                ? parentViewHolder.itemView
                : parentViewHolder.itemView.findViewById(mCustomParentAnimationViewId);
        clickable.setOnClickListener(view -> {
            int position = parentViewHolder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                toggle(parentViewHolder, position);
            }
        });
        return parentViewHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        if (getItemViewType(position) == TYPE_PARENT) {
            View animationView = getAnimationView(holder);
            if (animationView != null) {
                animationView.animate().cancel();
                animationView.setRotation(mExpanded.containsKey(item) ? EXPANDED_ROTATION : 0f);
            }
            onBindParentViewHolder((PVH) holder, position, item);
        } else {
            onBindChildViewHolder((CVH) holder, position, item);
        }
    }

    private void toggle(PVH parentViewHolder, int position) {
        ParentObject parent = (ParentObject) mItemList.get(position);
        Integer inserted = mExpanded.remove(parent);
        float rotation;
        if (inserted != null) {
            for (int i = 0; i < inserted; i++) {
                mItemList.remove(position + 1);
            }
            notifyItemRangeRemoved(position + 1, inserted);
            rotation = 0f;
        } else {
            List<Object> children = parent.getChildObjectList();
            int count = children == null ? 0 : children.size();
            if (count > 0) {
                mItemList.addAll(position + 1, children);
                notifyItemRangeInserted(position + 1, count);
            }
            mExpanded.put(parent, count);
            rotation = EXPANDED_ROTATION;
        }
        View animationView = getAnimationView(parentViewHolder);
        if (animationView != null) {
            animationView.animate().rotation(rotation).setDuration(mAnimationDuration).start();
        }
    }

    private View getAnimationView(RecyclerView.ViewHolder holder) {
        return mCustomParentAnimationViewId == 0 ? null : holder.itemView.findViewById(mCustomParentAnimationViewId);
    }
}
