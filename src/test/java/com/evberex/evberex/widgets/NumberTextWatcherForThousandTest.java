/*
 * Types 1500000 one digit at a time into an IranSansEditText with a NumberTextWatcherForThousand
 * attached, under Robolectric, and expects 1,500,000 with the caret at the end.
 */
package com.evberex.evberex.widgets;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberTextWatcherForThousandTest {
    @Test
    public void groupsAsTyped() {
        EditText editText = new IranSansEditText(RuntimeEnvironment.getApplication(), null);
        editText.addTextChangedListener(new NumberTextWatcherForThousand(editText));
        // Separate appends run the watcher after every digit, not once on the whole number.
        for (char digit : "1500000".toCharArray()) {
            editText.append(String.valueOf(digit));
        }
        assertEquals("1,500,000", editText.getText().toString());
        assertEquals(editText.length(), editText.getSelectionEnd());
    }
}
