/*
 * Keeps one process-wide HID registration. start checks the adapter and permission and asks for
 * the HID device profile proxy; serviceListener then registers the app with the SDP record built
 * from DESCRIPTOR, and callback turns registration and connection events into Status changes sent
 * to the single listener. The host field picks which connected computer gets reports, and every
 * send goes only to it. Mouse methods share the held-button mask, keyboard methods send eight-byte
 * reports, and discovery keeps one receiver on the application context until cancelDiscovery.
 */
package com.milarix.phonemouse.hid;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidDeviceAppSdpSettings;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.math.MathUtils;

import app.control.LazyValueFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The phone's side of the Bluetooth HID link: registers a mouse and keyboard with the system's HID
 * device service, keeps track of the connected computers and sends the current one its reports.
 */
public final class HidController {

    /** Only instance; like HidKeycodes, callers reach it through INSTANCE. */
    public static final HidController INSTANCE = new HidController();

    /**
     * MainActivity looks these up by ordinal in HidStatusMaps, so the order of the constants is
     * part of that lookup.
     */
    public enum Status { CHECKING, NO_BLUETOOTH, BLUETOOTH_OFF, NO_PERMISSION, UNSUPPORTED, IDLE, REGISTERING, READY, CONNECTED }

    /**
     * Also looked up by ordinal in HidStatusMaps, so the order of the constants matters.
     */
    public enum ConnectResult { SENT, NOT_BONDED, NOT_READY, REJECTED }

    /** Told every status change, with the current host's label while one is connected. */
    public interface Listener {
        void onStatusChanged(Status status, String hostLabel);
    }

    /**
     * These ids must match the report numbers declared in DESCRIPTOR, since sendReport labels each
     * report with them.
     */
    private static final int MOUSE_REPORT = 1;
    private static final int KEYBOARD_REPORT = 2;

    /** The report descriptor, two hex digits a byte. */
    private static final String DESCRIPTOR =
            // Report 1, mouse: three buttons and five bits of padding, then x, y and wheel
            // (-127..127 each) and the consumer page's AC Pan for horizontal scrolling.
            "05010902A10185010901A100050919012903150025019503750181029501750581030501"
            + "0930093109381581257F750895038106050C0A380295018106C0C0"
            // Report 2, boot-style keyboard: a modifier byte, a reserved byte and six key codes.
            + "05010906A1018502050719E029E715002501750195088102950175088101"
            + "95067508150025650507190029658100C0";

    /**
     * The SDP record (LazyValueFactory 1) and the executor of the HID callbacks (LazyValueFactory 2).
     */
    private static final Lazy sdpSettings = LazyKt.lazy(new LazyValueFactory(1));
    /**
     * Runs the HID callbacks on the main looper, so they touch state on the same thread as the UI
     * calls.
     */
    private static final Lazy callbackExecutor = LazyKt.lazy(new LazyValueFactory(2));

    /**
     * The application context, so the profile proxy and the discovery receiver do not hold an
     * activity.
     */
    private Context context;
    private Listener listener;
    private BluetoothAdapter adapter;
    private BluetoothHidDevice hid;
    private Status status = Status.CHECKING;
    /**
     * The computer that gets every report; null while none is connected.
     */
    private BluetoothDevice host;
    private String preferredAddress;
    private boolean preferOnlyPreferred;
    /**
     * Held mouse buttons, sent as the first byte of every mouse report, so movement drags while a
     * button is held.
     */
    private int buttons;
    private BroadcastReceiver discoveryReceiver;

    private HidController() {}

    public static Object createSdpSettings() {
        // Two hex characters make one byte, so the length is half the string's; for example, "05"
        // becomes 0x05.
        byte[] descriptor = new byte[DESCRIPTOR.length() / 2];
        for (int i = 0; i < descriptor.length; i++) {
            descriptor[i] = (byte) Integer.parseInt(DESCRIPTOR.substring(2 * i, 2 * i + 2), 16);
        }
        // SUBCLASS1_COMBO announces a combined device, since the descriptor carries both the mouse
        // and the keyboard.
        return new BluetoothHidDeviceAppSdpSettings("Phone Mouse", "Mouse and keyboard", "milarix",
                BluetoothHidDevice.SUBCLASS1_COMBO, descriptor);
    }

    public static Object createCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        // Wraps Handler.post, so each callback runs later on the main thread.
        return (Executor) main::post;
    }

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            hid = (BluetoothHidDevice) proxy;
            // The app is registered with the lazily built SDP record and no QoS settings; success
            // is confirmed later through onAppStatusChanged.
            if (!hid.registerApp((BluetoothHidDeviceAppSdpSettings) sdpSettings.getValue(), null, null,
                    (Executor) callbackExecutor.getValue(), callback)) {
                setStatus(Status.UNSUPPORTED);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Losing the service drops the proxy and the host, so isConnected is false until a new
            // start.
            hid = null;
            host = null;
            setStatus(Status.IDLE);
        }
    };

    private final BluetoothHidDevice.Callback callback = new BluetoothHidDevice.Callback() {
        @Override
        public void onAppStatusChanged(BluetoothDevice pluggedDevice, boolean registered) {
            // On a successful registration the status becomes READY and auto-connect is tried at
            // once.
            setStatus(registered ? Status.READY : Status.IDLE);
            if (registered) {
                retryConnectNow();
            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                // The newest connection is the one that gets the input.
                host = device;
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                // When the current host drops, input moves to the first device still connected, or
                // to none; dropping another device keeps the host.
                List<BluetoothDevice> others = connectedDevices();
                if (device.equals(host)) host = others.isEmpty() ? null : others.get(0);
            } else {
                // Connecting and disconnecting states change nothing and are not reported.
                return;
            }
            setStatus(host != null ? Status.CONNECTED : Status.READY);
        }
    };

    /**
     * Checks Bluetooth and the connect permission, then registers the HID app. A second start on
     * the same adapter keeps the registration and only tells the new listener the status.
     */
    public void start(Context context, Listener listener) {
        // The application context is kept, because this singleton outlives the activity that calls
        // start.
        this.context = context.getApplicationContext();
        this.listener = listener;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            setStatus(Status.NO_BLUETOOTH);
        } else if (!adapter.isEnabled()) {
            setStatus(Status.BLUETOOTH_OFF);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            setStatus(Status.NO_PERMISSION);
        } else if (hid != null && adapter == this.adapter) {
            setStatus(status);
        } else {
            // A fresh registration clears the proxy, the host and the held buttons before asking
            // for the proxy again.
            this.adapter = adapter;
            hid = null;
            host = null;
            buttons = 0;
            setStatus(Status.REGISTERING);
            // When the proxy request fails at once, serviceListener is never called, so
            // UNSUPPORTED is final.
            if (!adapter.getProfileProxy(this.context, serviceListener, BluetoothProfile.HID_DEVICE)) {
                setStatus(Status.UNSUPPORTED);
            }
        }
    }

    private void setStatus(Status status) {
        this.status = status;
        if (listener != null) {
            // The host label is sent only while a host is set, otherwise null.
            listener.onStatusChanged(status, host != null ? deviceLabel(host) : null);
        }
    }

    public Status getStatus() {
        return status;
    }

    public boolean isConnected() {
        return hid != null && host != null;
    }

    public BluetoothDevice currentHost() {
        return host;
    }

    public String currentHostAddress() {
        return host != null ? host.getAddress() : null;
    }

    public List<BluetoothDevice> connectedDevices() {
        // Returns a new empty list when there is no proxy, so callers can iterate without a null
        // check.
        return hid != null ? hid.getConnectedDevices() : new ArrayList<>();
    }

    public List<BluetoothDevice> bondedDevices() {
        // Copies the bonded set into a list; the list is empty until start has found an adapter.
        return adapter != null ? new ArrayList<>(adapter.getBondedDevices()) : new ArrayList<>();
    }

    public ConnectResult connect(BluetoothDevice device) {
        // Bonding is checked first, so an unbonded device gives NOT_BONDED even while the service
        // is not ready.
        if (!isBonded(device)) return ConnectResult.NOT_BONDED;
        // Only READY and CONNECTED accept a connect, so a new computer can join while another is
        // already connected.
        if (hid == null || (status != Status.READY && status != Status.CONNECTED)) return ConnectResult.NOT_READY;
        return hid.connect(device) ? ConnectResult.SENT : ConnectResult.REJECTED;
    }

    /** Makes an already connected device the one that gets the input; false when it is not connected. */
    public boolean switchTo(BluetoothDevice device) {
        if (hid == null || hid.getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) return false;
        host = device;
        setStatus(Status.CONNECTED);
        return true;
    }

    public void disconnectAll() {
        // With no proxy the list is empty, so hid is never used while null; the host is cleared
        // later by the disconnect callbacks.
        for (BluetoothDevice device : connectedDevices()) {
            hid.disconnect(device);
        }
    }

    /**
     * Auto-connect while no host is connected: only the preferred device while the lock is on,
     * otherwise the preferred device first, then the other bonded computers.
     */
    public void retryConnectNow() {
        if (isConnected()) return;
        List<BluetoothDevice> candidates = new ArrayList<>();
        for (BluetoothDevice device : bondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(preferredAddress)) {
                // The preferred device goes to the front even when its class is not computer, and
                // it is kept while the lock is on.
                candidates.add(0, device);
            } else if (!preferOnlyPreferred && isComputer(device)) {
                candidates.add(device);
            }
        }
        for (BluetoothDevice device : candidates) {
            // Stops at the first request the system accepts; any other result moves on. For
            // example, with the lock off, the preferred laptop and computers A and B are tried in
            // that order.
            if (connect(device) == ConnectResult.SENT) return;
        }
    }

    public boolean getPreferOnlyPreferred() {
        return preferOnlyPreferred;
    }

    public void setPreferOnlyPreferred(boolean preferOnlyPreferred) {
        this.preferOnlyPreferred = preferOnlyPreferred;
    }

    public String getPreferredAddress() {
        return preferredAddress;
    }

    public void setPreferredAddress(String preferredAddress) {
        this.preferredAddress = preferredAddress;
    }

    /** The label of the bonded device with this address, or null when none has it. */
    public String labelOfAddress(String address) {
        for (BluetoothDevice device : bondedDevices()) {
            // Addresses are compared case-insensitively; a null address matches nothing.
            if (device.getAddress().equalsIgnoreCase(address)) return deviceLabel(device);
        }
        return null;
    }

    public String deviceLabel(BluetoothDevice device) {
        String name = device.getName();
        // A missing or blank name falls back to the address, so the label is never empty.
        return name == null || name.trim().isEmpty() ? device.getAddress() : name;
    }

    public String categoryLabel(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        // A device with no class counts as uncategorized and gets the last label.
        int major = bluetoothClass != null ? bluetoothClass.getMajorDeviceClass() : BluetoothClass.Device.Major.UNCATEGORIZED;
        switch (major) {
            case BluetoothClass.Device.Major.COMPUTER: return "电脑";
            case BluetoothClass.Device.Major.PHONE: return "手机";
            case BluetoothClass.Device.Major.AUDIO_VIDEO: return "音频设备";
            case BluetoothClass.Device.Major.PERIPHERAL: return "键鼠外设";
            case BluetoothClass.Device.Major.WEARABLE: return "穿戴设备";
            default: return "其他设备";
        }
    }

    public boolean isComputer(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER;
    }

    public boolean isBonded(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }

    /** Starts a scan: each device found goes to onFound, the end of the scan to onFinished. */
    public boolean startDiscovery(Function1 onFound, Function0 onFinished) {
        if (adapter == null) return false;
        // Ends any earlier scan first, so only one discovery receiver is registered at a time.
        cancelDiscovery();
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A found broadcast without a device is skipped.
                    if (device != null) onFound.invoke(device);
                } else {
                    // With this filter, every other action is ACTION_DISCOVERY_FINISHED.
                    onFinished.invoke();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(discoveryReceiver, filter);
        // When this returns false, the receiver stays registered until cancelDiscovery, which
        // MainActivity's stopScan calls.
        return adapter.startDiscovery();
    }

    public void cancelDiscovery() {
        // Without a receiver, no scan was started here, so the adapter is not asked to cancel.
        if (discoveryReceiver == null) return;
        context.unregisterReceiver(discoveryReceiver);
        discoveryReceiver = null;
        adapter.cancelDiscovery();
    }

    /** Moves by (dx, dy) with the held buttons; a report carries -127..127, so larger moves take several. */
    public static void moveRelative(int dx, int dy) {
        // Each pass sends the clamped part and keeps the rest; for example, dx 300 and dy -50 send
        // (127, -50), (127, 0) and (46, 0).
        while (dx != 0 || dy != 0) {
            int stepX = MathUtils.clamp(dx, -127, 127);
            int stepY = MathUtils.clamp(dy, -127, 127);
            INSTANCE.sendMouse(stepX, stepY, 0, 0);
            dx -= stepX;
            dy -= stepY;
        }
    }

    public void setButtons(int mask) {
        buttons = mask;
        // A report with no movement carries the new button state to the host.
        sendMouse(0, 0, 0, 0);
    }

    public void click(int mask) {
        // Presses the extra buttons, then returns to the ones held before, so a held button stays
        // down; for example, held 1 and mask 2 send 3 and then 1.
        int held = buttons;
        setButtons(held | mask);
        setButtons(held);
    }

    public void scroll(int ticks) {
        sendMouse(0, 0, ticks, 0);
    }

    public void panScroll(int ticks) {
        sendMouse(0, 0, 0, ticks);
    }

    private void sendMouse(int dx, int dy, int wheel, int pan) {
        // Each value is cast to a byte, so scroll and pan ticks must stay within -127 to 127,
        // which only moveRelative enforces for movement.
        send(MOUSE_REPORT, new byte[] {(byte) buttons, (byte) dx, (byte) dy, (byte) wheel, (byte) pan});
    }

    /** Holds the modifier bits and up to six keys until the next keyboard report. */
    public void pressKeys(int modifier, int[] keycodes) {
        // Byte 1 is the reserved byte and stays zero; keys fill bytes 2 to 7, any keys beyond six
        // are ignored, and unused slots stay zero.
        byte[] report = new byte[8];
        report[0] = (byte) modifier;
        for (int i = 0; i < keycodes.length && i < 6; i++) {
            report[2 + i] = (byte) keycodes[i];
        }
        send(KEYBOARD_REPORT, report);
    }

    public void releaseAllKeys() {
        // An all-zero keyboard report releases every key and modifier.
        send(KEYBOARD_REPORT, new byte[8]);
    }

    public void tapCombo(int modifier, int keycode) {
        // A press followed by a release, so the host sees one keystroke with the modifier held.
        pressKeys(modifier, new int[] {keycode});
        releaseAllKeys();
    }

    /** Nothing is sent while no host is connected. */
    private void send(int id, byte[] report) {
        // Without a connected host the report is dropped without notice.
        if (isConnected()) {
            hid.sendReport(host, id, report);
        }
    }
}
