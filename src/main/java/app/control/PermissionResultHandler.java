/*
 * Receives the result map of a multiple-permission request and continues the step chosen by
 * action: 0 starts the HID controller, 1 asks to make the device discoverable, and any other value
 * starts a scan. Each branch treats the request as granted when every value is true, which
 * includes an empty map. A single false value shows that branch's denial status or message
 * instead.
 */
package app.control;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

import java.util.Collection;
import java.util.Map;

import androidx.activity.result.ActivityResultCallback;

/** 处理权限请求结果：全部授予时继续对应操作，否则给出提示。 */
public final class PermissionResultHandler implements ActivityResultCallback {
    public final MainActivity activity;
    public final int action;

    public PermissionResultHandler(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object object) {
        int n = this.action;
        MainActivity activity = this.activity;
        // Values must be Boolean; any other value throws ClassCastException in the loops below.
        Map result = (Map)object;
        switch (n) {
            case 0: {
                boolean denied = false;
                Collection values = result.values();
                if (values.isEmpty()) {
                    HidController.INSTANCE.start(activity, activity);
                    return;
                }
                for (Object element : values) {
                    boolean isGranted = ((Boolean)element).booleanValue();
                    // Stops at the first false value. For example, {a=true, b=false} sets denied
                    // on b and then takes the denial branch.
                    if (isGranted) continue;
                    denied = true;
                    break;
                }
                if (!denied) {
                    HidController.INSTANCE.start(activity, activity);
                    return;
                }
                activity.updateStatus(HidController.Status.NO_PERMISSION, null);
                return;
            }
            case 1: {
                boolean denied = false;
                Collection values = result.values();
                if (values.isEmpty()) {
                    activity.requestDiscoverable();
                    return;
                }
                for (Object element : values) {
                    boolean isGranted = ((Boolean)element).booleanValue();
                    if (isGranted) continue;
                    denied = true;
                    break;
                }
                if (denied) {
                    activity.showToast("没有「附近的设备」权限就无法让本机可见，可在系统蓝牙设置里手动开启");
                    return;
                }
                activity.requestDiscoverable();
                return;
            }
        }
        // Reached for every action other than 0 and 1, since those cases return on every path.
        boolean denied = false;
        Collection values = result.values();
        if (values.isEmpty()) {
            activity.startScan();
            return;
        }
        for (Object element : values) {
            boolean isGranted = ((Boolean)element).booleanValue();
            if (isGranted) continue;
            denied = true;
            break;
        }
        if (denied) {
            activity.showInfoDialog("拿不到扫描权限", "没有「附近的设备」权限，手机就无法主动搜索电脑。\n可在 系统设置 → 应用 → 本应用 → 权限 里打开。\n\n也可以改用备选方式：在电脑上「添加设备 → 蓝牙」搜到本机后配对。");
            return;
        }
        activity.startScan();
    }
}
