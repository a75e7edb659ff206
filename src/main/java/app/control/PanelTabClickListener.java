/*
 * Shows only the panel whose tab was clicked and hides the rest, then winds down input tied to a
 * hidden panel. If the touchpad panel is hidden, its gesture is reset. If the gyro panel is
 * hidden, the gyro is reset and stopped and its switch is turned off.
 */
package app.control;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milarix.phonemouse.MainActivity;

import java.util.List;

/** 切换面板标签：只显示被点中的面板，离开触控板或陀螺仪面板时停止对应功能。 */
public final class PanelTabClickListener implements View.OnClickListener {
    /**
     * Each element must be a Pair of a tab LinearLayout and its panel ViewGroup. Any other
     * element throws ClassCastException.
     */
    public final List tabs;
    public final LinearLayout selectedTab;
    public final MainActivity activity;

    public PanelTabClickListener(List tabs, MainActivity activity, LinearLayout selectedTab) {
        this.tabs = tabs;
        this.activity = activity;
        this.selectedTab = selectedTab;
    }

    @Override
    public final void onClick(View view) {
        for (Object item : this.tabs) {
            Pair pair = (Pair)item;
            LinearLayout tab = (LinearLayout)pair.first;
            ViewGroup panel = (ViewGroup)pair.second;
            // Tabs are matched by reference. If selectedTab is not in the list, every tab is
            // deselected and every panel hidden.
            boolean on = tab == this.selectedTab;
            tab.setSelected(on);
            panel.setVisibility(on ? View.VISIBLE : View.GONE);
        }
        // These checks read the current visibility, so they run on every click while that panel is
        // hidden, not only when leaving it.
        if (this.activity.binding.panelTouchpad.getVisibility() != View.VISIBLE) {
            this.activity.binding.touchpad.resetGesture();
        }
        if (this.activity.binding.panelGyro.getVisibility() != View.VISIBLE) {
            MainActivity activity = this.activity;
            activity.gyro.reset();
            activity.gyro.stop();
            if (activity.binding.switchGyro.isChecked()) {
                activity.binding.switchGyro.setChecked(false);
            }
        }
    }
}
