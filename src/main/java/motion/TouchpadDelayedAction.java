/*
 * Performs one timed touchpad step that the view posts with a delay, and the mode given at
 * construction picks the step. The hold and drag steps first check the view's gestureState, so a
 * touch that has moved on before the timer fires is left as it is. Each state change repaints the
 * view.
 */
package motion;

import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.ui.TouchpadView;

/**
 * 触控板的延时动作，按 mode 区分：
 * <ul>
 *   <li>mode 0 — 按住：仍在 PENDING 的触摸变成 HOLD；
 *   <li>mode 1 — 拖动：仍在 HOLD 的触摸按下左键，变成 DRAG；
 *   <li>其他 — 推迟的双指单击：右键点击。
 * </ul>
 */
public final class TouchpadDelayedAction implements Runnable {
    public final TouchpadView view;
    public final int mode;

    public TouchpadDelayedAction(TouchpadView view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void run() {
        final TouchpadView v = view;
        switch (mode) {
            case 0:
                // Checking again here means a finger that lifted or moved before the delay ran out
                // is left alone.
                if (v.gestureState == GestureState.PENDING) {
                    v.gestureState = GestureState.HOLD;
                    v.hapticTick();
                    v.invalidate();
                }
                break;
            case 1:
                if (v.gestureState == GestureState.HOLD) {
                    // Mask 1 is the left button alone, as the mouse reports in the tests show.
                    HidController.INSTANCE.setButtons(1);
                    v.gestureState = GestureState.DRAG;
                    v.invalidate();
                }
                break;
            default:
                // This branch checks no state, so a posted right click fires whenever it runs,
                // using button mask 2.
                HidController.INSTANCE.click(2);
                break;
        }
    }
}
