/*
 * Handles a tap on a device row. Mode 0 switches control to the chosen device. Any other mode
 * connects the device if it is already bonded, or starts bonding and tells the user what to
 * confirm on the computer. which indexes devices, so the list must be in the same order as the
 * dialog rows.
 */
package app.control;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

import java.util.List;

/**
 * 设备列表弹窗的条目点击：mode 0 切换到该设备；其他 mode 连接已配对设备或发起配对。
 */
public final class DeviceSelectListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final List devices;

    public DeviceSelectListener(MainActivity activity, List devices, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MainActivity a = activity;
        if (mode == 0) {
            // 切到这台
            a.switchToDevice((BluetoothDevice) devices.get(which));
            return;
        }
        final BluetoothDevice picked = (BluetoothDevice) devices.get(which);
        HidController controller = HidController.INSTANCE;
        final String label = controller.deviceLabel(picked);
        final boolean bonded = controller.isBonded(picked);
        // A bonded device goes straight to connectToDevice with count 0; DelayedAction mode 1
        // reissues that call with the count raised by one.
        if (bonded) {
            // 已在系统蓝牙里配对：直接走 HID 连接流程
            a.connectToDevice(picked, 0);
        } else {
            // 未配对：记下待配对设备，并向它发起配对请求
            a.pendingBondDevice = picked;
            // pendingBondDevice is set before createBond so it is already in place when the
            // request starts. The failure branch clears it again, so it stays set only after
            // createBond returned true.
            final boolean started = controller.createBond(picked);
            if (started) {
                a.showInfoDialog(
                        "配对请求已发往「" + label + "」",
                        "现在请看电脑屏幕：\n"
                                + "· Windows 会弹出配对确认框（有时只是右下角托盘的提示）\n"
                                + "· 点「是 / 连接」\n\n"
                                + "电脑上确认后，手机这边会自动完成配对并建立鼠标连接，不用再点任何东西。");
            } else {
                a.pendingBondDevice = null;
                a.showInfoDialog(
                        "没法向这台设备发起配对",
                        "请到系统蓝牙设置里手动配对「"
                                + label
                                + "」，然后回到本页点「连接蓝牙」。");
            }
        }
    }
}
