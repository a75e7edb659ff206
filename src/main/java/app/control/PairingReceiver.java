/*
 * Receives bond-state broadcasts. In mode 0 it reacts only to the device stored in the activity's
 * pendingBondDevice. A failed bond clears that field and explains the likely cause; a finished
 * bond clears it, shows a toast and schedules the connection 600 ms later. target must be a
 * MainActivity for mode 0, and other modes ignore every broadcast.
 */
package app.control;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import com.milarix.phonemouse.MainActivity;

/**
 * Mode 0 tracks bond changes for pendingBondDevice.
 */
public final class PairingReceiver extends BroadcastReceiver {
    public final Object target;
    public final int mode;

    public PairingReceiver(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                // A null intent or any other action is ignored.
                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (bluetoothDevice != null) {
                        // A missing state extra defaults to BOND_NONE, so it is treated as a
                        // failed pairing.
                        int intExtra = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.BOND_NONE);
                        MainActivity mainActivity = (MainActivity) this.target;
                        BluetoothDevice bluetoothDevice2 = mainActivity.pendingBondDevice;
                        // Addresses are compared, so broadcasts for other devices, or any
                        // broadcast when nothing is pending, are ignored.
                        if (Intrinsics.areEqual(bluetoothDevice2 != null ? bluetoothDevice2.getAddress() : null, bluetoothDevice.getAddress())) {
                            // The in-progress bonding state matches neither branch, so
                            // pendingBondDevice stays set until a final state arrives.
                            if (intExtra == BluetoothDevice.BOND_NONE) {
                                mainActivity.pendingBondDevice = null;
                                mainActivity.showInfoDialog("配对没有成功", "电脑端拒绝了这次配对，或者确认框超时了。\n\n请重试一次，并在电脑屏幕上留意：\n· Windows 会弹一个配对确认框（有时只是右下角托盘的提示）\n· 点「是 / 连接」之后手机这边才会显示配对成功");
                            } else {
                                if (intExtra == BluetoothDevice.BOND_BONDED) {
                                    mainActivity.pendingBondDevice = null;
                                    mainActivity.showToast("配对成功，正在建立鼠标连接…");
                                    // The connection attempt is posted with a 600 ms delay on the
                                    // activity's handler, not made at once.
                                    mainActivity.handler.postDelayed(new DelayedAction(mainActivity, bluetoothDevice, 0, 1), 600);
                                }
                            }
                        }
                    }
                }
                return;
        }
    }
}
