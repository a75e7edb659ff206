/*
 * Holds a mouse button on the HID link for as long as the finger stays down: DOWN sets buttonMask
 * when connected, and UP or CANCEL sends 0. Returning true for DOWN, even when not connected,
 * keeps the following UP and CANCEL coming to this listener.
 */
package app.control;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

/**
 * 按下时按住鼠标键；抬起或取消时立即发 buttons=0（防粘键）。
 */
public final class MouseButtonTouchListener implements View.OnTouchListener {

    public final MainActivity activity;
    public final int buttonMask;

    public MouseButtonTouchListener(MainActivity activity, int buttonMask) {
        this.activity = activity;
        this.buttonMask = buttonMask;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final MainActivity a = activity;
        final int buttonMask = this.buttonMask;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                HidController controller = HidController.INSTANCE;
                if (!controller.isConnected()) {
                    a.showToast("还没连上电脑 —— 点右上角「连接蓝牙」选电脑");
                    // 不发 buttons、不触发振动、按下视觉抬起，让用户知道没生效
                    v.setPressed(false);
                    break;
                }
                controller.setButtons(buttonMask);
                // 只在连上电脑时才给振动反馈
                v.setPressed(true);
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // 抬起时立即松按键（防粘）
                HidController.INSTANCE.setButtons(0);
                v.setPressed(false);
                break;
            }
            default:
                // Moves and other actions are not consumed and change no button state.
                return false;
        }
        return true;
    }
}
