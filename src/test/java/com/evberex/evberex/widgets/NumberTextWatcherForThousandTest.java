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
    public void groupsAsTypedAndAsSet() {
        EditText editText = new IranSansEditText(RuntimeEnvironment.getApplication());
        editText.addTextChangedListener(new NumberTextWatcherForThousand(editText));
        for (char digit : "1500000".toCharArray()) {
            editText.append(String.valueOf(digit));
        }
        assertEquals("1,500,000", editText.getText().toString());
        assertEquals(editText.length(), editText.getSelectionEnd());
        editText.setText("250000");
        assertEquals("250,000", editText.getText().toString());
        editText.setText("");
        assertEquals(0, editText.length());
    }

    @Test
    public void trimCommaGivesANumber() {
        assertEquals(1500000, Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString("1,500,000")));
        assertEquals("", NumberTextWatcherForThousand.trimCommaOfString(","));
    }
}
