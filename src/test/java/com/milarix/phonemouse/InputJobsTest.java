/*
 * Exercises the input side of MainActivity under Robolectric: touchpad moves, held mouse buttons,
 * sensitivity seek bars, gyro pointing, presenter keys, shortcut keys, typed text, panel tabs,
 * line height and HidKeycodes hotkeys. Each test starts from Host.connected(), acts on the bound
 * views, and compares the hex reports the computer received with what the action should send.
 * Mouse reports have id 1, with the button mask followed by x and y. Keyboard presses are compared
 * through Host.key.
 */
package com.milarix.phonemouse;

import static com.milarix.phonemouse.Host.key;
import static com.milarix.phonemouse.Host.presses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.milarix.phonemouse.hid.HidKeycodes;

import hidhost.ShadowBluetoothHidDevice;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import ui.text.LineSpacingTextView;

/** Jobs 11 to 20: the touchpad, buttons, gyro, presenter, keys, text, tabs and the helpers they use. */
@RunWith(RobolectricTestRunner.class)
public class InputJobsTest {

    @Test
    public void touchpadMovesThePointer() {
        MainActivity activity = Host.connected();
        Host.touch(activity.binding.touchpad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(activity.binding.touchpad, MotionEvent.ACTION_MOVE, 120, 90);
        // (20, -10) px accelerate to (140, -36), times the sensitivity of 2; a report carries at most 127.
        assertEquals(List.of("1:007fb80000", "1:007f000000", "1:001a000000"), Host.received());
    }

    @Test
    public void mouseButtonsAreHeldWhileTouched() {
        MainActivity activity = Host.connected();
        View[] buttons = {activity.binding.btnLeft, activity.binding.btnRight, activity.binding.btnMiddle};
        for (View button : buttons) {
            Host.touch(button, MotionEvent.ACTION_DOWN, 1, 1);
            Host.touch(button, MotionEvent.ACTION_UP, 1, 1);
        }
        // Each button sends its own bit while held and then all zeros: left 0x01, right 0x02,
        // middle 0x04.
        assertEquals(List.of("1:0100000000", "1:0000000000", "1:0200000000", "1:0000000000", "1:0400000000",
                "1:0000000000"), Host.received());
    }

    @Test
    public void seekBarsSetAndShowTheSensitivities() {
        MainActivity activity = Host.connected();
        // Progress 25 gives a touchpad sensitivity of 3.0 and progress 18 gives a gyro sensitivity
        // of 2.0, and each label shows the value with one decimal place.
        activity.binding.seekSensitivity.setProgress(25);
        activity.binding.seekGyro.setProgress(18);
        assertEquals(3f, activity.binding.touchpad.getSensitivity(), 0.001f);
        assertEquals("3.0", activity.binding.valueSensitivity.getText().toString());
        assertEquals(2f, activity.gyro.getSensitivity(), 0.001f);
        assertEquals("2.0", activity.binding.valueGyro.getText().toString());
    }

    @Test
    public void gyroMovesThePointerAfterCalibratingAndClicks() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(sensor);
        MainActivity activity = Host.connected();
        activity.binding.tabGyro.performClick();
        activity.binding.switchGyro.setChecked(true);
        ShadowBluetoothHidDevice.current.reports.clear();
        for (int i = 0; i <= 20; i++) {
            // Twenty readings at rest calibrate; the next turns the phone.
            float rate = i < 20 ? 0.1f : 0.6f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[] {rate, rate, 0f}).setTimestamp(i * 16_000_000L).build());
        }
        activity.binding.gyroLeft.performClick();
        // The turn after calibration sends one move of (3, 3). gyroLeft then sends a left press
        // followed by a release.
        assertEquals(List.of("1:0003030000", "1:0100000000", "1:0000000000"), Host.received());
    }

    @Test
    public void presenterStartsAndTurnsPages() {
        MainActivity activity = Host.connected();
        activity.binding.tabPresent.performClick();
        activity.binding.presentStart.performClick();
        activity.binding.presentBlack.performClick();
        // presentBlack sends usage 0x05 with no modifier. A touch that moves only 2 px on the
        // gesture area sends PAGE_DOWN.
        Host.touch(activity.binding.presentGesture, MotionEvent.ACTION_DOWN, 50, 50);
        Host.touch(activity.binding.presentGesture, MotionEvent.ACTION_UP, 52, 50);
        activity.binding.presentExit.performClick();
        assertEquals(List.of(key(0, HidKeycodes.F5), key(0, 0x05), key(0, HidKeycodes.PAGE_DOWN), key(0, HidKeycodes.ESC)),
                presses());
    }

    @Test
    public void shortcutKeysSendTheirCombos() {
        MainActivity activity = Host.connected();
        TextView[] keys = {activity.binding.keySave, activity.binding.keyAltTab, activity.binding.keyWin,
                activity.binding.keyUp, activity.binding.keyDown, activity.binding.keyLeft, activity.binding.keyRight,
                activity.binding.keySpace, activity.binding.keyEnter, activity.binding.keyTab, activity.binding.keyEsc,
                activity.binding.keyBackspace, activity.binding.keyDelete, activity.binding.keyPaste,
                activity.binding.keyCopy, activity.binding.keyCut, activity.binding.keySelectAll, activity.binding.keyUndo};
        for (TextView key : keys) {
            key.performClick();
        }
        // The expected list follows the order of the array. keySave is Ctrl bit 1 with 0x16,
        // keyAltTab is Alt bit 4 with Tab 0x2b, and keyWin is GUI bit 8 with no key.
        assertEquals(List.of(key(1, 0x16), key(4, 0x2b), key(8, 0), key(0, 0x52), key(0, 0x51), key(0, 0x50),
                key(0, 0x4f), key(0, 0x2c), key(0, 0x28), key(0, 0x2b), key(0, 0x29), key(0, 0x2a), key(0, 0x4c),
                key(1, 0x19), key(1, 0x06), key(1, 0x1b), key(1, 0x04), key(1, 0x1d)), presses());
    }

    @Test
    public void typedTextGoesOutAsKeystrokesAndASecondTapStopsIt() {
        MainActivity activity = Host.connected();
        activity.binding.tabKeyboard.performClick();
        activity.binding.switchEnterAfter.setChecked(true);
        activity.binding.kbInput.setText("Hi你好😀");
        // 你好 becomes " ni hao" after "Hi". The emoji is one code point made of two chars, so it
        // counts as one skipped character.
        assertEquals("将发送：Hi ni hao\n（1 个字符无法发送，会被跳过）", activity.binding.kbPreview.getText().toString());
        activity.binding.btnSendText.performClick();
        // While sending, the button acts as stop and shows how many characters are left.
        assertEquals("停止发送 (9)", activity.binding.btnSendText.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Nine characters are followed by Enter from switchEnterAfter. "H" goes out as Shift (2)
        // with the usage 0x0b of 'h'.
        assertEquals(List.of(key(2, 0x0b), key(0, 0x0c), key(0, 0x2c), key(0, 0x11), key(0, 0x0c), key(0, 0x2c),
                key(0, 0x0b), key(0, 0x04), key(0, 0x12), key(0, 0x28)), presses());
        assertEquals("已发送 9 个字符，跳过 1 个无法发送的字符", Host.toast());
        assertEquals(activity.getString(R.string.send_text), activity.binding.btnSendText.getText().toString());

        ShadowBluetoothHidDevice.current.reports.clear();
        activity.binding.btnSendText.performClick();
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        // A second tap 60 ms in stops the run after only two keys have gone out.
        activity.binding.btnSendText.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("已停止发送", Host.toast());
        assertEquals(2, presses().size());
    }

    @Test
    public void tabsShowOnePanelAndLeavingTheGyroStopsIt() {
        MainActivity activity = Host.connected();
        activity.binding.tabGyro.performClick();
        activity.binding.switchGyro.setChecked(true);
        assertTrue(activity.gyro.active);
        activity.binding.tabKeyboard.performClick();
        assertEquals(View.VISIBLE, activity.binding.panelKeyboard.getVisibility());
        assertEquals(View.GONE, activity.binding.panelGyro.getVisibility());
        assertEquals(View.GONE, activity.binding.panelTouchpad.getVisibility());
        assertTrue(activity.binding.tabKeyboard.isSelected());
        // Leaving the gyro tab turns the gyro off and also unchecks its switch.
        assertFalse(activity.gyro.active);
        assertFalse(activity.binding.switchGyro.isChecked());
    }

    @Test
    public void textAppearanceSetsTheLineHeight() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LineSpacingTextView view = new LineSpacingTextView(context, null, 0);
        view.setTextAppearance(context, R.style.LineHeightText);
        // The lineHeight from LineHeightText, read through Styleables.TEXT_APPEARANCE, gives a
        // line height of 30.
        assertEquals(30, view.getLineHeight());
    }

    @Test
    public void hotkeysAndSendableCharacters() {
        HidKeycodes keys = HidKeycodes.INSTANCE;
        // The presenter's next and previous are page down and up. ALT_F4 uses Alt bit 4, and WIN_D
        // uses GUI bit 8.
        assertEquals(HidKeycodes.PAGE_DOWN, keys.getPRESENT_NEXT().getKeycode());
        assertEquals(HidKeycodes.PAGE_UP, keys.getPRESENT_PREV().getKeycode());
        assertEquals(4, keys.getALT_F4().getModifier());
        assertEquals(HidKeycodes.F4, keys.getALT_F4().getKeycode());
        assertEquals(8, keys.getWIN_D().getModifier());
        assertTrue(keys.isSendable('~'));
        // '~' can be sent as a key, but '\r' cannot.
        assertFalse(keys.isSendable('\r'));
    }
}
