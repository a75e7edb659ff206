/*
 * Drives MainActivity under Robolectric through its connection flows: launch and the permission
 * prompt, the status bar, the host picker, scanning and bonding, connect retries and the
 * auto-connect lock. Each test sets up the Bluetooth world through Host, acts through views,
 * dialogs and broadcasts, and then checks the status text, toasts, started intents and
 * HidController.INSTANCE. HidController is a single shared object, so every test reads it only
 * after its own setup. The settings preferences carry preferred_address and preferred_only between
 * the app and the checks. The main looper is idled after each action so that posted work and
 * dialog callbacks finish before the asserts run.
 */
package com.milarix.phonemouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.control.DeviceFoundCallback;
import app.control.PermissionResultHandler;

import com.milarix.phonemouse.hid.HidController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 10: starting, the status bar, and finding, pairing, connecting and dropping computers. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    private static final String CONNECT = Manifest.permission.BLUETOOTH_CONNECT;
    /**
     * A second bonded address beside Host.PC, used as the other computer to switch to or prefer.
     */
    private static final String HOME = "00:11:22:33:44:66";
    private final HidController hid = HidController.INSTANCE;

    /**
     * The main status line, whose text the tests compare with the app's Chinese strings.
     */
    private static String status(MainActivity activity) {
        return activity.binding.statusText.getText().toString();
    }

    /**
     * The preferences file where the tests expect preferred_address and preferred_only to be
     * saved.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    /**
     * Answers the latest request with the same result for every permission it asked for, as the
     * system would, then idles so the activity's follow-up runs.
     */
    private static void answer(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Delivers the intent to registered receivers and lets the work they post run before
     * returning.
     */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startAsksForThePermissionThenConnectsTheBondedComputer() {
        // On launch the activity asks only for BLUETOOTH_CONNECT and connects to nothing until the
        // answer arrives.
        MainActivity activity = Host.launch(Host.device(Host.PC, "Office PC", Host.COMPUTER, BluetoothDevice.BOND_BONDED));
        assertArrayEquals(new String[] {CONNECT}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission is granted in the shadow as well as answered, so later permission checks
        // agree with the granted result.
        Host.grant(CONNECT);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("已连接：Office PC", status(activity));
        assertEquals(Host.PC, hid.currentHostAddress());
    }

    @Test
    public void deniedPermissionShowsItAndTheConnectButtonOpensTheAppSettings() {
        MainActivity activity = Host.launch();
        // If the request is denied, the status names the missing permission and the connect button
        // turns into a way to the app's details settings.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("缺少「附近的设备」权限", status(activity));
        activity.binding.btnConnect.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void statusBarShowsEachStatusItsOwnWay() {
        MainActivity activity = Host.connected();
        Set<String> shown = new HashSet<>();
        Set<Integer> dots = new HashSet<>();
        // Each Status value is shown in turn, and its text and hint are collected together with
        // the dot's color.
        for (HidController.Status status : HidController.Status.values()) {
            activity.updateStatus(status, "Office PC");
            shown.add(status(activity) + activity.binding.statusHint.getText());
            dots.add(((ColorDrawable) activity.binding.statusDot.getBackground()).getColor());
        }
        // The result is nine distinct text and hint pairs but only four dot colors, so several
        // statuses share a color. The last value of Status leaves the ok color showing.
        assertEquals(9, shown.size());
        assertEquals(4, dots.size());
        assertEquals(ContextCompat.getColor(activity, R.color.status_ok),
                ((ColorDrawable) activity.binding.statusDot.getBackground()).getColor());
    }

    @Test
    public void connectButtonSwitchesBetweenConnectedComputers() {
        MainActivity activity = Host.connected();
        BluetoothDevice home = Host.device(HOME, "Home PC", Host.COMPUTER, BluetoothDevice.BOND_BONDED);
        // With Home PC connected first and then Office PC, both stay connected, so the connect
        // button offers a choice of two rows instead of connecting.
        hid.connect(home);
        hid.connect(Host.adapter().getRemoteDevice(Host.PC));
        ShadowLooper.idleMainLooper();
        activity.binding.btnConnect.performClick();
        assertEquals(2, Host.dialog().getListView().getCount());
        Host.pick("Home PC");
        assertEquals("已连接：Home PC", status(activity));
        // Switching also saves the chosen computer as the preferred one.
        assertEquals(HOME, settings().getString("preferred_address", null));
    }

    @Test
    public void hostPickerConnectsTheChosenComputerAndOpensBluetoothSettings() {
        // Saving Office PC as preferred before launch makes start-up connect it, which leaves Home
        // PC as the other row to pick.
        settings().edit().putString("preferred_address", Host.PC).commit();
        Host.grant(CONNECT);
        MainActivity activity = Host.launch(Host.device(Host.PC, "Office PC", Host.COMPUTER, BluetoothDevice.BOND_BONDED),
                Host.device(HOME, "Home PC", Host.COMPUTER, BluetoothDevice.BOND_BONDED));
        activity.binding.statusBar.performClick();
        Host.pick("Home PC");
        assertEquals("已连接：Home PC", status(activity));
        activity.binding.statusBar.performClick();
        // The same picker also holds a row that opens the system Bluetooth settings.
        Host.pick("打开系统蓝牙设置");
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pairedListConnectsAndRemembersThePick() {
        Host.grant(CONNECT);
        // With no preferred address, a bonded device of phone class is not connected on launch, so
        // it has to be picked from the full paired list.
        MainActivity activity = Host.launch(Host.device(HOME, "Tablet", Host.PHONE, BluetoothDevice.BOND_BONDED));
        assertFalse(hid.isConnected());
        activity.binding.statusBar.performClick();
        Host.pick("查看全部已配对设备");
        Host.pick("Tablet");
        assertEquals("已连接：Tablet", status(activity));
        assertEquals(HOME, settings().getString("preferred_address", null));
        // Picking the current one again only says so.
        activity.showPairedDevices();
        Host.pick("Tablet");
        assertEquals("这台就是当前控制的电脑", Host.toast());
    }

    @Test
    public void pairedListWithoutThePermissionLeadsToTheAppSettings() {
        MainActivity activity = Host.launch();
        // Without BLUETOOTH_CONNECT, the paired list opens a dialog whose positive button leads to
        // the app's details settings.
        activity.showPairedDevices();
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFindsAComputerPairsItAndConnects() {
        // Scanning needs both permissions. The picker row opens a prompt whose positive button
        // starts discovery.
        Host.grant(CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        MainActivity activity = Host.launch();
        activity.binding.statusBar.performClick();
        Host.pick("搜索并配对新的电脑");
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.adapter().isDiscovering());
        BluetoothDevice phone = Host.device("00:11:22:33:44:88", "Phone", Host.PHONE, BluetoothDevice.BOND_NONE);
        BluetoothDevice pc = Host.device("00:11:22:33:44:99", "New PC", Host.COMPUTER, BluetoothDevice.BOND_NONE);
        // The phone is found first but neither stops the scan nor shows up in the results.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
        // The computer ends the scan; the results list only it.
        assertFalse(Host.adapter().isDiscovering());
        assertEquals(1, Host.dialog().getListView().getCount());
        // setCreatedBond(true) makes createBond report success, so picking starts bonding and the
        // activity keeps the device as pendingBondDevice.
        shadowOf(pc).setCreatedBond(true);
        Host.pick("New PC");
        assertSame(pc, activity.pendingBondDevice);
        shadowOf(pc).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded broadcast completes pairing. The connection follows after a delay, which the
        // 600 ms idle covers.
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, pc)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("已连接：New PC", status(activity));
    }

    @Test
    public void scanRecordsEachAddressOnceAndSkipsBlankOnes() {
        Host.grant(Manifest.permission.BLUETOOTH_SCAN);
        MainActivity activity = Host.connected();
        activity.startScan();
        // The activity's found handler is called directly instead of through a broadcast.
        DeviceFoundCallback found = new DeviceFoundCallback(activity);
        BluetoothDevice phone = Host.device("00:11:22:33:44:88", "Phone", Host.PHONE, BluetoothDevice.BOND_NONE);
        BluetoothDevice blank = ShadowBluetoothDevice.newInstance("00:11:22:33:44:AA");
        // Overwriting the shadow's address field with whitespace gives a device with a blank
        // address, which must not be recorded.
        ReflectionHelpers.setField(blank, "mAddress", " \t");
        found.invoke(phone);
        found.invoke(Host.device("00:11:22:33:44:89", "Watch", 0x704, BluetoothDevice.BOND_NONE));
        // Traced: Phone gives 1, Watch gives 2, the second Phone is a duplicate and the blank one
        // is skipped. That leaves 2, and Watch stays the latest name because a duplicate does not
        // replace it.
        found.invoke(phone);
        found.invoke(blank);
        assertEquals(2, activity.discoveredDevices.size());
        TextView message = activity.scanDialog.findViewById(android.R.id.message);
        assertEquals("已发现 2 台设备…\n最近：Watch", message.getText().toString());
    }

    @Test
    public void connectRetriesUntilTheHidServiceIsReady() {
        Host.grant(CONNECT);
        shadowOf(Host.adapter()).setEnabled(true);
        BluetoothDevice tablet = Host.device(HOME, "Tablet", Host.PHONE, BluetoothDevice.BOND_BONDED);
        // Created but not yet idled: the HID app's registration is still on its way.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Attempt 0 fails while registration is still pending. The 800 ms idle lets registration
        // finish and a later attempt connect.
        activity.connectToDevice(tablet, 0);
        assertFalse(hid.isConnected());
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertSame(tablet, hid.currentHost());
    }

    @Test
    public void connectGivesUpAfterItsLastAttempt() {
        Host.grant(CONNECT);
        // Bluetooth off: the HID service never becomes ready.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.connectToDevice(Host.device(Host.PC, "Office PC", Host.COMPUTER, BluetoothDevice.BOND_BONDED), 0);
        // No toast at 3 s but one by 4 s, so the retries go on past 3 s before the last attempt
        // gives up and reports it.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(Host.toast());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("蓝牙键鼠服务还没就绪，请稍后再试", Host.toast());
    }

    @Test
    public void discoverableAsksForTheAdvertisePermissionFirst() {
        MainActivity activity = Host.connected();
        activity.binding.statusBar.performClick();
        // Making the phone discoverable first asks for BLUETOOTH_ADVERTISE, and a granted answer
        // then starts the system's discoverable request.
        Host.pick("让本机可被发现");
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_ADVERTISE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionResultsGoAheadOnlyWhenAllAreGranted() {
        MainActivity activity = Host.connected();
        // Request code 1 is the discoverable flow. A single false in the map is enough to refuse,
        // even when CONNECT is granted.
        new PermissionResultHandler(activity, 1).onActivityResult(Map.of(CONNECT, true, Manifest.permission.BLUETOOTH_ADVERTISE, false));
        assertEquals("没有「附近的设备」权限就无法让本机可见，可在系统蓝牙设置里手动开启", Host.toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty map has no false entry, so it counts as all granted and goes ahead.
        new PermissionResultHandler(activity, 1).onActivityResult(Collections.emptyMap());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivity().getAction());
        // Code 2 is the scan flow, and refusing it leaves the activity idle.
        new PermissionResultHandler(activity, 2).onActivityResult(Map.of(Manifest.permission.BLUETOOTH_SCAN, false));
        assertTrue(activity.idle);
        // Code 0 is the connect flow at start-up. Refusing it shows the missing permission in the
        // status bar.
        new PermissionResultHandler(activity, 0).onActivityResult(Map.of(CONNECT, false));
        assertEquals("缺少「附近的设备」权限", status(activity));
    }

    @Test
    public void preferredOnlyLockIsSavedAndKeepsOtherComputersOff() {
        MainActivity activity = Host.connected();
        activity.binding.statusBar.performClick();
        // The auto-connect row turns on preferred_only. With no preferred address saved, the toast
        // asks for one to be picked.
        Host.pick("自动连接");
        assertTrue(settings().getBoolean("preferred_only", false));
        assertEquals("还没有指定电脑：请先在「已配对的设备」里选一台，选完即会锁定", Host.toast());
        hid.disconnectAll();
        ShadowLooper.idleMainLooper();
        // Under the lock with no preferred address, a retry after dropping everything connects
        // nothing, even though Office PC is still bonded.
        hid.retryConnectNow();
        ShadowLooper.idleMainLooper();
        assertFalse(hid.isConnected());
    }

    @Test
    public void autoConnectTakesThePreferredDeviceFirstAndOnlyItUnderTheLock() {
        // HOME is saved as preferred and locked before launch, so start-up picks Tablet over the
        // Office PC computer.
        settings().edit().putString("preferred_address", HOME).putBoolean("preferred_only", true).commit();
        Host.grant(CONNECT);
        Host.launch(Host.device(Host.PC, "Office PC", Host.COMPUTER, BluetoothDevice.BOND_BONDED),
                Host.device(HOME, "Tablet", Host.PHONE, BluetoothDevice.BOND_BONDED));
        assertEquals(HOME, hid.currentHostAddress());
        hid.disconnectAll();
        ShadowLooper.idleMainLooper();
        // Clearing the address while the lock stays on leaves no device that may connect.
        hid.setPreferredAddress(null);
        hid.retryConnectNow();
        ShadowLooper.idleMainLooper();
        assertFalse(hid.isConnected());
        // Lifting the lock lets the retry fall back to the bonded computer.
        hid.setPreferOnlyPreferred(false);
        hid.retryConnectNow();
        ShadowLooper.idleMainLooper();
        assertEquals(Host.PC, hid.currentHostAddress());
    }

    @Test
    public void disconnectAllFromTheHostPicker() {
        MainActivity activity = Host.connected();
        activity.binding.statusBar.performClick();
        // The picker's negative button drops every connection and puts the status back to waiting.
        Host.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("等待电脑连接", status(activity));
        assertTrue(hid.connectedDevices().isEmpty());
        assertEquals("已断开全部设备，请重新选择要控制的那台", Host.toast());
    }
}
