package app.control;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milarix.phonemouse.MainActivity;
import com.milarix.phonemouse.hid.HidKeycodes;

import kotlin.jvm.internal.Ref;

/**
 * 翻页触控区的触控处理。
 *
 * <p>按下时记下位置和 {@code SystemClock.uptimeMillis()} 时间戳，抬起时按位移和按压时长判断：
 * <ul>
 *   <li>**快速轻拍**（位移 &lt;24dp 且 按压时长 &lt;400ms）→ 翻下页；
 *   <li>**竖向刷**（|dy| &gt;= |dx| 且 dy &gt; 24dp）→ 翻下页；
 *   <li>**竖向反刷**（|dy| &gt;= |dx| 且 dy &lt; -24dp）→ 翻上页；
 *   <li>**横向右刷**（|dx| &gt; |dy| 且 dx &gt; 24dp）→ 翻下页；
 *   <li>**横向左刷**（|dx| &gt; |dy| 且 dx &lt; -24dp）→ 翻上页；
 *   <li>其它 → 不发键。
 * </ul>
 */
public final class SwipeTouchListener implements View.OnTouchListener {

    public final Ref.FloatRef startXRef;
    public final Ref.FloatRef startYRef;
    public final Ref.LongRef downTimeRef;
    public final MainActivity activity;

    public SwipeTouchListener(Ref.FloatRef startXRef, Ref.FloatRef startYRef, Ref.LongRef downTimeRef, MainActivity activity) {
        this.startXRef = startXRef;
        this.startYRef = startYRef;
        this.downTimeRef = downTimeRef;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final MainActivity a = activity;
        int action = event.getActionMasked();
        // DOWN is consumed so that the matching UP is delivered to this listener.
        if (action == MotionEvent.ACTION_DOWN) {
            startXRef.element = event.getX();
            startYRef.element = event.getY();
            downTimeRef.element = SystemClock.uptimeMillis();
            return true;
        }
        // MOVE and CANCEL are consumed without a key. A cancelled gesture never reaches the checks
        // below.
        if (action != MotionEvent.ACTION_UP) {
            return true;
        }
        // UP：按位移 + 按压时长判轻拍 vs 刷
        float dx = event.getX() - startXRef.element;
        float dy = event.getY() - startYRef.element;
        long held = SystemClock.uptimeMillis() - downTimeRef.element;
        float absX = Math.abs(dx);
        float absY = Math.abs(dy);
        // The threshold is 24dp in pixels. At density 2.75 it is 66 px.
        final float thr = 24f * a.getResources().getDisplayMetrics().density;

        // The tap rule is checked first. A small movement held for 400 ms or more matches no
        // branch and sends nothing.
        if (absX < thr && absY < thr && held < 400L) {
            // 快速轻拍 = 下一页
            a.sendKey(HidKeycodes.INSTANCE.getPRESENT_NEXT());
        } else if (absY >= absX && dy > thr) {
            a.sendKey(HidKeycodes.INSTANCE.getPRESENT_NEXT());
        } else if (absY >= absX && dy < -thr) {
            a.sendKey(HidKeycodes.INSTANCE.getPRESENT_PREV());
        } else if (absX > absY && dx > thr) {
            a.sendKey(HidKeycodes.INSTANCE.getPRESENT_NEXT());
        } else if (absX > absY && dx < -thr) {
            a.sendKey(HidKeycodes.INSTANCE.getPRESENT_PREV());
        }
        // performClick runs on every UP, whether a key was sent or not.
        v.performClick();
        return true;
    }
}
