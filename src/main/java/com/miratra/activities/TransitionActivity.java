/*
 * Adds animations to activity navigation: forward starts use enter/exit, while finishing and back
 * use the pop pair. startActivityBack starts a new activity with the reverse animation. The
 * ...FromParentActivity variants call super and skip this class's animation.
 */
package com.miratra.activities;

import android.content.Intent;
import android.util.Log;

import com.jaldera.app.R;

public abstract class TransitionActivity extends ParentActivity {

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish or startActivity to apply to that
        // transition.
        overridePendingTransition(R.animator.pop_enter, R.animator.pop_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.pop_enter, R.animator.pop_exit);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.animator.enter, R.animator.exit);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.animator.enter, R.animator.exit);
    }

    /**
     * Pops this activity's own fragment back stack asynchronously; FragmentTransitionActivity's
     * childFragment stays unchanged.
     */
    public void back(){
        getSupportFragmentManager().popBackStack();
    }

    public void startActivityBack(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.animator.pop_enter, R.animator.pop_exit);

    }

    public void startActivityFromParentActivity(Intent intent){
        super.startActivity(intent);
    }
    public void finishActivityFromParentActivity(){
        super.finish();
    }

    public void finishAndStartActivity(Intent intent){
        // The activity finishes before the next one starts, and the override after both applies
        // the forward animation.
        super.finish();
        super.startActivity(intent);
        Log.e("Intent","Intent");
        overridePendingTransition(R.animator.enter, R.animator.exit);
    }
}
