/*
 * Reads boolean theme attributes with a fallback.
 */
package util;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {
    private ThemeUtils() {}

    /** The theme's boolean for attr, or defaultValue when the theme does not set it. */
    public static boolean resolveBooleanAttr(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final value, and a value of any
        // other type is treated like an unset one and gives defaultValue.
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
