/*
 * Lists the attribute ids to read from a text appearance style, and their order gives each value's
 * index in the obtained array.
 */
package res;

import com.milarix.phonemouse.R;

public final class Styleables {
    private Styleables() {}

    /**
     * The text appearance attributes that LineSpacingTextView reads, in ascending id order:
     * index 1 is android:lineHeight and index 2 the app's lineHeight.
     */
    public static final int[] TEXT_APPEARANCE = {
            android.R.attr.letterSpacing, android.R.attr.lineHeight, R.attr.lineHeight
    };
}
