package app.control;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;

import A0.e_2;
import R0.f_2;
import S0.o_2;
import W0.a_2;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

import java.util.ArrayList;

/**
 * Runs one main-screen action chosen by actionId. Ids 0 to 6 cast activity to MainActivity, so
 * those ids need a MainActivity. Every id except the default returns f_2.c.
 */
public final class MainActionSwitch implements a_2 {
    public final int actionId;
    public final a.j_2 activity;

    public MainActionSwitch(g.i activity, int i) {
        this.actionId = i;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        String title = null;
        a.j_2 activity = this.activity;
        switch (this.actionId) {
            case 0:
                int noFlags = MainActivity.NO_FLAGS;
                ((MainActivity) activity).showPairedDevices();
                return f_2.c;
            case 1:
                int noFlags2 = MainActivity.NO_FLAGS;
                ((MainActivity) activity).startDeviceSearch();
                return f_2.c;
            case 2:
                int noFlags3 = MainActivity.NO_FLAGS;
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.getClass();
                // From API 31 the advertise permission is checked at runtime. On older releases
                // o_2.a is iterated instead.
                Iterable iterable = Build.VERSION.SDK_INT >= 31 ? e_2.V("android.permission.BLUETOOTH_ADVERTISE") : o_2.a;
                ArrayList arrayList = new ArrayList();
                for (Object obj : iterable) {
                    Object obj2 = obj;
                    // Any check result other than 0 counts as missing, so that permission is added
                    // to the request list.
                    if (e_2.k(mainActivity, (String) obj) != 0) {
                        arrayList.add(obj2);
                    }
                }
                // Discoverability is requested only when no permission is missing. Otherwise the
                // missing names go to permissionLauncher, and requestDiscoverable is not called
                // from here.
                if (arrayList.isEmpty()) {
                    mainActivity.requestDiscoverable();
                } else {
                    Object[] array = arrayList.toArray(new String[0]);
                    mainActivity.permissionLauncher.b0(array);
                }
                return f_2.c;
            case 3:
                int noFlags4 = MainActivity.NO_FLAGS;
                MainActivity mainActivity2 = (MainActivity) activity;
                mainActivity2.getClass();
                HidController hidController = HidController.INSTANCE;
                // Flips the flag and stores it as "preferred_only" in "settings", so the choice is
                // kept across restarts.
                boolean preferOnlyPreferred = hidController.getPreferOnlyPreferred() ^ true;
                hidController.setPreferOnlyPreferred(preferOnlyPreferred);
                mainActivity2.getSharedPreferences("settings", 0).edit().putBoolean("preferred_only", preferOnlyPreferred).apply();
                String labelOfAddress = hidController.labelOfAddress(hidController.getPreferredAddress());
                // If the lock is on but the preferred address has no label, the user is told to
                // pick a computer first. The flag still stays on.
                if (preferOnlyPreferred && labelOfAddress == null) {
                    mainActivity2.showToast("还没有指定电脑：请先在「已配对的设备」里选一台，选完即会锁定");
                } else {
                    if (preferOnlyPreferred) {
                        mainActivity2.showToast("自动连接：只连「" + labelOfAddress + "」");
                    } else {
                        mainActivity2.showToast("自动连接：在已配对设备里按优先级自动选择");
                    }
                }
                // The retry runs after the flag change so the new rule takes effect. The status is
                // then read back and shown, with a null title when there is no current host.
                hidController.retryConnectNow();
                HidController.Status status = hidController.getStatus();
                BluetoothDevice currentHost = hidController.currentHost();
                if (currentHost != null) {
                    title = hidController.deviceLabel(currentHost);
                }
                mainActivity2.updateStatus(status, title);
                return f_2.c;
            case 4:
                int noFlags5 = MainActivity.NO_FLAGS;
                MainActivity mainActivity3 = (MainActivity) activity;
                mainActivity3.getClass();
                // Any Throwable from launching the settings screen becomes a toast instead of a
                // crash.
                try {
                    mainActivity3.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                } catch (Throwable th) {
                    mainActivity3.showToast("无法打开蓝牙设置");
                }
                return f_2.c;
            case 5:
                int noFlags6 = MainActivity.NO_FLAGS;
                ((MainActivity) activity).stopScan();
                return f_2.c;
            case 6:
                int noFlags7 = MainActivity.NO_FLAGS;
                ((MainActivity) activity).showToast("还没连上电脑 —— 点右上角「连接蓝牙」选电脑");
                return f_2.c;
            // Any other id reports the activity as fully drawn and returns null.
            default:
                activity.reportFullyDrawn();
                return null;
        }
    }
}
