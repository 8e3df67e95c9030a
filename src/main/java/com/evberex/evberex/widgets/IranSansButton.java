/*
 * A Button drawn in the Typefaces.IRAN_SANS font; its only constructor is the one layout inflation
 * calls.
 */
package com.evberex.evberex.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.evberex.evberex.utils.Typefaces;

public class IranSansButton extends AppCompatButton {
    public IranSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typefaces.IRAN_SANS);
    }
}
