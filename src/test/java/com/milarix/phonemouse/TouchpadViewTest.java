/*
 * Feeds synthetic MotionEvents through Host.touch into the TouchpadView of a connected
 * MainActivity, then checks the reports the shadowed HID service recorded, along with the pad's
 * gestureState and flingRunnable. The timed parts of a gesture are moved on by idling the main
 * looper for set times, while the gap between move reports needs a real Thread.sleep. Tests that
 * run several gestures clear ShadowBluetoothHidDevice.current.reports between them, so each
 * assertion sees only the gesture after the clear.
 */
package com.milarix.phonemouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.ui.TouchpadView;

import hidhost.ShadowBluetoothHidDevice;

import java.util.List;
import java.util.concurrent.TimeUnit;

import motion.GestureState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The touchpad's gestures, as the computer receives them. */
@RunWith(RobolectricTestRunner.class)
public class TouchpadViewTest {
    /**
     * Pointer actions carry the index of the finger that went down or up in the bits from
     * ACTION_POINTER_INDEX_SHIFT, so these mean the second finger (index 1) or the third (index
     * 2). A bare ACTION_POINTER_UP is index 0, the first finger.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int THIRD_DOWN = MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int THIRD_UP = MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private MainActivity activity;
    private TouchpadView pad;

    @Before
    public void connect() {
        activity = Host.connected();
        pad = activity.binding.touchpad;
    }

    /** Two fingers down at (100, 100) and (200, 100), moved to the given points, then lifted. */
    private void twoFingers(float x1, float y1, float x2, float y2) {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        // In every use the second point stays 100 px right of the first at the same height, so the
        // spacing never changes.
        Host.touch(pad, MotionEvent.ACTION_MOVE, x1, y1, x2, y2);
        Host.touch(pad, SECOND_UP, x1, y1, x2, y2);
        Host.touch(pad, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void accelerationGrowsWithTheStepAndDropsJitter() {
        // A 0.005 step is dropped as jitter. Beyond that the output grows faster than the step: 1
        // gives 1.224, but 10 gives 36, about 29 times as much. A negative step mirrors the
        // positive one.
        assertEquals(0f, TouchpadView.applyAcceleration(0.005f), 0f);
        assertEquals(1.224f, TouchpadView.applyAcceleration(1f), 0.001f);
        assertEquals(36f, TouchpadView.applyAcceleration(10f), 0.001f);
        assertEquals(-36f, TouchpadView.applyAcceleration(-10f), 0.001f);
    }

    @Test
    public void tapClicks() {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of("1:0100000000", "1:0000000000"), Host.received());
    }

    @Test
    public void holdThenMoveDragsWithTheLeftButton() {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // After 300 ms still, the touch is HOLD. Moving 17 px then sends the press, two move
        // reports keeping the press's first byte, and the release.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(GestureState.HOLD, pad.gestureState);
        Host.touch(pad, MotionEvent.ACTION_MOVE, 117, 100);
        Host.touch(pad, MotionEvent.ACTION_UP, 117, 100);
        assertEquals(List.of("1:0100000000", "1:017f000000", "1:0149000000", "1:0000000000"), Host.received());
        // Held still past the drag delay, the button goes down by itself.
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // After 650 ms still, the touch reaches DRAG with no move; only the state is checked here.
        ShadowLooper.idleMainLooper(650, TimeUnit.MILLISECONDS);
        assertEquals(GestureState.DRAG, pad.gestureState);
        Host.touch(pad, MotionEvent.ACTION_UP, 100, 100);
    }

    @Test
    public void twoFingersScrollAndPan() {
        twoFingers(100, 140, 200, 140);
        // A 40 px move of both fingers gives exactly one report.
        assertEquals(List.of("1:000000ff00"), Host.received());
        ShadowBluetoothHidDevice.current.reports.clear();
        // Past the 90 px pan threshold one horizontal tick goes out, and no swipe.
        twoFingers(200, 100, 300, 100);
        assertEquals(List.of("1:0000000001"), Host.received());
    }

    @Test
    public void shortFastTwoFingerSwipeGoesBackOrForward() {
        twoFingers(130, 100, 230, 100);
        twoFingers(160, 100, 260, 100);
        twoFingers(40, 100, 140, 100);
        // Three quick moves, right 30 and 60 px and then left 60 px, give only two presses, each
        // with its release, so one of the three sends nothing.
        assertEquals(List.of("2:04004f0000000000", "2:0000000000000000", "2:0400500000000000", "2:0000000000000000"),
                Host.received());
    }

    @Test
    public void twoFingerTapRightClicksAndADoubleTapZooms() {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        Host.touch(pad, SECOND_UP, 100, 100, 200, 100);
        Host.touch(pad, MotionEvent.ACTION_UP, 100, 100);
        // Nothing is sent at the lift. The right click waits until the looper has idled 260 ms.
        assertTrue(Host.received().isEmpty());
        ShadowLooper.idleMainLooper(260, TimeUnit.MILLISECONDS);
        assertEquals(List.of("1:0200000000", "1:0000000000"), Host.received());
        ShadowBluetoothHidDevice.current.reports.clear();
        // A second tap soon after zooms in instead of clicking.
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        Host.touch(pad, SECOND_UP, 100, 100, 200, 100);
        Host.touch(pad, MotionEvent.ACTION_UP, 100, 100);
        // A second tap within that wait sends the combo instead, and idling 300 ms brings no right
        // click.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of("2:01002e0000000000", "2:0000000000000000"), Host.received());
    }

    @Test
    public void spreadingFingersZoomsWithControlHeld() {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        Host.touch(pad, MotionEvent.ACTION_MOVE, 100, 100, 240, 100);
        Host.touch(pad, MotionEvent.ACTION_MOVE, 100, 100, 280, 100);
        Host.touch(pad, SECOND_UP, 100, 100, 280, 100);
        // Two spreads, to 140 and then to 180 px apart, give one mouse report between the press
        // and the release of the held key, which comes when the second finger lifts.
        assertEquals(List.of("2:0100000000000000", "1:0000000200", "2:0000000000000000"), Host.received());
    }

    @Test
    public void pinchWinsOverRotateAndRotateAloneTurns() {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        // Spread by 43 px and turned by 25 degrees at once.
        Host.touch(pad, MotionEvent.ACTION_MOVE, 100, 100, 230, 160);
        assertEquals(GestureState.PINCH, pad.gestureState);
        // Only the first finger lifts here; the pinch's reports are then cleared.
        Host.touch(pad, MotionEvent.ACTION_UP, 100, 100);
        ShadowBluetoothHidDevice.current.reports.clear();
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        // At (195, 130) the spacing is about 99.6 px but the turn is about 17.5 degrees, so the
        // state is ROTATE. At (182, 157), about 99.9 px apart and 34.8 degrees round, one press
        // and its release go out.
        Host.touch(pad, MotionEvent.ACTION_MOVE, 100, 100, 195, 130);
        assertEquals(GestureState.ROTATE, pad.gestureState);
        Host.touch(pad, MotionEvent.ACTION_MOVE, 100, 100, 182, 157);
        assertEquals(List.of("2:05004f0000000000", "2:0000000000000000"), Host.received());
    }

    @Test
    public void threeFingersDragWithTheLeftButton() {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        Host.touch(pad, THIRD_DOWN, 100, 100, 200, 100, 150, 200);
        Host.touch(pad, MotionEvent.ACTION_MOVE, 120, 100, 220, 100, 170, 200);
        assertEquals(GestureState.THREE_DRAG, pad.gestureState);
        Host.touch(pad, MotionEvent.ACTION_UP, 120, 100);
        // All three fingers moved 20 px right, and the number of move reports isn't fixed, so only
        // the first, second and last are checked.
        List<String> received = Host.received();
        assertEquals("1:0100000000", received.get(0));
        assertTrue(received.get(1).startsWith("1:01"));
        assertEquals("1:0000000000", received.get(received.size() - 1));
        ShadowBluetoothHidDevice.current.reports.clear();
        // Lifted one finger at a time without moving, it is a tap: the Ctrl+C combo, no click.
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        Host.touch(pad, THIRD_DOWN, 100, 100, 200, 100, 150, 200);
        Host.touch(pad, THIRD_UP, 100, 100, 200, 100, 150, 200);
        Host.touch(pad, SECOND_UP, 100, 100, 200, 100);
        Host.touch(pad, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of(Host.key(1, 6), "2:0000000000000000"), Host.received());
    }

    @Test
    public void liftingTheFirstOfTwoFingersMovesOnFromTheOther() {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, SECOND_DOWN, 100, 100, 200, 100);
        Host.touch(pad, MotionEvent.ACTION_POINTER_UP, 100, 100, 200, 100);
        // The first finger lifts, and the one left moves from 200 to 205. A single small report
        // follows, so the pad tracks that finger and doesn't jump 105 px from where the first one
        // was.
        Host.touch(pad, MotionEvent.ACTION_MOVE, 205, 100);
        assertEquals(List.of("1:0015000000"), Host.received());
    }

    @Test
    public void aFastMoveFlingsOnThenStops() throws InterruptedException {
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(pad, MotionEvent.ACTION_MOVE, 120, 100);
        Host.touch(pad, MotionEvent.ACTION_UP, 120, 100);
        ShadowBluetoothHidDevice.current.reports.clear();
        // Past the 8 ms between move reports.
        Thread.sleep(10);
        // 16 ms of looper time runs a fling step after the lift. Its report starts with 00 and has
        // an X byte of 7f, the largest positive signed byte.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertTrue(Host.received().get(0).startsWith("1:007f00"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second later the fling has stopped by itself and cleared its runnable.
        assertNull(pad.flingRunnable);
    }

    @Test
    public void movingWhileNotConnectedAsksToConnect() {
        HidController.INSTANCE.disconnectAll();
        ShadowLooper.idleMainLooper();
        Host.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // A 30 px move with no connection shows the connect prompt and doesn't reconnect.
        Host.touch(pad, MotionEvent.ACTION_MOVE, 130, 100);
        assertEquals("还没连上电脑 —— 点右上角「连接蓝牙」选电脑", Host.toast());
        assertFalse(HidController.INSTANCE.isConnected());
    }
}
