/*
 * Handles each Bluetooth device reported while scanning. A device is recorded once, keyed by
 * address, in the activity's discoveredDevices map. The scan dialog's message then shows the
 * running count and the newest label. The scan stops as soon as HidController classes a device as
 * a computer. The result is always Unit, so the object fits where a one-argument Kotlin function
 * is expected.
 */
package app.control;

import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

import java.util.LinkedHashMap;

public final class DeviceFoundCallback implements Function1 {
    public final MainActivity activity;

    public DeviceFoundCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) obj;
        Intrinsics.checkNotNullParameter(bluetoothDevice, "device");
        String address = bluetoothDevice.getAddress();
        if (address != null) {
            // Only addresses that are not blank are recorded.
            for (int length = address.length(); length != 0; length--) {
                // The loop walks back from the last character, and the first character that is
                // neither whitespace nor a space character proves the address is not blank. The
                // body then always returns, so it runs at most once; an all-blank address falls
                // through to the final return.
                if (!Character.isWhitespace(address.charAt(length - 1)) && !Character.isSpaceChar(address.charAt(length - 1))) {
                    MainActivity mainActivity = this.activity;
                    // A repeated address returns here, so the count and the dialog text change
                    // only for new devices.
                    if (mainActivity.discoveredDevices.containsKey(address)) {
                        return Unit.INSTANCE;
                    }
                    LinkedHashMap linkedHashMap = mainActivity.discoveredDevices;
                    linkedHashMap.put(address, bluetoothDevice);
                    // The size is read after the put, so it includes this device: the third
                    // distinct address shows 3.
                    int size = linkedHashMap.size();
                    HidController hidController = HidController.INSTANCE;
                    String deviceLabel = hidController.deviceLabel(bluetoothDevice);
                    AlertDialog scanDialog = mainActivity.scanDialog;
                    if (scanDialog != null) {
                        String str = "已发现 " + size + " 台设备…\n最近：" + deviceLabel;
                        scanDialog.setMessage(str);
                    }
                    // Only devices judged to be computers end the scan early; others let it
                    // continue.
                    if (hidController.isComputer(bluetoothDevice)) {
                        mainActivity.stopScan();
                    }
                    return Unit.INSTANCE;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
