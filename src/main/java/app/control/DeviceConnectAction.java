/*
 * Kotlin Function0 that switches the activity to one fixed Bluetooth device when invoked, so it
 * can sit in a list of row actions such as the one DialogActionListener's default branch calls by
 * position.
 */
package app.control;

import android.bluetooth.BluetoothDevice;

import com.milarix.phonemouse.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 绑定到具体 {@link BluetoothDevice} 的动作：调用时切换到该设备。
 */
public final class DeviceConnectAction implements Function0 {

    public final MainActivity activity;
    public final BluetoothDevice device;

    public DeviceConnectAction(MainActivity activity, BluetoothDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public Object invoke() {
        activity.switchToDevice(device);
        // Function0 must return a value; Unit.INSTANCE stands for no result.
        return Unit.INSTANCE;
    }
}
