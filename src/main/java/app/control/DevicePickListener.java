/*
 * Handles a tap in a device list dialog. The tapped index selects the device from devices, which
 * must be in the same order as the dialog's items. Tapping the device already under control only
 * shows a toast; any other device is saved as preferred and a connection is started.
 */
package app.control;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import kotlin.text.StringsKt;

import com.milarix.phonemouse.MainActivity;

import java.util.List;

public final class DevicePickListener implements DialogInterface.OnClickListener {
    public final String currentAddress;
    public final MainActivity activity;
    public final List devices;

    public DevicePickListener(List devices, String currentAddress, MainActivity activity) {
        this.devices = devices;
        this.currentAddress = currentAddress;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) this.devices.get(i);
        String str = this.currentAddress;
        MainActivity mainActivity = this.activity;
        // Addresses are compared ignoring case. A null currentAddress means nothing is being
        // controlled, so every pick connects.
        if (str == null || !StringsKt.equals(bluetoothDevice.getAddress(), str, true)) {
            mainActivity.savePreferredDevice(bluetoothDevice, true);
            mainActivity.connectToDevice(bluetoothDevice, 0);
        } else {
            mainActivity.showToast("这台就是当前控制的电脑");
        }
    }
}
