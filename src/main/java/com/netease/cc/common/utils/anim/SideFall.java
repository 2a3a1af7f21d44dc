/*
 * Builds a side-fall entrance animation on the inherited animator set. The view shrinks from
 * double size, straightens from a 25 degree tilt and slides in from 80 px right, while fading in.
 */
package com.netease.cc.common.utils.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class SideFall extends BaseEffects{

    @Override
    protected void setupAnimation(View target) {
        // Alpha runs one and a half times as long as the other properties, with integer
        // arithmetic: 700 gives 1050, so the view keeps fading in after it has settled.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 2, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 2, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "rotation", 25f, 0f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationX", 80f, 0f).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0f, 1f).setDuration(mDuration*3/2)
        );
    }
}
