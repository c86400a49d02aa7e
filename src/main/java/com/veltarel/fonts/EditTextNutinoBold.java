/*
 * An EditText that shows its text in the typeface from "fonts/nunito_bold.ttf"; all three
 * constructors apply it after the superclass has initialised the view.
 */
package com.veltarel.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextNutinoBold extends EditText {

    public EditTextNutinoBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * The asset is not read in layout preview, where isInEditMode() is true; on a device each
     * instance creates its own Typeface.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_bold.ttf");
            setTypeface(typeface);
        }
    }

    public EditTextNutinoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EditTextNutinoBold(Context context) {
        super(context);
        applyFont();
    }
}
