/*
 * An EditText whose text uses the typeface in "fonts/nunito_semibold.ttf"; each of the three
 * constructors applies it once the superclass has built the view.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextNunitoMedium extends EditText {

    public EditTextNunitoMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Layout preview skips loading because isInEditMode() is true there; at run time each instance
     * creates a fresh Typeface from assets.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_semibold.ttf");
            setTypeface(typeface);
        }
    }

    public EditTextNunitoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EditTextNunitoMedium(Context context) {
        super(context);
        applyFont();
    }
}
