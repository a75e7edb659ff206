// Stand-in for the phone's Bluetooth HID device service and for the computer at its other end,
// which Robolectric does not have: a Robolectric shadow of android.bluetooth.BluetoothHidDevice.
package hidhost;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidDeviceAppQosSettings;
import android.bluetooth.BluetoothHidDeviceAppSdpSettings;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BluetoothHidDevice.class)
public class ShadowBluetoothHidDevice {
    /** The service that an app registered with last: the one the computer talks to. */
    public static ShadowBluetoothHidDevice current;

    /** One input report as the computer received it. */
    public static final class Report {
        public final BluetoothDevice device;
        public final int id;
        public final byte[] data;

        Report(BluetoothDevice device, int id, byte[] data) {
            this.device = device;
            this.id = id;
            this.data = data;
        }
    }

    public final List<Report> reports = new ArrayList<>();
    private final List<BluetoothDevice> connected = new ArrayList<>();
    private Executor executor;
    private BluetoothHidDevice.Callback callback;

    @Implementation
    protected boolean registerApp(BluetoothHidDeviceAppSdpSettings sdp, BluetoothHidDeviceAppQosSettings inQos,
            BluetoothHidDeviceAppQosSettings outQos, Executor executor, BluetoothHidDevice.Callback callback) {
        this.executor = executor;
        this.callback = callback;
        current = this;
        // The platform passes the sdp and QoS settings on to the Bluetooth service, but they are
        // ignored here, and registration always succeeds at once.
        executor.execute(() -> callback.onAppStatusChanged(null, true));
        return true;
    }

    /** The computer accepts a bonded device once the app is registered. */
    @Implementation
    protected boolean connect(BluetoothDevice device) {
        if (callback == null || device.getBondState() != BluetoothDevice.BOND_BONDED) return false;
        if (!connected.contains(device)) connected.add(device);
        BluetoothHidDevice.Callback registered = callback;
        executor.execute(() -> registered.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTED));
        return true;
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        if (callback == null || !connected.remove(device)) return false;
        BluetoothHidDevice.Callback registered = callback;
        executor.execute(() -> registered.onConnectionStateChanged(device, BluetoothProfile.STATE_DISCONNECTED));
        return true;
    }

    @Implementation
    protected boolean sendReport(BluetoothDevice device, int id, byte[] data) {
        if (!connected.contains(device)) return false;
        reports.add(new Report(device, id, data.clone()));
        return true;
    }

    @Implementation
    protected List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<>(connected);
    }

    @Implementation
    protected int getConnectionState(BluetoothDevice device) {
        return connected.contains(device) ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }
}
