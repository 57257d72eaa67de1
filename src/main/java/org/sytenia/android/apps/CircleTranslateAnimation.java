/*
 * Moves a view along half a circle of the given radius: at time 0 it sits at (r, 0), at 0.5 at (0,
 * r) and at 1 at about (-r, 0).
 */
package org.sytenia.android.apps;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CircleTranslateAnimation extends Animation {
	private float radius = 0.0F;
	
	CircleTranslateAnimation(float r) {
		radius = r;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float translateX = radius * (float)Math.cos(3.141593F * interpolatedTime);
		float translateY = radius * (float)Math.sin(3.141593F * interpolatedTime);
		t.getMatrix().setTranslate(translateX, translateY);
	}
}
