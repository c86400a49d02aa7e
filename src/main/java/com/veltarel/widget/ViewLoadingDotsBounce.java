/*
 * Loading indicator of three dots that bounce in turn. The constructor builds the dots in
 * equal-width containers and colors them with the view's background color. On the first layout
 * after each attach, once the real size is known, onLayout sizes the dots and starts one repeating
 * animator per dot. Detaching stops running animators and clears animationStarted, so the next
 * layout restarts them.
 */
package com.veltarel.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewLoadingDotsBounce extends LinearLayout {

	private ImageView[] dots;
	private ObjectAnimator[] animators;
	private Context context;
	/**
	 * One drawable backs all three dots, so its color and shape apply to every dot.
	 */
	private GradientDrawable dotShape = new GradientDrawable();

	boolean animationStarted = false;

	private void startAnimations() {
		animators = new ObjectAnimator[3];
		for (int i = 0; i < animators.length; i++) {
			// Each dot starts height/6 below its place and the animator moves it to height/6
			// above, reversing forever; both use integer division, so a 120px view bounces from
			// +20 to -20.
			dots[i].setTranslationY(getHeight() / 6);
			animators[i] = ObjectAnimator
					.ofPropertyValuesHolder(
							dots[i],
							PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
									0f),
							PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
									-getHeight() / 6));
			animators[i].setRepeatCount(ValueAnimator.INFINITE);
			animators[i].setRepeatMode(ValueAnimator.REVERSE);
			animators[i].setDuration(500);
			// Delays of 0, 166 and 332 ms stagger the dots across the 500 ms half-cycle.
			animators[i].setStartDelay(166 * i);
			animators[i].start();
		}
	}

	private void buildDots() {
		int startColor = Color.GRAY;
		Drawable backgroundDrawable = getBackground();
		// Only a plain color background gives the dot color; any other background leaves gray.
		if (backgroundDrawable instanceof ColorDrawable){
			startColor = ((ColorDrawable) backgroundDrawable).getColor();
		}
		// The background is cleared so the color shows only on the dots.
		setBackgroundColor(Color.TRANSPARENT);

		removeAllViews();
		int width = 200;
		int height = 200;
		dots = new ImageView[3];

		dotShape.setShape(GradientDrawable.OVAL);
		dotShape.setColor(startColor);
		// The 200 size is only the drawable's intrinsic size; onLayout gives the dots their real
		// layout params.
		dotShape.setSize(width, height);

		// Zero width with weight 1 splits the view's width equally among the three containers; one
		// params object is shared by all three.
		LayoutParams linearParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		linearParams.weight = 1;

		LinearLayout[] containers = new LinearLayout[3];
		for (int i = 0; i < containers.length; i++) {
			containers[i] = new LinearLayout(context);
			containers[i].setGravity(Gravity.CENTER);
			containers[i].setLayoutParams(linearParams);

			dots[i] = new ImageView(context);
			dots[i].setBackgroundDrawable(dotShape);

			containers[i].addView(dots[i]);
			this.addView(containers[i]);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// nothing to stop if the view was never laid out
		if (animators == null) {
			return;
		}
		for (int i = 0; i < animators.length; i++) {
			// Only running animators are stopped; listeners are removed before end so no end
			// callbacks fire during teardown.
			if (animators[i].isRunning()) {
				animators[i].removeAllListeners();
				animators[i].end();
				animators[i].cancel();
			}
		}
		// laid out again after a new attach, the dots start over
		animationStarted = false;
	}

	/**
	 * Every constructor builds the dots, so a view made in code or with a style lays out too.
	 */
	public ViewLoadingDotsBounce(Context context) {
		this(context, null);
	}

	public ViewLoadingDotsBounce(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewLoadingDotsBounce(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		buildDots();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs on the first layout after each attach, when getWidth and getHeight have real
		// values. Each dot is a square one fifth of the view width, e.g. 60px for a 300px view.
		if (!animationStarted){
			animationStarted = true;
			LayoutParams viewParams = new LayoutParams(getWidth() / 5, getWidth() / 5);
			for (int i = 0; i < dots.length; i++) {
				dots[i].setLayoutParams(viewParams);
			}
			
			startAnimations();
		}
	}

}
