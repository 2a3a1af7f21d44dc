package com.netease.cc.common.utils.anim;

public enum EffectsType {
	SlideBottom(SlideBottom.class),
	SideFall(SideFall.class);

	private final Class<? extends BaseEffects> effectsClazz;

	EffectsType(Class<? extends BaseEffects> clazz) {
		effectsClazz = clazz;
	}

	/** A new animator each time, as one AnimatorSet plays once per dialog show. */
	public BaseEffects getAnimator() {
		try {
			return effectsClazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
