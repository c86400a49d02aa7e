/*
 * A TextView whose text uses the typeface in "fonts/nunito_light.ttf", applied by every
 * constructor once the superclass constructor has finished.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NunitoLight extends TextView {

    public NunitoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Not run in layout preview, where isInEditMode() is true; otherwise each view instance loads
     * its own Typeface from assets.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_light.ttf");
            setTypeface(typeface);
        }
    }

    public NunitoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public NunitoLight(Context context) {
        super(context);
        applyFont();
    }
}
