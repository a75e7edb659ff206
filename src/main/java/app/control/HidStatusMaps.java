/*
 * Builds two lookup tables that turn HidController enum constants into fixed case numbers, one
 * table for Status and one for ConnectResult. Each table is indexed by the constant's ordinal, so
 * a switch elsewhere can branch on stable small integers rather than on ordinal positions. Slots
 * start at 0 and receive 1 upward in the order listed. Each assignment sits in its own try, so a
 * constant missing at runtime leaves its slot at 0 instead of failing class initialisation.
 */
package app.control;

import com.milarix.phonemouse.hid.HidController;

public abstract class HidStatusMaps {
    public static final int[] STATUS_CASES;
    public static final int[] CONNECT_RESULT_CASES;

    static {
        // Sized to the enum's constant count, so every ordinal is a valid index; any constant not
        // listed below maps to 0.
        int[] statusMap = new int[HidController.Status.values().length];
        try {
            statusMap[HidController.Status.CHECKING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[HidController.Status.NO_BLUETOOTH.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[HidController.Status.BLUETOOTH_OFF.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[HidController.Status.NO_PERMISSION.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[HidController.Status.UNSUPPORTED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[HidController.Status.IDLE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[HidController.Status.REGISTERING.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[HidController.Status.READY.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            statusMap[HidController.Status.CONNECTED.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        // The table is published only after every slot has been filled.
        STATUS_CASES = statusMap;
        // Same scheme for connect results: SENT is 1, NOT_BONDED 2, NOT_READY 3 and REJECTED 4.
        int[] resultMap = new int[HidController.ConnectResult.values().length];
        try {
            resultMap[HidController.ConnectResult.SENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            resultMap[HidController.ConnectResult.NOT_BONDED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            resultMap[HidController.ConnectResult.NOT_READY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            resultMap[HidController.ConnectResult.REJECTED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        CONNECT_RESULT_CASES = resultMap;
    }
}
