package com.netease.cc.common.utils.anim;

import android.animation.AnimatorSet;
import android.view.View;

/** A dialog's entry animation: subclasses add their animators to the set, start plays them. */
public abstract class BaseEffects {
	protected long mDuration = 400;
	private final AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View target);

	public void start(View target) {
		setupAnimation(target);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		mDuration = duration;
		return this;
	}
}
