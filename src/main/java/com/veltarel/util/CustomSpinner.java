/*
 * Spinner that opens only on a single tap. Every touch event goes to a GestureDetector whose
 * listener calls performClick on onSingleTapUp. onTouchEvent always returns true, so the base
 * spinner's own touch handling never runs, and drags or long presses do not open it.
 */
package com.veltarel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {


    class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        final CustomSpinner spinner;

        SingleTapListener(CustomSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent motionEvent) {
            return this.spinner.performClick();
        }
    }

    private GestureDetector gestureDetector;

    public CustomSpinner(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initGestureDetector();
    }

    /**
     * Every constructor calls this, because onTouchEvent uses the detector with no null check.
     */
    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(getContext(), new SingleTapListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    public CustomSpinner(Context context) {
        super(context);
        initGestureDetector();
    }

    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initGestureDetector();
    }
}
