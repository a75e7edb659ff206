/*
 * Holds one key for a keyboard report, a modifier bit mask and a usage code, fixed at construction
 * and read through the two getters.
 */
package com.milarix.phonemouse.hid;

/** One key of the boot-keyboard report: the modifier bits and the key's usage code. */
public final class HidKey {
    private final int modifier;
    private final int keycode;

    public HidKey(int modifier, int keycode) {
        this.modifier = modifier;
        this.keycode = keycode;
    }

    public final int getModifier() {
        return modifier;
    }

    public final int getKeycode() {
        return keycode;
    }
}
