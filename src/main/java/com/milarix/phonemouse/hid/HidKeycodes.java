/*
 * Maps key names and ASCII characters to USB HID keyboard usage codes, paired with a modifier
 * bitmask as HidKey values. Public int constants give raw usage codes. Private HidKey constants
 * bundle a modifier with a usage for hotkeys, and getters expose them. fromChar builds a HidKey
 * for each printable character it knows, and isSendable reports whether fromChar has a mapping for
 * a char. The class holds only final constants, so the single INSTANCE can be shared and its
 * methods called in any order.
 */
package com.milarix.phonemouse.hid;

/**
 * Subset of the USB HID Keyboard/Keypad usage page (0x07) covering
 * presentation hotkeys, basic navigation, function keys, common shortcuts,
 * and a char -> HidKey mapping sufficient to type ASCII text.
 */
public final class HidKeycodes {

    /**
     * Only instance; the instance methods read nothing but static constants, so callers go through
     * this one object.
     */
    public static final HidKeycodes INSTANCE = new HidKeycodes();

    /**
     * Private so no other instance can be created outside this class.
     */
    private HidKeycodes() {}

    // ---- Navigation / control ----
    public static final int RIGHT = 0x4F;
    /**
     * The arrow keys are consecutive usages, so RIGHT through UP run from 0x4F to 0x52.
     */
    public static final int LEFT = 0x50;
    public static final int DOWN = 0x51;
    public static final int UP = 0x52;
    public static final int ENTER = 0x28;
    public static final int ESC = 0x29;
    public static final int BACKSPACE = 0x2A;
    public static final int TAB = 0x2B;
    public static final int SPACE = 0x2C;

    // ---- Function keys ----
    public static final int F1 = 0x3A;
    public static final int F2 = 0x3B;
    public static final int F3 = 0x3C;
    public static final int F4 = 0x3D;
    public static final int F5 = 0x3E;
    public static final int F6 = 0x3F;
    public static final int F7 = 0x40;
    public static final int F8 = 0x41;
    public static final int F9 = 0x42;
    public static final int F10 = 0x43;
    public static final int F11 = 0x44;
    public static final int F12 = 0x45;
    /**
     * F13 does not follow F12; the usages resume at 0x68, so F13 to F24 cannot be computed as F1
     * plus an offset.
     */
    public static final int F13 = 0x68;
    public static final int F14 = 0x69;
    public static final int F15 = 0x6A;
    public static final int F16 = 0x6B;
    public static final int F17 = 0x6C;
    public static final int F18 = 0x6D;
    public static final int F19 = 0x6E;
    public static final int F20 = 0x6F;
    public static final int F21 = 0x70;
    public static final int F22 = 0x71;
    public static final int F23 = 0x72;
    public static final int F24 = 0x73;

    // ---- Misc ----
    public static final int CAPS_LOCK = 0x39;
    public static final int PRINT_SCREEN = 0x46;
    public static final int INSERT = 0x49;
    public static final int HOME = 0x4A;
    public static final int PAGE_UP = 0x4B;
    public static final int DELETE = 0x4C;
    public static final int END = 0x4D;
    public static final int PAGE_DOWN = 0x4E;

    // ---- Modifier bits (HID "modifier" byte in boot-keyboard report) ----
    private static final int CTRL  = 0x01;
    /**
     * These bits are ORed into one modifier byte, so CTRL|SHIFT would be 0x03; each HidKey built
     * in this class uses at most one bit.
     */
    private static final int SHIFT = 0x02;
    private static final int ALT   = 0x04;
    private static final int GUI   = 0x08;

    // ---- Effects (same codes as F13..F15) ----
    public static final int EFFECT_LASER = 0x68;
    /**
     * Because these equal F13 to F15, sending EFFECT_LASER looks exactly like pressing F13 to the
     * receiving host.
     */
    public static final int EFFECT_SPOTLIGHT = 0x69;
    public static final int EFFECT_OFF = 0x6A;

    // ---- Composed hotkeys ----
    private static final HidKey PRESENT_NEXT = new HidKey(0, PAGE_DOWN);
    /**
     * A modifier of 0 sends the usage without any held modifier key.
     */
    private static final HidKey PRESENT_PREV = new HidKey(0, PAGE_UP);
    private static final HidKey PRESENT_START = new HidKey(0, F5);
    private static final HidKey PRESENT_EXIT = new HidKey(0, ESC);
    /**
     * Usage 0x05 is the letter b, as fromChar('b') gives 0x04 + 1; it is sent without SHIFT.
     */
    private static final HidKey PRESENT_BLACK_SCREEN = new HidKey(0, 0x05); // 'B'

    /**
     * These letter usages follow the same offset from 0x04 as fromChar, e.g. 'c' is 0x04 + 2 =
     * 0x06.
     */
    private static final HidKey COPY = new HidKey(CTRL, 0x06);         // Ctrl+C
    private static final HidKey PASTE = new HidKey(CTRL, 0x19);        // Ctrl+V
    private static final HidKey CUT = new HidKey(CTRL, 0x1B);          // Ctrl+X
    private static final HidKey SELECT_ALL = new HidKey(CTRL, 0x04);   // Ctrl+A
    private static final HidKey UNDO = new HidKey(CTRL, 0x1D);         // Ctrl+Z
    private static final HidKey SAVE = new HidKey(CTRL, 0x16);         // Ctrl+S
    /**
     * ALT_TAB reuses the TAB usage 0x2B under ALT, and ALT_F4 reuses the F4 constant.
     */
    private static final HidKey ALT_TAB = new HidKey(ALT, 0x2B);
    private static final HidKey WIN_D = new HidKey(GUI, 0x07);
    private static final HidKey ALT_F4 = new HidKey(ALT, F4);

    /**
     * Single printable ASCII char -> HidKey. Returns null for chars that have
     * no mapping.
     */
    public final HidKey fromChar(char c) {
        // Letters map to consecutive usages starting at 0x04: 'a' gives 0x04 and 'z' gives 0x04 +
        // 25 = 0x1D.
        if (c >= 'a' && c <= 'z') return new HidKey(0, 0x04 + (c - 'a'));
        // Uppercase letters reuse the lowercase usage with SHIFT set, e.g. 'Q' gives (SHIFT,
        // 0x14).
        if (c >= 'A' && c <= 'Z') return new HidKey(SHIFT, 0x04 + (c - 'A'));
        // The digit row starts at '1', not '0': '1' is 0x1E and '9' is 0x1E + 8 = 0x26, so '0'
        // (0x27) needs its own check.
        if (c >= '1' && c <= '9') return new HidKey(0, 0x1E + (c - '1'));
        if (c == '0') return new HidKey(0, 0x27);
        switch (c) {
            case ' ': return new HidKey(0, SPACE);
            // Only '\n' maps to ENTER; '\r' has no case, so it reaches the default branch and
            // yields null.
            case '\n': return new HidKey(0, ENTER);
            case '\t': return new HidKey(0, TAB);
            case '-': return new HidKey(0, 0x2D);
            // A shifted symbol shares the usage of the unshifted key it sits on in a US layout, so
            // '_' is SHIFT plus the '-' usage 0x2D.
            case '_': return new HidKey(SHIFT, 0x2D);
            case '=': return new HidKey(0, 0x2E);
            case '+': return new HidKey(SHIFT, 0x2E);
            case '[': return new HidKey(0, 0x2F);
            case '{': return new HidKey(SHIFT, 0x2F);
            case ']': return new HidKey(0, 0x30);
            case '}': return new HidKey(SHIFT, 0x30);
            case '\\': return new HidKey(0, 0x31);
            case '|': return new HidKey(SHIFT, 0x31);
            case ';': return new HidKey(0, 0x33);
            case ':': return new HidKey(SHIFT, 0x33);
            case '\'': return new HidKey(0, 0x34);
            case '"': return new HidKey(SHIFT, 0x34);
            case '`': return new HidKey(0, 0x35);
            case '~': return new HidKey(SHIFT, 0x35);
            case ',': return new HidKey(0, 0x36);
            case '<': return new HidKey(SHIFT, 0x36);
            case '.': return new HidKey(0, 0x37);
            case '>': return new HidKey(SHIFT, 0x37);
            case '/': return new HidKey(0, 0x38);
            case '?': return new HidKey(SHIFT, 0x38);
            // Shifted digits give the symbols above them, so '!' is SHIFT with the '1' usage 0x1E
            // and ')' is SHIFT with the '0' usage 0x27.
            case '!': return new HidKey(SHIFT, 0x1E);
            case '@': return new HidKey(SHIFT, 0x1F);
            case '#': return new HidKey(SHIFT, 0x20);
            case '$': return new HidKey(SHIFT, 0x21);
            case '%': return new HidKey(SHIFT, 0x22);
            case '^': return new HidKey(SHIFT, 0x23);
            case '&': return new HidKey(SHIFT, 0x24);
            case '*': return new HidKey(SHIFT, 0x25);
            case '(': return new HidKey(SHIFT, 0x26);
            case ')': return new HidKey(SHIFT, 0x27);
            // Any other char returns null, including non-ASCII chars and control chars other than
            // newline and tab. Callers must check the result or call isSendable first.
            default: return null;
        }
    }

    /**
     * Each getter returns the shared static HidKey, whereas fromChar builds a new one on every
     * call.
     */
    public final HidKey getALT_F4() {
        return ALT_F4;
    }

    public final HidKey getALT_TAB() {
        return ALT_TAB;
    }

    public final HidKey getCOPY() {
        return COPY;
    }

    public final HidKey getCUT() {
        return CUT;
    }

    public final HidKey getPASTE() {
        return PASTE;
    }

    public final HidKey getPRESENT_BLACK_SCREEN() {
        return PRESENT_BLACK_SCREEN;
    }

    public final HidKey getPRESENT_EXIT() {
        return PRESENT_EXIT;
    }

    public final HidKey getPRESENT_NEXT() {
        return PRESENT_NEXT;
    }

    public final HidKey getPRESENT_PREV() {
        return PRESENT_PREV;
    }

    public final HidKey getPRESENT_START() {
        return PRESENT_START;
    }

    public final HidKey getSAVE() {
        return SAVE;
    }

    public final HidKey getSELECT_ALL() {
        return SELECT_ALL;
    }

    public final HidKey getUNDO() {
        return UNDO;
    }

    public final HidKey getWIN_D() {
        return WIN_D;
    }

    /**
     * Runs a full fromChar lookup and discards the HidKey; true exactly when fromChar would return
     * non-null.
     */
    public final boolean isSendable(char c) {
        return fromChar(c) != null;
    }
}
