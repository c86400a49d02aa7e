/*
 * A TextView that draws its text with the typeface from "fonts/FontAwesome.otf", set by every
 * constructor after the superclass runs.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontAwesome extends TextView {
    public FontAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * There is no edit-mode check, so layout preview also loads the asset; createFromAsset throws
     * a RuntimeException if the file is missing.
     */
    private void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.otf");
        setTypeface(typeface);
    }

    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontAwesome(Context context) {
        super(context);
        applyFont();
    }
}
