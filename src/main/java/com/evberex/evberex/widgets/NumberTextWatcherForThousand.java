/*
 * Rewrites an EditText's text after each change, removing commas and putting one back every three
 * characters counted from the right. trimCommaOfString gives callers the plain number back.
 */
package com.evberex.evberex.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the digits of an amount by thousands with an ASCII comma as it is typed or set.
 */
public class NumberTextWatcherForThousand implements TextWatcher {
    private EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    public static String trimCommaOfString(String string) {
        return string.replace(",", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = trimCommaOfString(s.toString());
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before index i when the characters left from i are a multiple of 3:
            // "1234567" gets commas before i=1 and i=4, giving "1,234,567".
            if (i > 0 && (digits.length() - i) % 3 == 0) grouped.append(',');
            grouped.append(digits.charAt(i));
        }
        // Text that is already grouped is left as it is, which keeps the cursor where the user put
        // it.
        if (grouped.toString().equals(s.toString())) return;
        // Detached so the setText below does not call this method again.
        editText.removeTextChangedListener(this);
        editText.setText(grouped.toString());
        // The cursor moves to the end, since the inserted commas shift every position.
        editText.setSelection(grouped.length());
        editText.addTextChangedListener(this);
    }
}
