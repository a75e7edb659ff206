package com.milarix.phonemouse;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import hidhost.ShadowBluetoothHidDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

/** The host's part: Bluetooth on, the permissions a user grants, bonded computers, the app launched. */
final class Host {
    static final int COMPUTER = 0x10C;
    static final int PHONE = 0x20C;

    private Host() {}

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static BluetoothDevice device(String address, String name, int deviceClass, int bondState) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(bondState);
        shadow.setBluetoothClass(Shadow.newInstance(BluetoothClass.class, new Class[] {int.class}, new Object[] {deviceClass}));
        return device;
    }

    static MainActivity launch(BluetoothDevice... bonded) {
        shadowOf(adapter()).setEnabled(true);
        shadowOf(adapter()).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Each report the computer received, as its id and hex bytes, e.g. "1:0100000000". */
    static List<String> received() {
        List<String> out = new ArrayList<>();
        for (ShadowBluetoothHidDevice.Report report : ShadowBluetoothHidDevice.current.reports) {
            StringBuilder hex = new StringBuilder(report.id + ":");
            for (byte b : report.data) hex.append(String.format("%02x", b));
            out.add(hex.toString());
        }
        return out;
    }
}
