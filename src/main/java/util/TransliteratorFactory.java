/*
 * Builds ICU transliterators from compound ids, where each rule after a semicolon runs on the
 * previous rule's output.
 */
package util;

import android.icu.text.Transliterator;

/** 拼音转写器：把汉字转成电脑键盘能打出的拼音。 */
public final class TransliteratorFactory {
    private TransliteratorFactory() {}

    /** Han characters to plain ASCII pinyin, e.g. "你好" -> "ni hao". */
    public static Transliterator createTransliterator() {
        // Latin-ASCII removes the tone marks that Han-Latin adds, leaving only sendable letters.
        return Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    /** Han characters to pinyin with tone marks; the marks are later dropped as unsendable. */
    public static Transliterator createFallbackTransliterator() {
        return Transliterator.getInstance("Han-Latin");
    }
}
