/*
 * A TextView that draws its text with the typeface from "fonts/Muli-SemiBold.ttf", set by each
 * constructor after the superclass has initialised the view.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MuliSemiBold extends TextView {

    public MuliSemiBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Skipped during layout preview, where isInEditMode() returns true; at run time each instance
     * creates its own Typeface from assets.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-SemiBold.ttf");
            setTypeface(typeface);
        }
    }

    public MuliSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MuliSemiBold(Context context) {
        super(context);
        applyFont();
    }
}
