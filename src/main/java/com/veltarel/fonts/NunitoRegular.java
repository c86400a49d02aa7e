/*
 * A TextView that shows its text in the typeface from "fonts/nunito_regular.ttf"; each of the
 * three constructors applies it after the superclass has built the view.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NunitoRegular extends TextView {

    public NunitoRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Layout preview leaves the asset unread because isInEditMode() is true there; at run time
     * each instance creates a fresh Typeface.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_regular.ttf");
            setTypeface(typeface);
        }
    }

    public NunitoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public NunitoRegular(Context context) {
        super(context);
        applyFont();
    }
}
