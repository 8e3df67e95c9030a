/*
 * A text view set to the Typefaces.MATERIAL_ICON font, so its text is drawn as glyphs. Its only
 * constructor is the one layout inflation calls.
 */
package com.evberex.evberex.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evberex.evberex.utils.Typefaces;

/**
 * Shows the icon-font glyphs of the mi_* strings.
 */
public class MaterialIconTextView extends AppCompatTextView {
    public MaterialIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typefaces.MATERIAL_ICON);
    }
}
