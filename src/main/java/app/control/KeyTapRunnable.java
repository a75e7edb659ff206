/*
 * One scheduled keystroke of a text batch: it sends the key's modifier and keycode as a single
 * press and release, and the last key in the shared list also closes the batch.
 */
package app.control;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.hid.HidKey;

import java.util.ArrayList;
import java.util.List;

/** 按键点击：一次发 keydown + keyup（不持续按住）。 */
public final class KeyTapRunnable implements Runnable {

    public final HidKey key;
    public final int index;
    public final List keys;
    public final MainActivity activity;
    public final int sendCount;

    public KeyTapRunnable(HidKey key, int index, ArrayList keys, MainActivity activity, int sendCount) {
        this.key = key;
        this.index = index;
        this.keys = keys;
        this.activity = activity;
        this.sendCount = sendCount;
    }

    @Override
    public void run() {
        HidController.INSTANCE.tapCombo(key.getModifier(), key.getKeycode());
        // 最后一个按键发出后收尾
        // Only the last scheduled key ends the batch. sendCount carries the dropped-character
        // count from the sender.
        if (index == keys.size() - 1) {
            // With 3 keys the runnables carry indices 0, 1 and 2, and only index 2 calls
            // finishSendingText(3, sendCount), about 82 ms after sending starts. Stopping removes
            // pending runnables from the handler, so after a stop this call does not run.
            activity.finishSendingText(keys.size(), sendCount);
        }
    }
}
