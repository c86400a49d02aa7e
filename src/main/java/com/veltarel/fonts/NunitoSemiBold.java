/*
 * A TextView that draws its text with the typeface from "fonts/nunito_semibold.ttf", set by every
 * constructor right after the superclass constructor.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NunitoSemiBold extends TextView {

    public NunitoSemiBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Skipped in the layout editor, where isInEditMode() returns true; on a device every instance
     * loads its own copy from assets.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_semibold.ttf");
            setTypeface(typeface);
        }
    }

    public NunitoSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public NunitoSemiBold(Context context) {
        super(context);
        applyFont();
    }
}
