/*
 * Single OnClickListener for dialog buttons and rows, where mode picks the action. For modes 0 to
 * 7, target is the activity; for any other mode, it is a list of row actions. Modes 0 and 6 both
 * disconnect every device and differ only in the toast, and modes 3, 5 and 7 run the same
 * scan-permission request. A target of the wrong type for the mode fails with a ClassCastException
 * only when the click arrives.
 */
package app.control;

import android.content.DialogInterface;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

/**
 * 弹窗按钮 / 条目的点击处理（DialogInterface.OnClickListener）：
 * <ul>
 *   <li>mode 0 · 断开全部设备；
 *   <li>mode 1 · 查看全部已配对设备；
 *   <li>mode 2 · 去授权；
 *   <li>mode 3 / 5 / 7 · 申请扫描权限并搜索；
 *   <li>mode 4 · 停止搜索；
 *   <li>mode 6 · 断开全部设备，并提示重新选择；
 *   <li>其他 · target 是动作列表，执行被点中的那一项。</li>
 * </ul>
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;

    public DialogActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Each branch casts this local copy to the type its mode expects.
        final Object target = this.target;
        switch (mode) {
            case 0: {
                final MainActivity activity = (MainActivity) target;
                // The toast comes after disconnectAll, so it only shows if that call returns
                // without throwing.
                HidController.INSTANCE.disconnectAll();
                activity.showToast("已断开全部设备");
                break;
            }
            case 1: {
                final MainActivity activity = (MainActivity) target;
                activity.showPairedDevices();
                break;
            }
            case 2: {
                final MainActivity activity = (MainActivity) target;
                activity.openAppSettings();
                break;
            }
            case 3: {
                final MainActivity activity = (MainActivity) target;
                activity.requestScanPermissionsAndScan();
                break;
            }
            case 4: {
                final MainActivity activity = (MainActivity) target;
                activity.stopScan();
                break;
            }
            case 5: {
                final MainActivity activity = (MainActivity) target;
                activity.requestScanPermissionsAndScan();
                break;
            }
            case 6: {
                final MainActivity activity = (MainActivity) target;
                // Same disconnect as mode 0; only the toast text differs, asking the user to pick
                // a device again.
                HidController.INSTANCE.disconnectAll();
                activity.showToast("已断开全部设备，请重新选择要控制的那台");
                break;
            }
            case 7: {
                final MainActivity activity = (MainActivity) target;
                activity.requestScanPermissionsAndScan();
                break;
            }
            default: {
                // The default branch only fits list-item clicks. target must be an ArrayList of
                // Function0 in row order, and which is the row position. Dialog button constants are
                // negative and would not index it.
                final ArrayList list = (ArrayList) target;
                ((Function0) list.get(which)).invoke();
                break;
            }
        }
    }
}
