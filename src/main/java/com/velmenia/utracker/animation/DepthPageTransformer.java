package com.velmenia.utracker.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages slide off to the left as usual; a page coming in from the right rises from behind the
 * current one instead, fading in and growing from MIN_SCALE where it stands.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= 0 || position >= 1) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setAlpha(1 - position);
			page.setTranslationX(-position * page.getWidth());
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
