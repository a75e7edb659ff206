/*
 * Drives a connected MainActivity under Robolectric through the Host helpers, then checks the key
 * presses, reports and toasts those helpers collect. The tests that need no connection call
 * disconnectAll() and then idle the main looper, so the work the disconnect queued has run before
 * the next input.
 */
package com.milarix.phonemouse;

import static com.milarix.phonemouse.Host.key;
import static com.milarix.phonemouse.Host.presses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;

import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.hid.HidKeycodes;

import java.util.List;
import java.util.concurrent.TimeUnit;

import motion.GyroMouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** The rules under the presenter pad, the gyro mouse, the text sender and the not-connected guards. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    /**
     * The pad gets only a down and an up, with the main looper advanced by heldMs between them, so
     * it judges the gesture from the two end points and the time held.
     */
    private static void swipe(View pad, float dx, float dy, long heldMs) {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        ShadowLooper.idleMainLooper(heldMs, TimeUnit.MILLISECONDS);
        Host.touch(pad, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    @Test
    public void presenterPadTellsTapsAndSwipesApart() {
        MainActivity activity = Host.connected();
        View pad = activity.binding.presentGesture;
        swipe(pad, 30, -40, 100);   // mostly up: previous
        swipe(pad, -40, 30, 100);   // mostly left: previous
        swipe(pad, 40, 0, 100);     // right: next
        swipe(pad, 0, 30, 100);     // down: next
        // It moves less than the 20 px tap below and differs from it only in being held 400 ms, so
        // the hold time alone keeps it from counting as a tap.
        swipe(pad, 10, 10, 400);    // held in place: nothing
        swipe(pad, 20, 0, 100);     // under 24 dp and quick: a tap, next
        String next = key(0, HidKeycodes.PAGE_DOWN);
        String previous = key(0, HidKeycodes.PAGE_UP);
        assertEquals(List.of(previous, previous, next, next, next), presses());
    }

    /**
     * Sensor time in nanoseconds, shared by turn(); JUnit makes a new instance for each test, so
     * each test's clock starts at 0.
     */
    private long timestamp;

    /** One gyroscope reading, 16 ms after the one before. */
    private void turn(GyroMouse gyro, Sensor sensor, float rateY, float rateX) {
        timestamp += 16_000_000L;
        // The Y rate goes in values[0] and the X rate in values[1]; the bias checks below (0.3 for
        // X, 0.2 for Y) show that GyroMouse reads X from values[1].
        gyro.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {rateY, rateX, 0f}).setTimestamp(timestamp).build());
    }

    @Test
    public void gyroCalibratesItsRestAndIgnoresSmallTremors() throws InterruptedException {
        MainActivity activity = Host.connected();
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        GyroMouse gyro = activity.gyro;
        // Set directly on the GyroMouse, bypassing switchGyro and its connection check.
        gyro.active = true;
        gyro.calibrating = true;
        for (int i = 0; i < 20; i++) {
            // Checked before each reading and again after the loop, so calibration lasts exactly
            // 20 readings, and each bias equals the steady rate fed on its axis.
            assertTrue(gyro.calibrating);
            turn(gyro, sensor, 0.2f, 0.3f);
        }
        assertFalse(gyro.calibrating);
        assertEquals(0.3f, gyro.getBiasX(), 0.0001f);
        assertEquals(0.2f, gyro.getBiasY(), 0.0001f);
        // One reading at the bias and one 0.04 above it on both axes send nothing.
        turn(gyro, sensor, 0.2f, 0.3f);
        turn(gyro, sensor, 0.24f, 0.34f);
        assertTrue(Host.received().isEmpty());
        turn(gyro, sensor, 0.7f, 0.8f);
        // Past the 8 ms between reports, the same turn again with both axes inverted.
        Thread.sleep(10);
        gyro.invertX = true;
        gyro.invertY = true;
        turn(gyro, sensor, 0.7f, 0.8f);
        // Both movement bytes are 03 in the first report and fb, negative as a signed byte, in the
        // inverted one.
        assertEquals(List.of("1:0003030000", "1:00fbfb0000"), Host.received());
    }

    @Test
    public void sendingTextNeedsSomethingSendableAndAConnection() {
        MainActivity activity = Host.connected();
        activity.binding.btnSendText.performClick();
        assertEquals("请先输入要发送的内容", Host.toast());
        activity.binding.kbInput.setText("😀");
        activity.binding.btnSendText.performClick();
        assertEquals("这些字符无法通过蓝牙键盘发送（emoji、特殊符号请改用电脑输入）", Host.toast());
        assertFalse(activity.typing);
        HidController.INSTANCE.disconnectAll();
        ShadowLooper.idleMainLooper();
        // kbInput still holds the emoji, yet the toast asks for pairing, so with no connection
        // that check is reported before the unsendable-character one.
        activity.binding.btnSendText.performClick();
        assertEquals("请先完成蓝牙配对，再发送文字", Host.toast());
    }

    @Test
    public void gyroAndMouseButtonsNeedAConnection() {
        MainActivity activity = Host.connected();
        HidController.INSTANCE.disconnectAll();
        ShadowLooper.idleMainLooper();
        // The switch is turned back off, and the gyro stays inactive.
        activity.binding.switchGyro.setChecked(true);
        assertEquals("请先完成蓝牙配对", Host.toast());
        assertFalse(activity.binding.switchGyro.isChecked());
        assertFalse(activity.gyro.active);
        Host.touch(activity.binding.btnLeft, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("还没连上电脑 —— 点右上角「连接蓝牙」选电脑", Host.toast());
        assertFalse(activity.binding.btnLeft.isPressed());
    }
}
