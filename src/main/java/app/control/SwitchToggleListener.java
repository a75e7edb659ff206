/*
 * Applies switch changes to the activity's GyroMouse, chosen by action: 0 turns the gyro mouse on
 * or off, and 1 and 2 copy the switch state into X and Y inversion. Turning it on requires an
 * active HID connection; without one, a toast is shown and switchGyro is set back off. Actions
 * other than 0 to 2 do nothing.
 */
package app.control;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidController;

import motion.GyroMouse;

public final class SwitchToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The target is cast to MainActivity for actions 0 to 2. Any other type throws
     * ClassCastException.
     */
    public final KeyEvent.Callback target;
    public final int action;

    public SwitchToggleListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        KeyEvent.Callback callback = this.target;
        switch (this.action) {
            case 0: {
                MainActivity mainActivity = (MainActivity)callback;
                if (isChecked) {
                    if (!HidController.INSTANCE.isConnected()) {
                        mainActivity.showToast("请先完成蓝牙配对");
                        // Unchecking here keeps the switch from showing on while the gyro stays
                        // idle.
                        mainActivity.binding.switchGyro.setChecked(false);
                    } else {
                        GyroMouse gyro = mainActivity.gyro;
                        // Old samples are cleared before calibrating is set, so calibration starts
                        // from an empty set.
                        gyro.calibrationSamples.clear();
                        gyro.calibrating = true;
                        Sensor sensor = gyro.gyroSensor;
                        // Without a gyroscope sensor no listener is registered, yet active is
                        // still set to true.
                        if (sensor != null) {
                            gyro.sensorManager.registerListener(gyro, sensor, SensorManager.SENSOR_DELAY_GAME);
                        }
                        gyro.active = true;
                    }
                } else {
                    GyroMouse gyro = mainActivity.gyro;
                    // reset runs before stop, the same order used when the gyro panel is hidden.
                    gyro.reset();
                    gyro.stop();
                }
                return;
            }
            case 1: {
                GyroMouse gyro = ((MainActivity)callback).gyro;
                gyro.invertX = isChecked;
                return;
            }
            case 2: {
                GyroMouse gyro = ((MainActivity)callback).gyro;
                gyro.invertY = isChecked;
                return;
            }
        }
    }
}
