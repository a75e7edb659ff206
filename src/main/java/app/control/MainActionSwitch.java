/*
 * Bundles main-screen actions into one no-argument function object whose fixed id picks what
 * invoke runs. Most ids just call one MainActivity method. Id 2 makes the device discoverable once
 * the advertise permission is granted, and asks for it first if not. Id 3 flips the preferred-only
 * auto-connect setting in HidController, stores it in preferences, reports the new mode, retries
 * connecting and refreshes the status display.
 */
package app.control;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

import java.util.ArrayList;

/**
 * Runs one main-screen action chosen by actionId. Ids 0 to 6 cast activity to MainActivity, so
 * those ids need a MainActivity. Every id except the default returns Unit.INSTANCE.
 */
public final class MainActionSwitch implements Function0 {
    public final int actionId;
    public final ComponentActivity activity;

    public MainActionSwitch(AppCompatActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Stays null unless a host is currently connected, so updateStatus receives null when
        // there is none.
        String title = null;
        ComponentActivity activity = this.activity;
        switch (this.actionId) {
            case 0:
                ((MainActivity) activity).showPairedDevices();
                return Unit.INSTANCE;
            case 1:
                ((MainActivity) activity).startDeviceSearch();
                return Unit.INSTANCE;
            case 2:
                MainActivity mainActivity = (MainActivity) activity;
                // From API 31 the advertise permission is checked at runtime. On older releases
                // an empty list is iterated instead.
                Iterable iterable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? CollectionsKt.listOf(Manifest.permission.BLUETOOTH_ADVERTISE) : CollectionsKt.emptyList();
                // Collects only the permissions not yet granted.
                ArrayList arrayList = new ArrayList();
                for (Object obj : iterable) {
                    if (ContextCompat.checkSelfPermission(mainActivity, (String) obj) != PackageManager.PERMISSION_GRANTED) {
                        arrayList.add(obj);
                    }
                }
                // Always empty below API 31, so discoverability is requested directly there.
                if (arrayList.isEmpty()) {
                    mainActivity.requestDiscoverable();
                } else {
                    Object[] array = arrayList.toArray(new String[0]);
                    // Asks for the missing permission rather than requesting discoverability now.
                    mainActivity.permissionLauncher.launch((String[]) array);
                }
                return Unit.INSTANCE;
            case 3:
                MainActivity mainActivity2 = (MainActivity) activity;
                HidController hidController = HidController.INSTANCE;
                // Reads the current setting and negates it, so each run of this id toggles it.
                boolean preferOnlyPreferred = !hidController.getPreferOnlyPreferred();
                hidController.setPreferOnlyPreferred(preferOnlyPreferred);
                // Saved under "preferred_only" in the "settings" file; apply writes in the
                // background.
                mainActivity2.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("preferred_only", preferOnlyPreferred).apply();
                String labelOfAddress = hidController.labelOfAddress(hidController.getPreferredAddress());
                // Turning the mode on with no labelled preferred address still keeps it on; the
                // toast only tells the user to pick a computer.
                if (preferOnlyPreferred && labelOfAddress == null) {
                    mainActivity2.showToast("还没有指定电脑：请先在「已配对的设备」里选一台，选完即会锁定");
                } else {
                    if (preferOnlyPreferred) {
                        mainActivity2.showToast("自动连接：只连「" + labelOfAddress + "」");
                    } else {
                        mainActivity2.showToast("自动连接：在已配对设备里按优先级自动选择");
                    }
                }
                // Retries at once so the new rule takes effect without waiting; status is read
                // afterwards to reflect the retry.
                hidController.retryConnectNow();
                HidController.Status status = hidController.getStatus();
                BluetoothDevice currentHost = hidController.currentHost();
                if (currentHost != null) {
                    title = hidController.deviceLabel(currentHost);
                }
                mainActivity2.updateStatus(status, title);
                return Unit.INSTANCE;
            case 4:
                MainActivity mainActivity3 = (MainActivity) activity;
                // If no activity can handle the Bluetooth settings intent, the exception is caught
                // and a toast is shown instead of crashing.
                try {
                    mainActivity3.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                } catch (Throwable th) {
                    mainActivity3.showToast("无法打开蓝牙设置");
                }
                return Unit.INSTANCE;
            case 5:
                ((MainActivity) activity).stopScan();
                return Unit.INSTANCE;
            case 6:
                ((MainActivity) activity).showToast("还没连上电脑 —— 点右上角「连接蓝牙」选电脑");
                return Unit.INSTANCE;
            default:
                // Uses only ComponentActivity, so this id works for any activity passed in.
                activity.reportFullyDrawn();
                return null;
        }
    }
}
