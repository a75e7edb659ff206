/*
 * Runs the app from the command line by handing its own start() test to JUnitCore. main prints
 * each failure's trace and exits with 0 on success or 1 otherwise. start() grants the Bluetooth
 * permissions, offers one bonded computer, launches MainActivity and prints its status text and
 * hint.
 */
package com.milarix.phonemouse;

import android.Manifest;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the host here: the permissions granted, Bluetooth on with one
 * bonded computer, MainActivity launched, and its status bar printed. Run from the project root:
 * mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // Set before runClasses, so the runner starts with Robolectric's preinstrumented jars
        // turned off.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Host.grant(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        MainActivity activity = Host.launch(
                Host.device("00:11:22:33:44:55", "Office PC", Host.COMPUTER, BluetoothDevice.BOND_BONDED));
        System.out.println("Status: " + activity.binding.statusText.getText() + " (" + activity.binding.statusHint.getText() + ")");
    }
}
