/*
 * Extends AppCompatTextView so that applying a text appearance also applies the line height it
 * specifies, when a boolean theme attribute allows it (default true). The static helper returns
 * the first usable dimension among the given indices and follows theme attribute references.
 */
package ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import res.Styleables;
import util.ThemeUtils;

/** 可以从 textAppearance 里读取行高的 TextView。*/
public final class LineSpacingTextView extends AppCompatTextView {
    /** 依次查找给定的属性，返回第一个可用的尺寸；属性指向主题属性时，先从主题里解析。 */
    public static int resolveFirstDimension(Context context, TypedArray attributes, int... indices) {
        int result = -1;
        // The loop stops at the first index that yields a non-negative size, so 0 also ends the
        // search. With indices 1 and 2, if 1 yields -1 and 2 yields 24, the result is 24.
        for (int i = 0; i < indices.length && result < 0; i++) {
            int attrIndex = indices[i];
            TypedValue value = new TypedValue();
            if (attributes.getValue(attrIndex, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                int[] attrs = { value.data };
                // A one-element attribute array puts the resolved value at index 0. The array is
                // recycled right after reading.
                TypedArray attributes2 = context.getTheme().obtainStyledAttributes(attrs);
                result = attributes2.getDimensionPixelSize(/*index=*/ 0, /*defaultValue=*/ -1);
                attributes2.recycle();
            } else {
                result = attributes.getDimensionPixelSize(attrIndex, -1);
            }
        }
        return result;
    }

    /** 用给定的 textAppearance 给 TextView 打样式；主题允许时，把其中指定的行高也应用上。*/
    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (ThemeUtils.resolveBooleanAttr(context, 2130904132, true)) {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(resId, Styleables.TEXT_APPEARANCE);
            int lineHeight = resolveFirstDimension(getContext(), attributes, 1, 2);
            attributes.recycle();
            // lineHeight 小于零说明 textAppearance 中未指定，保持原状。
            if (lineHeight >= 0) setLineHeight(lineHeight);

        }
    }

    public LineSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
