/*
 * Runs the app's single screen and routes every panel's input to the HidController singleton,
 * which it starts in onCreate and which reports back through onStatusChanged to refresh the status
 * bar. Listener classes from app.control, each built with a kind number, call back into the public
 * methods here. Host choice and pairing go through showHostPicker, showPairedDevices and the scan
 * methods, and connection attempts through connectToDevice and switchToDevice. The main-thread
 * handler carries the scan timeout, connect retries and text-batch callbacks, and onDestroy clears
 * it, the pairing receiver and any running discovery.
 */
package com.milarix.phonemouse;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.icu.text.Transliterator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.control.DelayedAction;
import app.control.DeviceConnectAction;
import app.control.DeviceFoundCallback;
import app.control.DevicePickListener;
import app.control.DeviceScanRunnable;
import app.control.DialogActionListener;
import app.control.HidStatusMaps;
import app.control.MainActionSwitch;
import app.control.MainButtonListener;
import app.control.MainDismissListener;
import app.control.MouseButtonTouchListener;
import app.control.PairingReceiver;
import app.control.PanelTabClickListener;
import app.control.PermissionResultHandler;
import app.control.KeyboardInputWatcher;
import app.control.SeekBarListener;
import app.control.LazyValueFactory;
import app.control.ShortcutClickListener;
import app.control.SwipeTouchListener;
import app.control.SwitchToggleListener;

import com.milarix.phonemouse.databinding.ActivityMainBinding;
import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.hid.HidKey;
import com.milarix.phonemouse.hid.HidKeycodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import motion.GyroMouse;

/** 唯一的界面：状态栏、连接入口，以及触控板、陀螺仪、翻页笔、键盘四个面板。 */
public final class MainActivity extends AppCompatActivity implements HidController.Listener {

    /** Tries made for one device while the HID service is not ready yet. */
    private static final int CONNECT_ATTEMPTS = 5;
    /**
     * Toast text shown by checkConnected whenever a mouse or key action arrives with no connected
     * host.
     */
    private static final String NOT_CONNECTED = "还没连上电脑 —— 点右上角「连接蓝牙」选电脑";

    public ActivityMainBinding binding;
    public GyroMouse gyro;
    /**
     * Main-looper handler shared by the scan timeout, connect retries and text-sending callbacks;
     * onDestroy removes everything still queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Devices found by the running scan, by address, in the order they were found. */
    public final LinkedHashMap<String, BluetoothDevice> discoveredDevices = new LinkedHashMap<>();
    /**
     * Set by startScan and dismissed and cleared by stopScan, so it is non-null only while a scan
     * dialog is open.
     */
    public AlertDialog scanDialog;
    /** True while no scan runs. */
    public boolean idle = true;
    /**
     * True while a text batch is being sent; finishSendingText clears it first, so the batch ends
     * only once.
     */
    public boolean typing;
    /**
     * Callbacks posted for the current text batch; finishSendingText removes each from the handler
     * and empties the list.
     */
    public final List<Runnable> pendingRunnables = new ArrayList<>();
    public BluetoothDevice pendingBondDevice;
    public ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Built on the first getValue, which happens in sanitizeForKeyboard; the value may be null
     * when the device cannot create a transliterator.
     */
    public final Lazy transliteratorHolder = LazyKt.lazy(new LazyValueFactory(0));

    private ActivityResultLauncher<String[]> connectPermissionLauncher;
    private ActivityResultLauncher<String[]> scanPermissionLauncher;
    /**
     * Registered for bond-state broadcasts in onCreate and unregistered in onDestroy.
     */
    private final PairingReceiver pairingReceiver = new PairingReceiver(0, this);
    /**
     * Posted 20 seconds after a scan starts and removed by stopScan, so it fires only when a scan
     * runs that long.
     */
    private final DeviceScanRunnable scanTimeout = new DeviceScanRunnable(this, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        gyro = new GyroMouse(this);
        HidController hid = HidController.INSTANCE;
        // The stored preferred address and lock are handed to HidController before start, so the
        // auto-connect that follows registration already sees them.
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        hid.setPreferredAddress(prefs.getString("preferred_address", null));
        hid.setPreferOnlyPreferred(prefs.getBoolean("preferred_only", false));

        // The status bar and the connect button share MainButtonListener and differ only by kind,
        // 5 and 6.
        binding.statusBar.setOnClickListener(new MainButtonListener(this, 5));
        binding.btnConnect.setOnClickListener(new MainButtonListener(this, 6));
        binding.touchpad.setOnNeedsConnection(new MainActionSwitch(this, 6));
        // The masks 1, 2 and 4 are the left, right and middle button bits of the mouse report.
        binding.btnLeft.setOnTouchListener(new MouseButtonTouchListener(this, 1));
        binding.btnRight.setOnTouchListener(new MouseButtonTouchListener(this, 2));
        binding.btnMiddle.setOnTouchListener(new MouseButtonTouchListener(this, 4));
        binding.seekSensitivity.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
        binding.seekGyro.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        // Applies the seek bars' starting positions, so the labels and sensitivities match them
        // before the user moves either bar.
        applyTouchSensitivity(binding.seekSensitivity.getProgress());
        applyGyroSensitivity(binding.seekGyro.getProgress());

        binding.switchGyro.setOnCheckedChangeListener(new SwitchToggleListener(this, 0));
        binding.switchInvertX.setOnCheckedChangeListener(new SwitchToggleListener(this, 1));
        binding.switchInvertY.setOnCheckedChangeListener(new SwitchToggleListener(this, 2));
        binding.btnRecenter.setOnClickListener(new MainButtonListener(this, 2));
        binding.gyroLeft.setOnClickListener(new MainButtonListener(this, 0));
        binding.gyroRight.setOnClickListener(new MainButtonListener(this, 1));
        // GyroMouse leaves gyroSensor null when the phone has no gyroscope; the panel then only
        // shows this notice.
        if (gyro.gyroSensor == null) {
            binding.gyroInfo.setText("本机没有陀螺仪，无法使用陀螺仪鼠标");
        }

        binding.presentStart.setOnClickListener(new MainButtonListener(this, 3));
        binding.presentExit.setOnClickListener(new MainButtonListener(this, 4));
        binding.presentBlack.setOnClickListener(new ShortcutClickListener(17));
        binding.presentWhite.setOnClickListener(new ShortcutClickListener(18));
        binding.presentEnd.setOnClickListener(new ShortcutClickListener(19));
        // The two float refs and the long ref are state that the swipe listener keeps between
        // touch events.
        binding.presentGesture.setOnTouchListener(
                new SwipeTouchListener(new Ref.FloatRef(), new Ref.FloatRef(), new Ref.LongRef(), this));

        // ShortcutClickListener action i for the i-th key; undo is action 20.
        TextView[] keys = {binding.keySave, binding.keyAltTab, binding.keyWin, binding.keyUp,
                binding.keyDown, binding.keyLeft, binding.keyRight, binding.keySpace, binding.keyEnter,
                binding.keyTab, binding.keyEsc, binding.keyBackspace, binding.keyDelete, binding.keyPaste,
                binding.keyCopy, binding.keyCut, binding.keySelectAll};
        // The array index is the ShortcutClickListener action, so reordering the array changes
        // what each key sends.
        for (int i = 0; i < keys.length; i++) {
            keys[i].setOnClickListener(new ShortcutClickListener(i));
        }
        binding.keyUndo.setOnClickListener(new ShortcutClickListener(20));
        binding.kbInput.addTextChangedListener(new KeyboardInputWatcher(this));
        binding.btnSendText.setOnClickListener(new MainButtonListener(this, 7));

        LinearLayout[] tabViews = {binding.tabTouchpad, binding.tabGyro, binding.tabPresent, binding.tabKeyboard};
        ViewGroup[] panels = {binding.panelTouchpad, binding.panelGyro, binding.panelPresent, binding.panelKeyboard};
        List<Pair<LinearLayout, ViewGroup>> tabs = new ArrayList<>();
        // Tabs and panels are paired by position, so both arrays must stay in the same order.
        for (int i = 0; i < tabViews.length; i++) {
            tabs.add(Pair.create(tabViews[i], panels[i]));
        }
        for (LinearLayout tab : tabViews) {
            // Every tab listener gets the full pair list, so a click can select its own tab and
            // panel and switch the others off.
            tab.setOnClickListener(new PanelTabClickListener(tabs, this, tab));
        }
        // The touchpad tab starts out selected, matching its panel.
        binding.tabTouchpad.setSelected(true);

        registerReceiver(pairingReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // The three launchers share one contract but get different PermissionResultHandler kinds:
        // 0 for the startup connect request, 1 for the public launcher and 2 for the scan.
        // AndroidX requires registerForActivityResult before the activity is started, hence here.
        ActivityResultContracts.RequestMultiplePermissions request = new ActivityResultContracts.RequestMultiplePermissions();
        connectPermissionLauncher = registerForActivityResult(request, new PermissionResultHandler(this, 0));
        permissionLauncher = registerForActivityResult(request, new PermissionResultHandler(this, 1));
        scanPermissionLauncher = registerForActivityResult(request, new PermissionResultHandler(this, 2));

        // CHECKING is shown first because hid.start reports its own status synchronously through
        // onStatusChanged and may overwrite this at once.
        updateStatus(HidController.Status.CHECKING, null);
        hid.start(this, this);
        // start reports NO_PERMISSION only on API 31 and later when BLUETOOTH_CONNECT is missing;
        // the request's result goes to PermissionResultHandler kind 0.
        if (hid.getStatus() == HidController.Status.NO_PERMISSION) {
            connectPermissionLauncher.launch(new String[] {Manifest.permission.BLUETOOTH_CONNECT});
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pairingReceiver);
        gyro.stop();
        // Setting idle makes any later stopScan return at once instead of touching a destroyed
        // dialog.
        idle = true;
        handler.removeCallbacksAndMessages(null);
        // Unregisters the discovery receiver, which HidController holds on the application context
        // and which would otherwise outlive this activity.
        HidController.INSTANCE.cancelDiscovery();
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(HidController.Status status, String hostLabel) {
        updateStatus(status, hostLabel);
    }

    public void updateStatus(HidController.Status status, String title) {
        int color;
        String text;
        String hint;
        // HidStatusMaps turns the status ordinal into a case number; any number outside 1 to 9
        // returns without touching the views.
        switch (HidStatusMaps.STATUS_CASES[status.ordinal()]) {
            case 1: color = R.color.status_wait; text = "正在检查蓝牙…"; hint = "请稍候"; break;
            case 2: color = R.color.status_error; text = "本机没有蓝牙"; hint = "这台手机无法当蓝牙鼠标使用"; break;
            case 3: color = R.color.status_error; text = "蓝牙未开启"; hint = "请在系统设置里打开蓝牙，再重新进入本应用"; break;
            case 4: color = R.color.status_error; text = "缺少「附近的设备」权限"; hint = "点右上角「连接蓝牙」去授权"; break;
            case 5: color = R.color.status_error; text = "本机不支持蓝牙键鼠"; hint = "系统没有提供蓝牙 HID 设备功能"; break;
            case 6: color = R.color.status_idle; text = "蓝牙键鼠服务未就绪"; hint = "请重新进入本应用"; break;
            case 7: color = R.color.status_wait; text = "正在注册蓝牙键鼠…"; hint = "请稍候"; break;
            case 8: color = R.color.status_wait; text = "等待电脑连接"; hint = "点此选择要控制的电脑"; break;
            case 9: color = R.color.status_ok; text = "已连接：" + title; hint = "点此切换电脑或断开"; break;
            default: return;
        }
        binding.statusDot.setBackgroundColor(ContextCompat.getColor(this, color));
        binding.statusText.setText(text);
        binding.statusHint.setText(hint);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showInfoDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("知道了", null).show();
    }

    public void openAppSettings() {
        // Opens this app's details page in system settings, where the user can grant permissions
        // by hand.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    public void requestDiscoverable() {
        // Asks the system to make the phone discoverable for 120 seconds.
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                .putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120));
    }

    /**
     * Returns the permissions not yet granted, as an empty array when all are held; callers test
     * its length.
     */
    private String[] missingPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /** The bonded computers, each a row that switches to it, then the other ways to connect. */
    public void showHostPicker() {
        HidController hid = HidController.INSTANCE;
        String current = hid.currentHostAddress();
        // Rows and actions are appended in step, so row i and action i always describe the same
        // choice.
        ArrayList<Function0> actions = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (BluetoothDevice device : hid.bondedDevices()) {
            if (hid.isComputer(device)) {
                actions.add(new DeviceConnectAction(this, device));
                // equalsIgnoreCase gives false when current is null, so with no host every row
                // offers to connect.
                rows.add(hid.deviceLabel(device) + (device.getAddress().equalsIgnoreCase(current) ? " · ✅ 当前控制中" : " · 点此连接"));
            }
        }
        String[] more = {"查看全部已配对设备", "搜索并配对新的电脑", "让本机可被发现（备选方式）",
                hid.getPreferOnlyPreferred() ? "自动连接：只连指定电脑（点此取消）" : "自动连接：按优先级选择（点此改为只连指定电脑）",
                "打开系统蓝牙设置"};
        // MainActionSwitch kinds 0 to 4 follow the order of the more array, so both must change
        // together.
        for (int i = 0; i < more.length; i++) {
            actions.add(new MainActionSwitch(this, i));
            rows.add(more[i]);
        }
        new AlertDialog.Builder(this)
                .setTitle("选择要控制的电脑")
                .setItems(rows.toArray(new String[0]), new DialogActionListener(8, actions))
                .setNegativeButton("全部断开", new DialogActionListener(6, this))
                .show();
    }

    public void showPairedDevices() {
        // Reading bonded devices needs BLUETOOTH_CONNECT only from API 31 on; without it the
        // dialog's grant button runs DialogActionListener kind 2 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && missingPermissions(Manifest.permission.BLUETOOTH_CONNECT).length > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("需要「附近的设备」权限")
                    .setMessage("没有这个权限，就读不到手机里已配对的设备。")
                    .setPositiveButton("去授权", new DialogActionListener(2, this))
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }
        HidController hid = HidController.INSTANCE;
        List<BluetoothDevice> devices = hid.bondedDevices();
        String current = hid.currentHostAddress();
        String[] rows = new String[devices.size()];
        for (int i = 0; i < rows.length; i++) {
            BluetoothDevice device = devices.get(i);
            // Each row has two lines: the label, then the category, with the current-host mark
            // when the address matches.
            rows[i] = hid.deviceLabel(device) + "\n" + hid.categoryLabel(device)
                    + (device.getAddress().equalsIgnoreCase(current) ? " · ✅ 当前控制中" : "");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("已配对的设备")
                .setPositiveButton("搜索新的电脑", new DialogActionListener(3, this))
                .setNegativeButton("关闭", null);
        // With no bonded devices, a message replaces the list and DevicePickListener is not
        // attached.
        if (devices.isEmpty()) {
            builder.setMessage("手机还没有配对过任何设备。");
        } else {
            builder.setItems(rows, new DevicePickListener(devices, current, this));
        }
        builder.show();
    }

    public void startDeviceSearch() {
        new AlertDialog.Builder(this)
                .setTitle("搜索并配对新的电脑")
                .setMessage("搜索前请确认电脑蓝牙已打开，并允许蓝牙设备查找这台电脑（Windows：「蓝牙和其他设备 → 更多蓝牙选项」）。")
                .setPositiveButton("开始搜索", new DialogActionListener(5, this))
                .setNegativeButton("取消", null)
                .show();
    }

    public void requestScanPermissionsAndScan() {
        // Discovery needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT from API 31 on, and fine location
        // before that.
        String[] missing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? missingPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                : missingPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (missing.length == 0) {
            startScan();
        } else {
            // The request result goes to PermissionResultHandler kind 2.
            scanPermissionLauncher.launch(missing);
        }
    }

    public void startScan() {
        // Clears the previous scan's devices, so the summary shows only what this scan finds.
        discoveredDevices.clear();
        // idle is cleared before the dialog opens, so stopScan, whether from the stop button or
        // the dismiss listener, acts on this scan.
        idle = false;
        scanDialog = new AlertDialog.Builder(this)
                .setTitle("正在搜索电脑…")
                .setMessage("正在搜索附近的蓝牙设备…")
                .setNegativeButton("停止搜索", new DialogActionListener(4, this))
                .setOnDismissListener(new MainDismissListener(this))
                .show();
        // Found devices go to DeviceFoundCallback and the end of discovery to MainActionSwitch
        // kind 5.
        if (HidController.INSTANCE.startDiscovery(new DeviceFoundCallback(this), new MainActionSwitch(this, 5))) {
            handler.postDelayed(scanTimeout, 20000L);
        } else {
            // A failed start still goes through stopScan, so the dialog closes and the result step
            // runs.
            stopScan();
        }
    }

    /** Ends the running scan and shows what it found. */
    public void stopScan() {
        // The idle guard makes every call after the first one for a scan do nothing.
        if (idle) return;
        // idle is set before the dialog is dismissed, so a call that arrives during the dismiss
        // returns at once.
        idle = true;
        handler.removeCallbacks(scanTimeout);
        HidController.INSTANCE.cancelDiscovery();
        if (scanDialog != null) scanDialog.dismiss();
        scanDialog = null;
        // The found-devices step is posted rather than run here, so it runs after the current call
        // has finished.
        handler.post(new DeviceScanRunnable(this, 1));
    }

    public void connectToDevice(BluetoothDevice device, int attempt) {
        HidController hid = HidController.INSTANCE;
        String label = hid.deviceLabel(device);
        // HidStatusMaps turns the ConnectResult ordinal into a case number; any other number shows
        // nothing.
        switch (HidStatusMaps.CONNECT_RESULT_CASES[hid.connect(device).ordinal()]) {
            case 1:
                showToast("正在连接「" + label + "」…");
                break;
            case 2:
                showInfoDialog("「" + label + "」还没配对", "请先在「搜索并配对新的电脑」里配对它，或到系统蓝牙设置里手动配对。");
                break;
            case 3:
                // The HID service is still registering: try again shortly, a few times at most.
                if (attempt < CONNECT_ATTEMPTS - 1) {
                    handler.postDelayed(new DelayedAction(this, device, attempt, 1), 800L);
                } else {
                    showToast("蓝牙键鼠服务还没就绪，请稍后再试");
                }
                break;
            case 4:
                showToast("系统拒绝了连接「" + label + "」的请求，请重试");
                break;
        }
    }

    public void switchToDevice(BluetoothDevice device) {
        // The chosen device becomes the preferred one without a toast, so later auto-connects try
        // it first.
        savePreferredDevice(device, false);
        // An already connected device only takes the input; any other device gets a fresh connect
        // starting at attempt 0.
        if (HidController.INSTANCE.switchTo(device)) {
            showToast("已切换到「" + HidController.INSTANCE.deviceLabel(device) + "」");
        } else {
            connectToDevice(device, 0);
        }
    }

    /** Remembers the device as the one to auto-connect first; announce tells the user so. */
    public void savePreferredDevice(BluetoothDevice device, boolean announce) {
        HidController.INSTANCE.setPreferredAddress(device.getAddress());
        // The same key is read in onCreate, so the choice survives a restart; apply writes it in
        // the background.
        getSharedPreferences("settings", MODE_PRIVATE).edit().putString("preferred_address", device.getAddress()).apply();
        if (announce) {
            showToast("已设为默认电脑：「" + HidController.INSTANCE.deviceLabel(device) + "」");
        }
    }

    private boolean checkConnected() {
        if (HidController.INSTANCE.isConnected()) return true;
        showToast(NOT_CONNECTED);
        return false;
    }

    public void clickMouseButton(int mask) {
        // The press and release go out only when checkConnected finds a host.
        if (checkConnected()) HidController.INSTANCE.click(mask);
    }

    public void sendKey(HidKey key) {
        if (checkConnected()) HidController.INSTANCE.tapCombo(key.getModifier(), key.getKeycode());
    }

    /** Han characters become pinyin; what the keyboard can't type is dropped and counted. */
    public Pair<String, Integer> sanitizeForKeyboard(String raw) {
        // The first call builds the transliterator, which can be slow; later calls reuse it.
        Transliterator transliterator = (Transliterator) transliteratorHolder.getValue();
        // When no transliterator exists, Han text stays as it is and is then dropped by the filter
        // below.
        String text = transliterator != null ? transliterator.transliterate(raw) : raw;
        StringBuilder kept = new StringBuilder();
        int dropped = 0;
        // The loop steps by code point, so a surrogate pair counts as one character.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int c = text.codePointAt(i);
            // Code points beyond the Basic Multilingual Plane are always dropped; for example, "a"
            // followed by one emoji gives kept "a" and dropped 1.
            if (c < 0x10000 && HidKeycodes.INSTANCE.isSendable((char) c)) {
                kept.append((char) c);
            } else {
                dropped++;
            }
        }
        return Pair.create(kept.toString(), dropped);
    }

    public void updateKeyboardPreview() {
        // Runs on every edit through KeyboardInputWatcher and sanitizes the whole field each time.
        Pair<String, Integer> result = sanitizeForKeyboard(binding.kbInput.getText().toString());
        // The line about skipped characters appears only when at least one was dropped.
        binding.kbPreview.setText("将发送：" + result.first
                + (result.second > 0 ? "\n（" + result.second + " 个字符无法发送，会被跳过）" : ""));
    }

    /** Ends the batch once, whichever of the last key and the fallback comes first. */
    public void finishSendingText(int keyCount, int dropped) {
        // The guard keeps a second caller, such as the fallback after the last key, from ending
        // the batch again.
        if (!typing) return;
        typing = false;
        // Removes the batch callbacks still queued, so no key is typed after the batch has ended.
        for (Runnable r : pendingRunnables) {
            handler.removeCallbacks(r);
        }
        pendingRunnables.clear();
        // Enter is tapped once after the batch only while the switch is on.
        if (binding.switchEnterAfter.isChecked()) {
            HidController.INSTANCE.tapCombo(0, HidKeycodes.ENTER);
        }
        binding.btnSendText.setText(R.string.send_text);
        binding.btnSendText.setTextColor(ContextCompat.getColor(this, R.color.send_idle));
        showToast("已发送 " + keyCount + " 个字符" + (dropped > 0 ? "，跳过 " + dropped + " 个无法发送的字符" : ""));
    }

    public void applyGyroSensitivity(int progress) {
        // Maps progress to progress plus 2 over 10, so 0 gives 0.2 and 13 gives 1.5; Locale.US
        // keeps a dot as the decimal point in the label.
        float value = (progress + 2) / 10f;
        gyro.setSensitivity(value);
        binding.valueGyro.setText(String.format(Locale.US, "%.1f", value));
    }

    public void applyTouchSensitivity(int progress) {
        // Maps progress to progress plus 5 over 10, so 0 gives 0.5 and 15 gives 2.0.
        float value = (progress + 5) / 10f;
        binding.touchpad.setSensitivity(value);
        binding.valueSensitivity.setText(String.format(Locale.US, "%.1f", value));
    }
}
