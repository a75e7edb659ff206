/*
 * Sets up the fake Bluetooth host shared by the connection and input tests through Robolectric
 * shadows: the default adapter, granted permissions, bonded devices with names and classes, and
 * the launched MainActivity. It also acts as the user, clicking dialog rows and buttons and
 * sending touches with several fingers. It reads back what the computer received from the report
 * list of ShadowBluetoothHidDevice.current. Each helper that triggers posted work idles the main
 * looper before it returns, so callers can assert right away.
 */
package com.milarix.phonemouse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import hidhost.ShadowBluetoothHidDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The host's part: Bluetooth on, the permissions a user grants, bonded computers, the app launched. */
final class Host {
    /**
     * Raw BluetoothClass values passed to device(), which the tests use as a computer's class and
     * a phone's class.
     */
    static final int COMPUTER = 0x10C;
    static final int PHONE = 0x20C;
    static final String PC = "00:11:22:33:44:55";

    private Host() {}

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Sets up the adapter's device for the address through its shadow: name, bond state and class.
     */
    static BluetoothDevice device(String address, String name, int deviceClass, int bondState) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(bondState);
        // BluetoothClass has no public constructor, so Shadow.newInstance calls its int
        // constructor reflectively.
        shadow.setBluetoothClass(Shadow.newInstance(BluetoothClass.class, new Class[] {int.class}, new Object[] {deviceClass}));
        return device;
    }

    /**
     * Bluetooth is turned on and the bonded set replaced before setup runs the activity through
     * create, start and resume, which may read them.
     */
    static MainActivity launch(BluetoothDevice... bonded) {
        shadowOf(adapter()).setEnabled(true);
        shadowOf(adapter()).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The app started with the connect permission and connected to the bonded computer "Office PC". */
    static MainActivity connected() {
        grant(Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity activity = launch(device(PC, "Office PC", COMPUTER, BluetoothDevice.BOND_BONDED));
        // Reports sent while connecting are cleared, so received() lists only what the test itself
        // causes.
        ShadowBluetoothHidDevice.current.reports.clear();
        return activity;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the latest dialog's first row that contains text, as a user sees it. */
    static void pick(String text) {
        ListView list = dialog().getListView();
        // A row the user could not see fails the test instead of being clicked.
        if (!list.isShown()) throw new AssertionError("the rows are not shown");
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().contains(text)) {
                // performItemClick goes through the list's click listener, the same path as a tap.
                // The first row that matches wins, so the search text must be specific.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Clicks one of the latest dialog's buttons. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sends view a touch with one pointer for each (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        // count is xy.length / 2, so five values give two pointers, and pointer ids run from 0 to
        // count - 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action is used as given, with both down time and event time set to now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /** Each report the computer received, as its id and hex bytes, e.g. "1:0100000000". */
    static List<String> received() {
        List<String> out = new ArrayList<>();
        for (ShadowBluetoothHidDevice.Report report : ShadowBluetoothHidDevice.current.reports) {
            StringBuilder hex = new StringBuilder(report.id + ":");
            // Java's %02x prints a negative byte as unsigned, so -1 becomes ff, and every byte
            // takes exactly two digits.
            for (byte b : report.data) hex.append(String.format("%02x", b));
            out.add(hex.toString());
        }
        return out;
    }

    /** The key presses the computer received, releases left out. */
    static List<String> presses() {
        List<String> out = new ArrayList<>();
        for (String report : received()) {
            // Report id 2 is the keyboard, and the all-zero eight-byte report is a release, which
            // is skipped.
            if (report.startsWith("2:") && !report.equals("2:0000000000000000")) out.add(report);
        }
        return out;
    }

    /**
     * Builds the expected keyboard report: the modifier byte, a zero byte, the usage and five
     * empty key slots. For example key(2, 0x0b) gives "2:02000b0000000000".
     */
    static String key(int modifier, int keycode) {
        return String.format("2:%02x00%02x0000000000", modifier, keycode);
    }
}
