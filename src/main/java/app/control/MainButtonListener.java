/*
 * Dispatches the main screen's buttons by kind to mouse clicks, gyro re-zeroing, presentation
 * keys, host picking, device switching and text sending. Text sending turns the input into HID
 * keys and posts one KeyTapRunnable per key on the activity handler, 26 ms apart, followed by a
 * closing DelayedAction. Every posted runnable is recorded in pendingRunnables. The activity's
 * typing flag links the two halves of the default branch: while it is false a click starts a
 * batch, and while it is true a click cancels all pending runnables and resets the button.
 */
package app.control;

import android.bluetooth.BluetoothDevice;
import android.text.Editable;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.R;
import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.hid.HidKey;
import com.milarix.phonemouse.hid.HidKeycodes;

import kotlin.text.StringsKt;

import motion.GyroMouse;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面按钮的点击处理，按 kind 区分：
 * <ul>
 *   <li>kind 0 左键 / 1 右键：点击鼠标键；
 *   <li>kind 2 重校零：清空校准样本并重新校准，把当前姿态当作静止基准；
 *   <li>kind 3 ▶ 放映 / 4 ■ 退出放映：发放映快捷键；
 *   <li>kind 5 连接蓝牙：弹出主机选择；
 *   <li>kind 6 连接或切换设备：
 *       <ul>
 *         <li>没授权 → 去授权；
 *         <li>有 2 台及以上连着 → "切换当前控制设备"弹窗，列出全部已连接设备，
 *             点哪个就把键盘 / 鼠标切给它；
 *         <li>否则 → 主机选择；
 *       </ul>
 *   <li>其他 kind 发送手机文本：把键盘输入框里的文字转成一串 HID 击键发给电脑；
 *       发送中再点一次则停止发送。
 * </ul>
 */
public final class MainButtonListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public MainButtonListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final MainActivity a = activity;
        switch (kind) {
            case 0: {
                /* 左键点击 */
                a.clickMouseButton(1);
                break;
            }
            case 1: {
                /* 右键点击 */
                a.clickMouseButton(2);
                break;
            }
            case 2: {
                /* 重校零 */
                final GyroMouse gyro = a.gyro;
                // Samples are cleared before calibrating is set, so the new calibration starts
                // from an empty sample set instead of mixing in old readings.
                gyro.calibrationSamples.clear();
                gyro.calibrating = true;
                a.showToast("已把当前姿态设为静止基准");
                break;
            }
            case 3: {
                /* ▶ 从当前页开始放映 */
                a.sendKey(HidKeycodes.INSTANCE.getPRESENT_START());
                break;
            }
            case 4: {
                /* ■ 退出放映 */
                a.sendKey(HidKeycodes.INSTANCE.getPRESENT_EXIT());
                break;
            }
            case 5: {
                /* 连接蓝牙 → 选主机 */
                a.showHostPicker();
                break;
            }
            case 6: {
                /* 连接或切换设备 */
                final HidController controller = HidController.INSTANCE;
                // Missing permission sends the user to app settings and skips every device check
                // below.
                final boolean permissionMissing = controller.getStatus() == HidController.Status.NO_PERMISSION;
                if (permissionMissing) {
                    a.openAppSettings();
                    break;
                }
                final int connectedCount = controller.connectedDevices().size();
                // With 0 or 1 connected devices there is nothing to switch between, so the else
                // branch opens the host picker instead.
                if (connectedCount > 1) {
                    // —— 切换当前控制设备：列出全部已连接设备，点哪个就把键盘/鼠标切给它 —— //
                    final List<BluetoothDevice> connected = controller.connectedDevices();
                    if (connected.isEmpty()) {
                        // 再取列表时已全部断开 → 给重连引导
                        a.showInfoDialog(
                                "当前没有已连接的设备",
                                "手机此刻没有连着任何蓝牙主机。\n\n"
                                + "· 想连电脑：点「连接蓝牙」，在「已配对的设备」里选一台，"
                                + "或选「搜索并配对新的电脑」。\n"
                                + "· 刚连上又断了：确认电脑蓝牙开着、两台设备离得近，再点一次「连接蓝牙」。");
                        break;
                    }
                    final String currentAddr = controller.currentHostAddress();
                    final List<String> tags = new java.util.ArrayList<>(connected.size());
                    for (final BluetoothDevice d : connected) {
                        // Addresses are compared ignoring case; when currentAddr is null, no row
                        // is marked as current.
                        String active = (currentAddr != null && StringsKt.equals(d.getAddress(), currentAddr, true))
                                ? "✅ 当前控制中"
                                : "点此改为控制这台";
                        String label = controller.deviceLabel(d) + "\n" + controller.categoryLabel(d) + " · " + active;
                        tags.add(label);
                    }
                    // Rows are built in the same order as connected, so the row index
                    // DeviceSelectListener receives picks the matching device.
                    final String[] items = tags.toArray(new String[0]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(a);
                    builder.setTitle("已连接的设备（" + connected.size() + " 台）");
                    builder.setItems(items, new DeviceSelectListener(a, connected, 0));
                    builder.setPositiveButton("全部断开", new DialogActionListener(0, a));
                    builder.setNeutralButton("查看全部已配对设备", new DialogActionListener(1, a));
                    // A null listener just closes the dialog.
                    builder.setNegativeButton("关闭", null);
                    builder.show();
                } else {
                    /* 连着不到 2 台：走主机选择 */
                    a.showHostPicker();
                }
                break;
            }
            default: {
                final MainActivity m = activity;
                // typing false means no batch is running, so this click starts one; otherwise the
                // else branch stops the current batch.
                if (!m.typing) {
                    if (!HidController.INSTANCE.isConnected()) {
                        m.showToast("请先完成蓝牙配对，再发送文字");
                        break;
                    }
                    final Editable editable = m.binding.kbInput.getText();
                    // A null Editable is treated as empty text and ends in the empty-input toast.
                    String raw = editable != null ? editable.toString() : null;
                    if (raw == null) raw = "";
                    if (raw.length() == 0) {
                        m.showToast("请先输入要发送的内容");
                        break;
                    }
                    // 本机没有转写器时：输入框里有中文（U+4E00..U+9FFF）直接提示无法发送
                    if (m.transliteratorHolder.getValue() == null) {
                        boolean hasHan = false;
                        for (int i = 0; i < raw.length(); i++) {
                            final char ch = raw.charAt(i);
                            if (ch >= '一' && ch <= '鿿') {
                                hasHan = true;
                                break;
                            }
                        }
                        if (hasHan) {
                            m.showToast("本机不支持拼音转换，中文暂时无法发送");
                            break;
                        }
                    }
                    // pair.first is the text to type; pair.second is a number handed on unchanged
                    // to KeyTapRunnable and DelayedAction as their count.
                    final Pair pair = m.sanitizeForKeyboard(raw);
                    final String text = (String) pair.first;
                    final int dropped = ((Number) pair.second).intValue();
                    if (text.length() == 0) {
                        m.showToast("这些字符无法通过蓝牙键盘发送（emoji、特殊符号请改用电脑输入）");
                        break;
                    }
                    final ArrayList<HidKey> keys = new ArrayList<>();
                    for (int i = 0; i < text.length(); i++) {
                        // Characters with no HID mapping return null and are skipped, so keys can
                        // be shorter than text, and the button shows keys.size().
                        final HidKey k = HidKeycodes.INSTANCE.fromChar(text.charAt(i));
                        if (k != null) keys.add(k);
                    }
                    m.typing = true;
                    // Clearing here drops runnables left from an earlier batch, so a later stop
                    // only cancels this batch.
                    m.pendingRunnables.clear();
                    m.binding.btnSendText.setText("停止发送 (" + keys.size() + ")");
                    m.binding.btnSendText.setTextColor(ContextCompat.getColor(m, R.color.send_busy));
                    // 每个按键间隔 26ms 依次发出，最后再安排一次收尾
                    int idx = 0;
                    for (final Object obj : keys) {
                        final int keyIndex = idx;
                        idx++;
                        // idx is an int; if it wrapped past Integer.MAX_VALUE the index would turn
                        // negative, and this throws instead of posting with a negative delay.
                        if (keyIndex < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        final HidKey key = (HidKey) obj;
                        // Delays start at 30 ms and step by 26 ms: for 3 keys the taps run at 30,
                        // 56 and 82 ms.
                        final long delay = keyIndex * 26L + 30L;
                        final Runnable taskKey = new KeyTapRunnable(key, keyIndex, keys, m, dropped);
                        m.pendingRunnables.add(taskKey);
                        m.handler.postDelayed(taskKey, delay);
                    }
                    // The closing action fires 600 ms after the last 26 ms slot: for 3 keys that
                    // is 3*26+600 = 678 ms. With no mapped keys no tap is posted, and this action
                    // alone ends the batch at 600 ms with a size of 0.
                    final Runnable finishTask = new DelayedAction(m, keys, dropped, 0);
                    m.pendingRunnables.add(finishTask);
                    m.handler.postDelayed(finishTask, keys.size() * 26L + 600L);
                } else {
                    m.typing = false;
                    // Removing every recorded runnable cancels the taps and the closing action
                    // that have not yet run; ones that already ran are unaffected.
                    for (final Runnable r : m.pendingRunnables) {
                        m.handler.removeCallbacks(r);
                    }
                    m.pendingRunnables.clear();
                    // Button text and colour go back to the idle values replaced when sending
                    // started.
                    m.binding.btnSendText.setText(m.getString(R.string.send_text));
                    m.binding.btnSendText.setTextColor(ContextCompat.getColor(m, R.color.send_idle));
                    m.showToast("已停止发送");
                }
                break;
            }
        }
    }
}
