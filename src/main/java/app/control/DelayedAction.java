/*
 * Runnable posted with a delay that either closes out a text-sending batch (mode 0) or retries a
 * device connection with the count raised by one (mode 1); any other mode does nothing when run.
 */
package app.control;

import android.bluetooth.BluetoothDevice;

import com.milarix.phonemouse.MainActivity;

import java.util.List;

/**
 * 延迟执行的动作，通过 mode 字段区分：
 *   <ul>
 *     <li>mode 0 — 文字仍在发送中时收尾；
 *     <li>mode 1 — 再次连接设备（次数 +1）。
 *   </ul>
 */
public final class DelayedAction implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final int count;

    public DelayedAction(MainActivity activity, Object payload, int count, int mode) {
        this.mode = mode;
        this.owner = activity;
        this.payload = payload;
        this.count = count;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                final MainActivity a = (MainActivity) owner;
                if (a.typing) {
                    // payload is the list of scheduled keys, so its size is the key count; the
                    // typing check skips the call once typing has been cleared.
                    a.finishSendingText(((List) payload).size(), count);
                }
                break;
            }
            case 1: {
                ((MainActivity) owner).connectToDevice((BluetoothDevice) payload, count + 1);
                break;
            }
        }
    }
}
