/*
 * An EditText that renders its text with the typeface from "fonts/nunito_regular.ttf", applied by
 * every constructor right after the superclass constructor runs.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextNunitoRegular extends EditText {

    public EditTextNunitoRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Loading is skipped in the layout editor, where isInEditMode() returns true; otherwise every
     * view instance reads the asset anew.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_regular.ttf");
            setTypeface(typeface);
        }
    }

    public EditTextNunitoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EditTextNunitoRegular(Context context) {
        super(context);
        applyFont();
    }
}
