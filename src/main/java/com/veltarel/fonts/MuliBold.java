/*
 * A TextView that renders its text in the typeface from "fonts/Muli-Bold.ttf"; each constructor
 * applies it after the superclass constructor.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MuliBold extends TextView {
    public MuliBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Not run in layout preview, where isInEditMode() is true; at run time every instance loads
     * its own copy from assets.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Muli-Bold.ttf");
            setTypeface(typeface);
        }
    }

    public MuliBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MuliBold(Context context) {
        super(context);
        applyFont();
    }
}
