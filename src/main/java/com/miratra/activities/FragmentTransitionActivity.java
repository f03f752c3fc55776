/*
 * Swaps or stacks fragments inside a container chosen by the subclass, with animations, and
 * remembers the last fragment shown. Both methods build one transaction and choose animations from
 * the two flags. They then either record the transaction on the back stack or first clear the
 * whole back stack. They commit allowing state loss, so a call after the activity's state is saved
 * does not throw.
 */
package com.miratra.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldera.app.R;

public abstract class FragmentTransitionActivity extends TransitionActivity {
    /**
     * Last fragment passed to changeFragment or addFragment; back() does not update it when the
     * stack is popped.
     */
    protected Fragment childFragment;

    /**
     * View id of the container that both methods place fragments into.
     */
    protected abstract int getFragmentContainerId();

    public void changeFragment(Fragment fragment, boolean animate, boolean addToBackStack, String tag) {
        FragmentManager childFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        // Pop animations are set only when the transaction goes on the back stack, since they play
        // only when it is popped; animate alone sets just enter and exit.
        if (animate && addToBackStack) {
            ft.setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.pop_enter, R.animator.pop_exit);
        } else if (animate) {
            ft.setCustomAnimations(R.animator.enter, R.animator.exit);
        }
        ft.replace(getFragmentContainerId(), fragment, tag);

        if (addToBackStack) {
            ft.addToBackStack(null);
        } else {
            // Without the back stack, every stacked entry is undone synchronously before this
            // commit, so the new fragment becomes the root. For example, with 2 entries both are
            // popped first, then this replace runs.
            if (childFragmentManager.getBackStackEntryCount() > 0) {
                childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        ft.commitAllowingStateLoss();
        childFragment = fragment;
    }

    public void addFragment(Fragment fragment, boolean animate, boolean addToBackStack, String tag) {
        FragmentManager childFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        if (animate && addToBackStack) {
            ft.setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.pop_enter, R.animator.pop_exit);
        } else if (animate) {
            ft.setCustomAnimations(R.animator.enter, R.animator.exit);
        }
        // Unlike changeFragment, this keeps the fragments already in the container and puts the
        // new one over them.
        ft.add(getFragmentContainerId(), fragment, tag);

        if (addToBackStack) {
            ft.addToBackStack(null);
        } else {
            if (childFragmentManager.getBackStackEntryCount() > 0) {
                childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        ft.commitAllowingStateLoss();
        childFragment = fragment;
    }


}
