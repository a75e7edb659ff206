/*
 * Turns finger gestures on this view into mouse motion, button state, wheel ticks and key taps,
 * all sent through HidController.INSTANCE. onTouchEvent is the single entry point. It moves
 * gestureState through one-finger states (PENDING, HOLD, SINGLE_MOVE, DRAG), two-finger states
 * (SCROLL, PINCH, ROTATE) and three-finger states (THREE_PENDING, THREE_DRAG), and feeds every
 * batched move sample to trackPointerMove, trackTwoFingerGesture or trackThreeFingerMove. Timed
 * steps come from three TouchpadDelayedAction objects posted on mainHandler, and a FlingRunnable
 * may be posted when a finger lifts. The fields hold shared gesture state, and resetGesture clears
 * timers, buttons and keys when a gesture is cancelled or the view is detached.
 */
package com.milarix.phonemouse.ui;

import fling.FlingRunnable;

import motion.TouchpadDelayedAction;
import motion.GestureState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.hid.HidKeycodes;

/**
 * Gesture state sits in public mutable fields. The delayed actions and the fling runnable are both
 * constructed with a reference to this view.
 */
public final class TouchpadView extends View {
    public static final int STABILITY;

    /**
     * Durations in milliseconds. They are either delays for mainHandler.postDelayed or limits
     * compared against differences of System.currentTimeMillis().
     */
    public final long holdDelay;
    public final long dragDelay;
    public final long twoFingerTapWindow;
    /**
     * Longest gap between one two-finger tap and the next two-finger touch-down for the pair to
     * count as a double tap.
     */
    public final long doubleTapWindow;
    /**
     * Delay before secondTapRunnable runs after a lone two-finger tap. A second two-finger touch
     * within doubleTapWindow removes it first.
     */
    public final long secondTapDelay;
    public final long threeFingerTapWindow;

    /**
     * Scaled finger travel, in view pixels, that makes one scroll or pan tick.
     */
    public final float scrollStep;
    /**
     * Horizontal travel a scroll must reach before horizontal pan ticks begin, so small sideways
     * drift during vertical scrolling is ignored.
     */
    public final float panThreshold;
    /**
     * Spread change in pixels and angle change in degrees that promote a SCROLL to PINCH or
     * ROTATE.
     */
    public final float pinchThreshold;
    public final float rotateThreshold;
    /**
     * Spread change per zoom tick, and degrees per rotate tap.
     */
    public final float pinchStep;
    public final float rotateStep;
    /**
     * Bounds for a two-finger horizontal swipe: net travel in pixels, total time in ms, and
     * average speed in px/s.
     */
    public final float swipeMinDistance;
    public final float swipeMaxDistance;
    public final long swipeTimeout;
    public final float swipeMinSpeed;
    /**
     * Minimum gap between two moveRelative reports. Motion arriving faster than this builds up in
     * remainderX/remainderY.
     */
    public final long moveIntervalMs;
    /**
     * Smoothed release speed in px/s that a single-finger move must reach to start a fling.
     */
    public final float flingMinVelocity;
    public final float flingFriction;

    /**
     * Bound to the main looper, so delayed actions and the fling run on the same thread that
     * delivers touch events and need no locking.
     */
    public final Handler mainHandler;

    /**
     * Three delayed actions that differ only by the integer passed to TouchpadDelayedAction. The
     * first two are posted at ACTION_DOWN, the third after a two-finger tap.
     */
    public final TouchpadDelayedAction holdRunnable;
    public final TouchpadDelayedAction dragRunnable;
    public final TouchpadDelayedAction secondTapRunnable;

    public final Paint fillPaint;
    public final Paint strokePaint;
    public final android.graphics.RectF touchRect;

    /**
     * Multiplier applied after applyAcceleration to each pixel delta before it becomes report
     * counts.
     */
    public float sensitivity = 2f;
    /**
     * Multiplies two-finger centroid travel before it is divided into scroll and pan ticks.
     */
    public float scrollSpeed = 1f;
    public boolean flingEnabled = true;
    public boolean hapticsEnabled = true;
    /**
     * Called at most once per 2500 ms when movement arrives while HidController reports no
     * connection.
     */
    public Function0 onNeedsConnection;

    /**
     * lastX/lastY is the last single-pointer position used for deltas, and downX/downY is the
     * touch-down point used for slop checks. remainderX/remainderY hold fractional report counts
     * not yet sent.
     */
    public float lastX, lastY;
    public float downX, downY;
    public float remainderX, remainderY;
    /**
     * Exponentially smoothed pointer velocity in px/s, updated by sendMove and read at ACTION_UP
     * to decide on a fling.
     */
    public float velocityX, velocityY;
    public long downTime;
    public long lastEventTime;
    public long lastMoveSentTime;
    /**
     * Zero at start, so the first disconnected move always fires onNeedsConnection.
     */
    public long lastConnectionRequest;

    /**
     * moved is only cleared at ACTION_DOWN. Once set, it blocks the single-finger click and the
     * three-finger tap for the rest of that touch.
     */
    public boolean moved;
    public boolean clickSuppressed;
    public boolean clickBlocked;
    public boolean doubleTapCandidate;
    public boolean threeFingerTapCandidate;

    public GestureState gestureState = GestureState.IDLE;

    /**
     * Centroid of the tracked fingers, shared by the two-finger and three-finger paths. Each path
     * reseeds it when its finger count begins.
     */
    public float centroidX, centroidY;
    public float threeFingerStartX, threeFingerStartY;
    /**
     * lastSpread is the distance between pointers 0 and 1. lastAngle is that segment's direction
     * in degrees from atan2. The accumulators collect their changes since the last tick or
     * promotion.
     */
    public float lastSpread, lastAngle;
    public float pinchAccum, rotateAccum;
    /**
     * Net horizontal centroid travel and total path length since the second finger landed, used
     * for swipe and tap decisions.
     */
    public float totalDeltaX, totalTravel;
    /**
     * Scaled scroll distance not yet turned into whole ticks, kept so slow movement still adds up
     * to ticks.
     */
    public float scrollRemainderY, panRemainderX;
    public long twoFingerDownTime;
    public long scrollStartTime;
    public boolean panStarted;
    /**
     * True when this two-finger touch began within doubleTapWindow of the previous two-finger tap.
     * alternateKey flips on each double tap and chooses which of two key combos is sent.
     */
    public boolean doubleTapFlag;
    public boolean alternateKey;

    /**
     * Time of the last recognised two-finger tap. Zero means there has been none yet.
     */
    public long lastTapTime;

    /**
     * Platform distance a finger must travel from its start before a touch counts as movement
     * rather than a tap.
     */
    public final int touchSlop;

    public FlingRunnable flingRunnable;

    /**
     * Position and visibility of the on-screen touch indicator drawn by onDraw.
     */
    public float touchX;
    public float touchY;
    public boolean indicatorVisible;

    static {
        STABILITY = 0;
    }

    public TouchpadView(Context context, AttributeSet set) {
        super(context, set, 0);
        this.holdDelay = 300L;
        this.dragDelay = 650L;
        this.twoFingerTapWindow = 320L;
        this.doubleTapWindow = 450L;
        this.secondTapDelay = 260L;
        this.threeFingerTapWindow = 350L;
        this.scrollStep = 30f;
        this.panThreshold = 90f;
        this.pinchThreshold = 36f;
        this.rotateThreshold = 14f;
        this.pinchStep = 20f;
        this.rotateStep = 15f;
        this.swipeMinDistance = 40f;
        this.swipeMaxDistance = 90f;
        this.swipeTimeout = 350L;
        this.swipeMinSpeed = 700f;
        this.moveIntervalMs = 8L;
        this.flingMinVelocity = 340f;
        this.flingFriction = 0.9f;
        // Times below are all measured with System.currentTimeMillis(), so every window compares
        // wall-clock differences.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Created once and reused, so removeCallbacks with the same instance cancels any earlier
        // post.
        this.holdRunnable = new TouchpadDelayedAction(this, 0);
        this.dragRunnable = new TouchpadDelayedAction(this, 1);
        this.secondTapRunnable = new TouchpadDelayedAction(this, 2);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(1440551445);
        fill.setStyle(Paint.Style.FILL);
        this.fillPaint = fill;
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setColor(-1998777835);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(3f);
        this.strokePaint = stroke;
        this.touchRect = new RectF();
        setClickable(true);
        setFocusable(true);
    }

    public final void setSensitivity(float value) {
        this.sensitivity = value;
    }

    public final void setScrollSpeed(float value) {
        this.scrollSpeed = value;
    }

    public final void setFlingEnabled(boolean enabled) {
        this.flingEnabled = enabled;
    }

    public final boolean getFlingEnabled() {
        return this.flingEnabled;
    }

    public final void setHapticsEnabled(boolean enabled) {
        this.hapticsEnabled = enabled;
    }

    public final boolean getHapticsEnabled() {
        return this.hapticsEnabled;
    }

    public final Function0 getOnNeedsConnection() {
        return this.onNeedsConnection;
    }

    public final void setOnNeedsConnection(Function0 listener) {
        this.onNeedsConnection = listener;
    }

    public final float getScrollSpeed() {
        return this.scrollSpeed;
    }

    public final float getSensitivity() {
        return this.sensitivity;
    }

    /**
     * Cancels the hold, drag and fling callbacks, releases all buttons and keys, and returns to
     * IDLE. secondTapRunnable, moved and indicatorVisible are left as they are.
     */
    public final void resetGesture() {
        this.mainHandler.removeCallbacks(this.holdRunnable);
        this.mainHandler.removeCallbacks(this.dragRunnable);
        FlingRunnable runnable = this.flingRunnable;
        if (runnable != null) {
            this.mainHandler.removeCallbacks(runnable);
        }
        this.flingRunnable = null;
        HidController controller = HidController.INSTANCE;
        controller.setButtons(0);
        controller.releaseAllKeys();
        this.gestureState = GestureState.IDLE;
        this.clickSuppressed = false;
        this.doubleTapCandidate = false;
        this.threeFingerTapCandidate = false;
        this.clickBlocked = false;
    }

    /**
     * Updates the smoothed velocity, then accumulates accelerated, sensitivity-scaled deltas and
     * sends their whole-number part. Example: velocity 0, dx=10 over dt=16 ms gives velocityX =
     * 10/16*1000*0.35 ≈ 218.75. applyAcceleration(10) is 36, and 36 * sensitivity 2 = 72 is added
     * to remainderX.
     */
    public final void sendMove(float dx, float dy) {
        HidController controller = HidController.INSTANCE;
        if (controller.isConnected()) {
            long now = System.currentTimeMillis();
            long dt = now - this.lastEventTime;
            // Clamp the interval to at least 1 ms so two events in the same millisecond do not
            // divide by zero.
            if (dt < 1L) {
                dt = 1L;
            }
            // Exponentially smoothed velocity, used for fling on release
            float alpha = 0.65f;
            float invAlpha = 0.35f;
            this.velocityX = (this.velocityX * alpha) + ((dx / dt) * 1000f * invAlpha);
            this.velocityY = (this.velocityY * alpha) + ((dy / dt) * 1000f * invAlpha);
            this.lastEventTime = now;

            this.remainderX += applyAcceleration(dx) * this.sensitivity;
            this.remainderY += applyAcceleration(dy) * this.sensitivity;
            // The int cast truncates toward zero, so the remainder keeps its sign. For example,
            // 2.7 sends 2 and keeps 0.7, and -2.7 sends -2 and keeps -0.7.
            int sendX = (int) this.remainderX;
            int sendY = (int) this.remainderY;
            if (sendX == 0 && sendY == 0) {
                return;
            }
            // Rate-limit reports; the fractional remainder is kept for the next one
            if (now - this.lastMoveSentTime < this.moveIntervalMs) {
                return;
            }
            this.remainderX -= sendX;
            this.remainderY -= sendY;
            this.lastMoveSentTime = now;
            controller.moveRelative(sendX, sendY);
            return;
        }
        // While disconnected, nothing is accumulated and lastEventTime is not updated. Only the
        // throttled connection request happens here.
        long now = System.currentTimeMillis();
        if (now - this.lastConnectionRequest > 2500L) {
            this.lastConnectionRequest = now;
            Function0 listener = this.onNeedsConnection;
            if (listener != null) {
                listener.invoke();
            }
        }
    }

    public final void hapticTick() {
        if (!this.hapticsEnabled) {
            return;
        }
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    /**
     * Computes the delta from the previous sample and stores the new position even while the
     * finger is still inside the slop. So when the slop is first crossed, only that sample's delta
     * is sent, not the whole distance from downX/downY. IDLE and multi-finger states ignore
     * single-pointer samples.
     */
    public final void trackPointerMove(float x, float y) {
        float dx = x - this.lastX;
        float dy = y - this.lastY;
        this.lastX = x;
        this.lastY = y;
        if (dx == 0f && dy == 0f) {
            return;
        }
        switch (this.gestureState) {
            // Leaving the slop before any timed step turns the touch into plain pointer motion and
            // cancels both pending timers, so neither can change state later.
            case PENDING:
                if ((float) Math.hypot(x - this.downX, y - this.downY) > this.touchSlop) {
                    this.moved = true;
                    this.doubleTapCandidate = false;
                    this.threeFingerTapCandidate = false;
                    this.mainHandler.removeCallbacks(this.holdRunnable);
                    this.mainHandler.removeCallbacks(this.dragRunnable);
                    this.gestureState = GestureState.SINGLE_MOVE;
                    sendMove(dx, dy);
                }
                break;
            // Moving past the slop from HOLD holds button 1 and enters DRAG. doubleTapCandidate is
            // not cleared here, unlike in PENDING.
            case HOLD:
                if ((float) Math.hypot(x - this.downX, y - this.downY) > this.touchSlop) {
                    this.moved = true;
                    this.mainHandler.removeCallbacks(this.dragRunnable);
                    this.gestureState = GestureState.DRAG;
                    HidController.INSTANCE.setButtons(1);
                    sendMove(dx, dy);
                }
                break;
            case DRAG:
            case SINGLE_MOVE:
                this.moved = true;
                sendMove(dx, dy);
                break;
            default:
                break;
        }
    }

    /**
     * Tracks the mean position of three or more fingers. Drift past touchSlop from the start
     * centroid presses button 1 and enters THREE_DRAG. Execution then falls through to the
     * THREE_DRAG check, so the delta that crossed the slop is already sent in the same call.
     */
    public final void trackThreeFingerMove(float cx, float cy) {
        float dx = cx - this.centroidX;
        float dy = cy - this.centroidY;
        this.centroidX = cx;
        this.centroidY = cy;
        if (dx == 0f && dy == 0f) {
            return;
        }
        if (this.gestureState == GestureState.THREE_PENDING) {
            float dist = (float) Math.hypot(cx - this.threeFingerStartX, cy - this.threeFingerStartY);
            if (dist > this.touchSlop) {
                this.gestureState = GestureState.THREE_DRAG;
                this.threeFingerTapCandidate = false;
                this.moved = true;
                HidController.INSTANCE.setButtons(1);
                hapticTick();
            }
        }
        if (this.gestureState == GestureState.THREE_DRAG) {
            this.moved = true;
            sendMove(dx, dy);
        }
    }

    /**
     * Updates centroid, spread and angle for pointers 0 and 1, then turns accumulated change into
     * scroll, pan, zoom or rotate output for the current two-finger state. The early return skips
     * a sample with no centroid motion only while both accumulators are empty, so a pure spread or
     * twist is still measured.
     */
    public final void trackTwoFingerGesture(float x1, float y1, float x2, float y2) {
        float cx = (x1 + x2) / 2f;
        float cy = (y1 + y2) / 2f;
        float dx = cx - this.centroidX;
        float dy = cy - this.centroidY;
        this.centroidX = cx;
        this.centroidY = cy;
        if (dx == 0f && dy == 0f && this.pinchAccum == 0f && this.rotateAccum == 0f) {
            return;
        }
        float dist = (float) Math.hypot(x2 - x1, y2 - y1);
        float angle = (float) Math.atan2(y2 - y1, x2 - x1) * 180f / (float) Math.PI;
        this.pinchAccum += dist - this.lastSpread;
        // Wrap the angle change into [-180, 180]
        float deltaAngle = angle - this.lastAngle;
        if (deltaAngle > 180f) {
            deltaAngle -= 360f;
        } else if (deltaAngle < -180f) {
            deltaAngle += 360f;
        }
        this.rotateAccum += deltaAngle;
        this.lastSpread = dist;
        this.lastAngle = angle;
        this.totalTravel += (float) Math.hypot(dx, dy);
        this.totalDeltaX += dx;
        this.moved = true;
        if (this.totalTravel > this.touchSlop) {
            this.doubleTapCandidate = false;
        }

        // A scroll turns into a pinch or rotation once spread or angle change enough
        if (this.gestureState == GestureState.SCROLL) {
            if (Math.abs(this.pinchAccum) > this.pinchThreshold) {
                this.gestureState = GestureState.PINCH;
                this.doubleTapCandidate = false;
                this.pinchAccum = 0f;
                HidController.INSTANCE.pressKeys(1, new int[0]);
                hapticTick();
            } else if (Math.abs(this.rotateAccum) > this.rotateThreshold) {
                this.gestureState = GestureState.ROTATE;
                this.doubleTapCandidate = false;
                this.rotateAccum = 0f;
                hapticTick();
            }
        }

        switch (this.gestureState) {
            case SCROLL:
                // Example with scrollSpeed 1: scrollRemainderY reaches 65, so vTicks is 2, 5 is
                // kept, and scroll(-2) is sent. Tick signs are opposite to the finger's vertical
                // movement.
                this.scrollRemainderY += dy * this.scrollSpeed;
                this.panRemainderX += dx * this.scrollSpeed;
                int vTicks = (int) (this.scrollRemainderY / this.scrollStep);
                if (vTicks != 0) {
                    this.scrollRemainderY -= vTicks * this.scrollStep;
                    HidController.INSTANCE.scroll(-vTicks);
                }
                if (!this.panStarted && Math.abs(this.panRemainderX) >= this.panThreshold) {
                    this.panStarted = true;
                    // Once panning starts, the overshoot is cut down so exactly one step is left
                    // beyond the threshold. For example, 95 minus 60 leaves 35, which gives one
                    // pan tick at once and keeps 5.
                    this.panRemainderX -= (this.panThreshold - this.scrollStep) * Math.signum(this.panRemainderX);
                }
                if (this.panStarted) {
                    int hTicks = (int) (this.panRemainderX / this.scrollStep);
                    if (hTicks != 0) {
                        this.panRemainderX -= hTicks * this.scrollStep;
                        HidController.INSTANCE.panScroll(hTicks);
                    }
                }
                break;
            case PINCH:
                // Spreading the fingers gives positive ticks and pinching them gives negative
                // ticks. Both are sent as scroll values while the PINCH state holds.
                int zoomTicks = (int) (this.pinchAccum / this.pinchStep);
                if (zoomTicks != 0) {
                    this.pinchAccum -= zoomTicks * this.pinchStep;
                    HidController.INSTANCE.scroll(zoomTicks);
                }
                break;
            case ROTATE:
                int rotTicks = (int) (this.rotateAccum / this.rotateStep);
                if (rotTicks != 0) {
                    this.rotateAccum -= rotTicks * this.rotateStep;
                    // At most four taps are sent per sample, but the full rotTicks amount has
                    // already been subtracted. Example: rotateAccum 80 gives 5 ticks and keeps 5°,
                    // but only four taps are sent.
                    int steps = Math.min(Math.abs(rotTicks), 4);
                    for (int i = 0; i < steps; i++) {
                        HidController.INSTANCE.tapCombo(5, rotTicks > 0 ? HidKeycodes.RIGHT : HidKeycodes.LEFT);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Detaching cancels posted callbacks and releases held buttons and keys, so nothing stays
        // pressed after the view is gone.
        super.onDetachedFromWindow();
        resetGesture();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!indicatorVisible) {
            return;
        }
        // A larger disc marks HOLD. A frame inset by 2 px, with a 3 px stroke, marks an active
        // drag so it stays inside the view bounds.
        float radius = (this.gestureState == GestureState.HOLD) ? 32f : 26f;
        canvas.drawCircle(touchX, touchY, radius, fillPaint);
        canvas.drawCircle(touchX, touchY, 14f, strokePaint);
        if (this.gestureState == GestureState.DRAG || this.gestureState == GestureState.THREE_DRAG) {
            touchRect.set(2f, 2f, getWidth() - 2f, getHeight() - 2f);
            canvas.drawRoundRect(touchRect, 16f, 16f, strokePaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final Handler handler = this.mainHandler;
        // Snapshot taken at entry. Each branch below decides from the state before this event,
        // even when a tracking call changes this.gestureState partway through a batch.
        final GestureState gestureState = this.gestureState;
        final TouchpadDelayedAction dragRunnable = this.dragRunnable;
        final TouchpadDelayedAction holdRunnable = this.holdRunnable;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                downTime = System.currentTimeMillis();
                lastEventTime = downTime;
                velocityX = 0f;
                velocityY = 0f;
                remainderX = 0f;
                remainderY = 0f;
                moved = false;
                clickSuppressed = false;
                clickBlocked = false;
                doubleTapCandidate = false;
                threeFingerTapCandidate = false;
                doubleTapFlag = false;
                this.gestureState = GestureState.PENDING;
                // Both timers run from touch-down. Moving past the slop, a second finger, or
                // lifting the finger removes them before they fire.
                handler.postDelayed(holdRunnable, holdDelay);
                handler.postDelayed(dragRunnable, dragDelay);
                touchX = event.getX();
                touchY = event.getY();
                indicatorVisible = true;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Historical samples are replayed oldest first, so accumulated deltas follow the
                // whole finger path rather than only the newest point.
                switch (gestureState) {
                    case SCROLL:
                    case PINCH:
                    case ROTATE:
                        // Two-finger tracking reads only pointer indices 0 and 1, even when more
                        // fingers are down.
                        if (event.getPointerCount() >= 2) {
                            int histo = event.getHistorySize();
                            for (int i = 0; i < histo; i++) {
                                trackTwoFingerGesture(
                                        event.getHistoricalX(0, i),
                                        event.getHistoricalY(0, i),
                                        event.getHistoricalX(1, i),
                                        event.getHistoricalY(1, i)
                                );
                            }
                            trackTwoFingerGesture(
                                    event.getX(0),
                                    event.getY(0),
                                    event.getX(1),
                                    event.getY(1)
                            );
                        }
                        break;

                    case THREE_PENDING:
                    case THREE_DRAG:
                        if (event.getPointerCount() >= 3) {
                            int histo = event.getHistorySize();
                            for (int i = 0; i < histo; i++) {
                                float sumX = 0f;
                                float sumY = 0f;
                                // All current pointers are averaged here, so a fourth finger also
                                // shifts the centroid.
                                for (int p = 0; p < event.getPointerCount(); p++) {
                                    sumX += event.getHistoricalX(p, i);
                                    sumY += event.getHistoricalY(p, i);
                                }
                                float avgX = sumX / event.getPointerCount();
                                float avgY = sumY / event.getPointerCount();
                                trackThreeFingerMove(avgX, avgY);
                            }
                            float sumX = 0f;
                            float sumY = 0f;
                            for (int p = 0; p < event.getPointerCount(); p++) {
                                sumX += event.getX(p);
                                sumY += event.getY(p);
                            }
                            float avgX = sumX / event.getPointerCount();
                            float avgY = sumY / event.getPointerCount();
                            trackThreeFingerMove(avgX, avgY);
                        }
                        break;

                    default:
                        int histo = event.getHistorySize();
                        for (int i = 0; i < histo; i++) {
                            trackPointerMove(
                                    event.getHistoricalX(i),
                                    event.getHistoricalY(i)
                            );
                        }
                        trackPointerMove(event.getX(), event.getY());
                        break;
                }

                touchX = event.getX();
                touchY = event.getY();
                indicatorVisible = true;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                handler.removeCallbacks(holdRunnable);
                handler.removeCallbacks(dragRunnable);
                long duration = System.currentTimeMillis() - downTime;

                switch (gestureState) {
                    case PENDING:
                    case HOLD:
                        // The click needs the touch to be unmoved, with no click suppression from
                        // a two-finger tap and no clickBlocked flag.
                        if (!clickSuppressed && !moved && !clickBlocked) {
                            HidController.INSTANCE.click(1);
                            hapticTick();
                        }
                        break;

                    case DRAG:
                        HidController.INSTANCE.setButtons(0);
                        hapticTick();
                        break;

                    case PINCH:
                        HidController.INSTANCE.releaseAllKeys();
                        break;

                    case ROTATE:
                        break;

                    // The three-finger tap fires only for an unmoved touch shorter than
                    // threeFingerTapWindow, measured from the first finger's downTime.
                    case THREE_PENDING:
                        if (this.threeFingerTapCandidate && !this.moved && duration < this.threeFingerTapWindow) {
                            HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getCOPY().getModifier(), HidKeycodes.INSTANCE.getCOPY().getKeycode());
                            hapticTick();
                        }
                        break;

                    case THREE_DRAG:
                        HidController.INSTANCE.setButtons(0);
                        hapticTick();
                        break;

                    case SINGLE_MOVE:
                        // Example: a 400 ms swipe ending with smoothed velocity (300, 200) has
                        // speed ≈ 360 px/s, which is at least 340, so a fling is posted. Any
                        // earlier fling is removed first, so only one runs at a time.
                        if (this.flingEnabled && duration < 900L) {
                            float speed = (float) Math.hypot(this.velocityX, this.velocityY);
                            if (!(speed < this.flingMinVelocity)) {
                                FlingRunnable old = this.flingRunnable;
                                if (old != null) {
                                    handler.removeCallbacks(old);
                                }
                                Ref.FloatRef vx = new Ref.FloatRef();
                                vx.element = this.velocityX;
                                Ref.FloatRef vy = new Ref.FloatRef();
                                vy.element = this.velocityY;
                                this.flingRunnable = new FlingRunnable(vx, this, vy);
                                handler.postDelayed(this.flingRunnable, 16L);
                            }
                        }
                        break;

                    case IDLE:
                    default:
                        break;
                }

                // Per-touch flags are cleared here, but moved, lastTapTime and alternateKey are
                // kept. lastTapTime and alternateKey carry over to the next touch for double-tap
                // detection.
                this.gestureState = GestureState.IDLE;
                this.clickSuppressed = false;
                this.doubleTapCandidate = false;
                this.threeFingerTapCandidate = false;
                this.clickBlocked = false;
                this.doubleTapFlag = false;
                this.indicatorVisible = false;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                resetGesture();
                indicatorVisible = false;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // getPointerCount() already includes the finger that just landed, so 2 means the
                // second finger and 3 or more means later fingers.
                int pointerCount = event.getPointerCount();
                handler.removeCallbacks(holdRunnable);
                handler.removeCallbacks(dragRunnable);

                if (event.getPointerCount() == 2) {
                    long now = System.currentTimeMillis();
                    // A second two-finger tap shortly after the previous one
                    this.doubleTapFlag = this.lastTapTime > 0L && now - this.lastTapTime < this.doubleTapWindow;
                    if (this.doubleTapFlag) {
                        handler.removeCallbacks(this.secondTapRunnable);
                    }
                    // A two-finger tap is possible only if the first finger was still pending and
                    // unmoved when the second one landed.
                    this.doubleTapCandidate = (gestureState == GestureState.PENDING) && !moved;
                    this.twoFingerDownTime = now;
                    this.gestureState = GestureState.SCROLL;

                    this.centroidX = (event.getX(0) + event.getX(1)) / 2f;
                    this.centroidY = (event.getY(0) + event.getY(1)) / 2f;
                    this.lastSpread = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    this.lastAngle = (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)) * 180f / (float) Math.PI;
                    this.pinchAccum = 0f;
                    this.rotateAccum = 0f;
                    this.totalTravel = 0f;
                    this.totalDeltaX = 0f;
                    this.scrollRemainderY = 0f;
                    this.panRemainderX = 0f;
                    this.panStarted = false;
                    this.scrollStartTime = now;
                } else if (event.getPointerCount() >= 3) {
                    // Keys pressed at pinch promotion are released before switching to the
                    // three-finger states.
                    if (gestureState == GestureState.PINCH) {
                        HidController.INSTANCE.releaseAllKeys();
                    }
                    // A fourth finger also lands here, which resets THREE_PENDING and its start
                    // centroid.
                    this.threeFingerTapCandidate = !moved;
                    this.doubleTapCandidate = false;
                    this.gestureState = GestureState.THREE_PENDING;
                    float sumX = 0f;
                    float sumY = 0f;
                    for (int p = 0; p < pointerCount; p++) {
                        sumX += event.getX(p);
                        sumY += event.getY(p);
                    }
                    this.centroidX = sumX / event.getPointerCount();
                    this.centroidY = sumY / event.getPointerCount();
                    this.threeFingerStartX = centroidX;
                    this.threeFingerStartY = centroidY;
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The count still includes the lifting finger, so 2 means two fingers become one.
                if (event.getPointerCount() == 2) {
                    long now = System.currentTimeMillis();
                    // A tap is recognised only while still in SCROLL, with no pinch or rotate
                    // promotion, no travel beyond touchSlop, and a lift within twoFingerTapWindow
                    // of the second finger landing.
                    if (this.doubleTapCandidate && now - this.twoFingerDownTime < this.twoFingerTapWindow && gestureState == GestureState.SCROLL) {
                        if (this.doubleTapFlag) {
                            this.alternateKey = !this.alternateKey;
                            if (this.alternateKey) {
                                HidController.INSTANCE.tapCombo(1, 46);
                            } else {
                                HidController.INSTANCE.tapCombo(1, 39);
                            }
                        } else {
                            handler.removeCallbacks(this.secondTapRunnable);
                            handler.postDelayed(this.secondTapRunnable, this.secondTapDelay);
                        }
                        hapticTick();
                        // Suppressing the click means the last finger lifting later will not also
                        // send a button click.
                        this.clickSuppressed = true;
                        this.lastTapTime = now;
                    } else if (gestureState == GestureState.SCROLL) {
                        // A short, fast horizontal two-finger swipe without panning
                        if (!panStarted) {
                            float delta = Math.abs(this.totalDeltaX);
                            long span = now - this.scrollStartTime;
                            // Example: totalDeltaX -60 over 50 ms. 60 is within 40..90, 50 ≤ 350,
                            // and 60/50*1000 = 1200 ≥ 700, so the LEFT combo is tapped. The
                            // divisor is clamped to at least 1 ms.
                            if (!(delta < this.swipeMinDistance)
                                    && !(delta > this.swipeMaxDistance)
                                    && span <= this.swipeTimeout
                                    && !(delta / (span < 1L ? 1L : span) * 1000f < this.swipeMinSpeed)) {
                                HidController.INSTANCE.tapCombo(4,
                                        this.totalDeltaX > 0f ? HidKeycodes.RIGHT : HidKeycodes.LEFT);
                                hapticTick();
                            }
                        }
                    } else if (gestureState == GestureState.PINCH) {
                        HidController.INSTANCE.releaseAllKeys();
                    }
                    this.doubleTapCandidate = false;
                }

                // lastX/lastY come from a finger that stays: when pointer 0 lifts, pointer 1
                // becomes pointer 0 of the next move.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Fractional motion built up from earlier fingers is dropped so it is not sent
                // along with the remaining finger's movement.
                remainderX = 0f;
                remainderY = 0f;
                // This uses the snapshot taken at entry. An ongoing three-finger drag keeps its
                // button held, and a pending three-finger tap stays pending until the last lift.
                // Anything else falls back to PENDING with the remaining finger, and since moved
                // is not cleared, the final ACTION_UP will not click.
                this.gestureState = (gestureState == GestureState.THREE_DRAG
                        || gestureState == GestureState.THREE_PENDING)
                        ? gestureState
                        : GestureState.PENDING;
                return true;
            }
        }

        // Actions not handled above go to the default View handling.
        return super.onTouchEvent(event);
    }

    // Non-linear pointer acceleration; tiny deltas are treated as jitter
    public static float applyAcceleration(float value) {
        float absVal = Math.abs(value);
        if (absVal < 0.01f) {
            return 0f;
        }
        float gain = 1f + 0.22f * absVal + absVal * absVal * 0.004f;
        return Math.signum(value) * absVal * gain;
    }
}
