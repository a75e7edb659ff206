/*
 * Applies a seek bar's progress to the activity. Mode 0 sets gyro sensitivity, and any other mode
 * sets touch sensitivity. The value is applied on each change, not on release, so dragging updates
 * the setting continuously.
 */
package app.control;

import android.widget.SeekBar;

import com.milarix.phonemouse.MainActivity;

public final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final int mode;

    public SeekBarListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private final void handleBarStart(SeekBar seekBar) {
    }

    private final void handleBarEnd(SeekBar seekBar) {
    }

    private final void handleBarTick(SeekBar seekBar) {
    }

    private final void handleBarRelease(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // The value is applied on every change, whether or not the user made it. fromUser is
                // not checked, so setting progress from code also applies it.
                mainActivity.applyGyroSensitivity(progress);
                return;
            // Every mode other than 0, negative ones included, goes to touch sensitivity.
            default:
                mainActivity.applyTouchSensitivity(progress);
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Starting and stopping a drag do nothing in any mode.
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            default:
                return;
        }
    }
}
