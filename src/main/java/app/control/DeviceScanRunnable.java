/*
 * Runs one of two steps of a device search against the activity. Mode 0 stops the scan. Any other
 * mode presents what was found: a help dialog when nothing turned up, otherwise a list dialog.
 * That list shows only devices recognised as computers when there are any, and falls back to every
 * discovered device when none are. Each row gives the device label, its category and whether
 * tapping will connect or pair, based on the bond state.
 */
package app.control;

import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.AlertDialog;

import kotlin.collections.CollectionsKt;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeviceScanRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public DeviceScanRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                mainActivity.stopScan();
                return;
            default:
                // The map's values are copied into a list in discovery order, so the dialog's list
                // stays fixed even if the map changes later.
                List<BluetoothDevice> devices = CollectionsKt.toList(mainActivity.discoveredDevices.values());
                if (devices.isEmpty()) {
                    mainActivity.showInfoDialog("没搜到任何设备", "手机搜不到电脑，十有八九是电脑没开「可被发现」。请检查：\n\n① 电脑蓝牙已打开\n② 电脑上「蓝牙和其他设备 → 更多蓝牙选项」里，勾选「允许蓝牙设备查找这台电脑」\n③ 手机和电脑离得够近（1 米内）\n\n改完 ② 再点「重新搜索」。\n\n如果电脑就是找不到，还可以用备选方式：让本机可被发现，再到电脑上「添加设备 → 蓝牙」里搜本机。");
                    return;
                } else {
                    List<BluetoothDevice> computers = new ArrayList();
                    Iterator iterator = devices.iterator();
                    while (iterator.hasNext()) {
                        BluetoothDevice bluetoothDevice = (BluetoothDevice) iterator.next();
                        if (HidController.INSTANCE.isComputer(bluetoothDevice)) {
                            computers.add(bluetoothDevice);
                        }
                    }
                    // Computers are preferred when any were found. With 5 devices of which 2 are
                    // computers, the dialog lists those 2 under the title "找到 2 台电脑". With no
                    // computers, all 5 are listed under the fallback title.
                    List<BluetoothDevice> list = computers.isEmpty() ? devices : computers;
                    // Labels are built in the same order as list, so item index i in the dialog
                    // refers to list.get(i), which the select listener also receives.
                    ArrayList arrayList = new ArrayList(list.size());
                    for (BluetoothDevice bluetoothDevice2 : list) {
                        HidController hidController = HidController.INSTANCE;
                        boolean isBonded = hidController.isBonded(bluetoothDevice2);
                        String str = isBonded ? "已配对 · 点此连接" : "未配对 · 点此配对";
                        arrayList.add(hidController.deviceLabel(bluetoothDevice2) + "\n" + hidController.categoryLabel(bluetoothDevice2) + " · " + str);
                    }
                    Object[] array = arrayList.toArray(new String[0]);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                    alertDialogBuilder.setTitle(computers.isEmpty() ? "没识别出电脑，以下是搜到的设备" : "找到 " + computers.size() + " 台电脑");
                    alertDialogBuilder.setItems((CharSequence[]) array, new DeviceSelectListener(mainActivity, list, 1));
                    alertDialogBuilder.setNegativeButton("重新搜索", new DialogActionListener(7, mainActivity));
                    // A null listener means the neutral button only dismisses the dialog.
                    alertDialogBuilder.setNeutralButton("关闭", null);
                    alertDialogBuilder.show();
                    return;
                }
        }
    }
}
