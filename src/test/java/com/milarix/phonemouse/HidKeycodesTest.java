/*
 * Checks the HidKeycodes.fromChar table on letters, digits, shifted symbols, newline, and
 * characters that have no key.
 */
package com.milarix.phonemouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milarix.phonemouse.hid.HidKey;
import com.milarix.phonemouse.hid.HidKeycodes;

import org.junit.Test;

public class HidKeycodesTest {

    /**
     * Formats a key as the modifier and then the hex usage. For example 'A' gives "2:4", which is
     * Shift bit 2 with the usage 0x04 of 'a'.
     */
    private static String map(char c) {
        HidKey key = HidKeycodes.INSTANCE.fromChar(c);
        return key.getModifier() + ":" + Integer.toHexString(key.getKeycode());
    }

    @Test
    public void fromCharMapsLettersDigitsAndShiftedSymbols() {
        assertEquals("0:4", map('a'));
        assertEquals("0:1d", map('z'));
        assertEquals("2:4", map('A'));
        assertEquals("0:1e", map('1'));
        assertEquals("0:26", map('9'));
        // '0' comes after '9' in usage order: 0x1e to 0x26 hold 1 to 9, and 0x27 holds 0.
        assertEquals("0:27", map('0'));
        assertEquals("2:1e", map('!'));
        assertEquals("2:27", map(')'));
        assertEquals("2:38", map('?'));
        assertEquals("0:28", map('\n'));
        // Characters outside the table give null rather than a key.
        assertNull(HidKeycodes.INSTANCE.fromChar('é'));
        assertNull(HidKeycodes.INSTANCE.fromChar('中'));
    }
}
