/*
 * Checks the mobile-number validator and the length cut that InputTxtFilter attaches to an
 * EditText.
 */
package com.evterel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    @Test
    public void mobileNumbers() {
        // Accepted numbers have 11 digits starting with 13 or 19. Rejected are a 12 prefix, 10 or
        // 12 digits, a letter, the empty string and null, and null returns false without throwing.
        assertTrue(IsPhoneNumUtils.isMobileNO("13812345678"));
        assertTrue(IsPhoneNumUtils.isMobileNO("19912345678"));
        assertFalse(IsPhoneNumUtils.isMobileNO("12812345678"));
        assertFalse(IsPhoneNumUtils.isMobileNO("1381234567"));
        assertFalse(IsPhoneNumUtils.isMobileNO("138123456789"));
        assertFalse(IsPhoneNumUtils.isMobileNO("1381234567a"));
        assertFalse(IsPhoneNumUtils.isMobileNO(""));
        assertFalse(IsPhoneNumUtils.isMobileNO(null));
    }

    @Test
    public void inputIsCutAtTheLimit() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        // as on the password boxes: type 1 (any characters), at most 20
        InputTxtFilter.inputFilter(null, text, 1, 20);
        text.setText("abc123!@#");
        assertEquals("abc123!@#", text.getText().toString());
        // 23 characters are cut to the first 20 rather than rejected as a whole.
        text.setText("12345678901234567890xyz");
        assertEquals("12345678901234567890", text.getText().toString());
    }
}
