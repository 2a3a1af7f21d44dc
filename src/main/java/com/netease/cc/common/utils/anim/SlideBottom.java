package com.netease.cc.common.utils.anim;

import android.animation.ObjectAnimator;
import android.view.View;

/** Slides the view up from below while it fades in. */
public class SlideBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "translationY", 300f, 0f).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0f, 1f).setDuration(mDuration)
		);
	}
}
