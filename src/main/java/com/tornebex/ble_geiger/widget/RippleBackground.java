/*
 * Grows and fades three circles behind a list row's contents. Each circle scales from 0.2 to 2
 * times its 56 dp size while its alpha falls from 1 to 0 over three seconds, repeating forever.
 */
package com.tornebex.ble_geiger.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Container of a list row that draws circles growing from its centre and fading out.
 */
public class RippleBackground extends RelativeLayout {

	private static final int RIPPLE_COUNT = 3;
	private static final int RIPPLE_DURATION = 3000;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRippleAnimation() {
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			circle.getPaint().setColor(Color.argb(96, 30, 136, 229));
			View ripple = new View(getContext());
			ripple.setBackground(circle);
			LayoutParams params = new LayoutParams(size, size);
			params.addRule(CENTER_IN_PARENT);
			// Index 0 puts each circle behind the views the layout already holds.
			addView(ripple, 0, params);

			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ripple,
					PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f, 2f),
					PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f, 2f),
					PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
			animator.setDuration(RIPPLE_DURATION);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			// The starts are staggered at 0, 1000 and 2000 ms, so the circles follow one another
			// at even intervals.
			animator.setStartDelay(i * RIPPLE_DURATION / RIPPLE_COUNT);
			animator.start();
		}
	}
}
