/*
 * An EditText that draws its text in the typeface from "fonts/nunito_light.ttf"; every constructor
 * applies it after the superclass has set the view up.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextNunitoLight extends EditText {

    public EditTextNunitoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Skipped in the layout editor preview, where isInEditMode() is true; outside it, each view
     * instance loads its own Typeface from assets.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_light.ttf");
            setTypeface(typeface);
        }
    }

    public EditTextNunitoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EditTextNunitoLight(Context context) {
        super(context);
        applyFont();
    }
}
