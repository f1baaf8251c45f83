package com.lorririo.lorririo;

import android.view.animation.Animation;

/**
 * Listener of the connect text's blink. The blink repeats until the activity clears it, so none of
 * its events needs an action.
 */
class ConnectAnimationListener implements Animation.AnimationListener {
    final ToolbarActivity activity;

    ConnectAnimationListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Fires only once the activity clears the blink, and there is nothing to undo then.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    /**
     * Each repeat is one blink, and nothing changes between blinks.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
