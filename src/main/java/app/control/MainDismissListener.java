/*
 * When its dialog is dismissed, stops the activity's device scan, but only while the activity's
 * idle flag is false. This way, closing the dialog does not leave a scan running.
 */
package app.control;

import android.content.DialogInterface;

import com.milarix.phonemouse.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        if (!mainActivity.idle) {
            mainActivity.stopScan();
        }
    }
}
