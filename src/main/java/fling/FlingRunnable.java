/*
 * Keeps the pointer moving after a touchpad fling: each run sends one frame's share of the
 * velocity, scales both components by the view's friction and reposts itself on the view's main
 * handler every 16 ms. The velocity sits in Ref.FloatRef holders shared with the caller, and the
 * view's flingRunnable field marks a running fling.
 */
package fling;

import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.ui.TouchpadView;

import kotlin.jvm.internal.Ref;

/**
 * 抬手后的惯性滑动：每 16ms 按剩余速度移动一次指针，再乘以摩擦系数减速；速度低于
 * flingMinVelocity 或电脑已断开时停止。
 */
public final class FlingRunnable implements Runnable {
    public final Ref.FloatRef vx;
    public final TouchpadView view;
    public final Ref.FloatRef vy;

    public FlingRunnable(Ref.FloatRef vx, TouchpadView view, Ref.FloatRef vy) {
        this.vx = vx;
        this.view = view;
        this.vy = vy;
    }

    @Override
    public void run() {
        final TouchpadView v = view;
        // The stop test uses the vector length, so (30, 40) px/s counts as 50 and one fast axis
        // keeps it going.
        if (!HidController.INSTANCE.isConnected() || Math.hypot(vx.element, vy.element) < v.flingMinVelocity) {
            // Returning without reposting ends the loop, and the cleared field shows that no fling
            // is running.
            v.flingRunnable = null;
            return;
        }
        // Velocities are in px/s, so one 16 ms frame moves by a sixtieth of them.
        v.sendMove(vx.element * 0.016f, vy.element * 0.016f);
        vx.element *= v.flingFriction;
        vy.element *= v.flingFriction;
        v.mainHandler.postDelayed(this, 16L);
    }
}
