/*
 * Supplies the bodies of Kotlin Lazy values, so each value is built on its first getValue and then
 * cached by Lazy. MainActivity wraps kind 0 for its pinyin transliterator, and HidController wraps
 * kinds 1 and 2 for its SDP record and callback executor. Both creators live elsewhere, and this
 * class only picks between them by kind.
 */
package app.control;

import android.icu.text.Transliterator;
import android.util.Log;

import com.milarix.phonemouse.hid.HidController;

import kotlin.jvm.functions.Function0;
import util.TransliteratorFactory;

/** 延迟创建的值：0 为拼音转写器（本机不支持时为 null），其余交给 HidController 创建。 */
public final class LazyValueFactory implements Function0 {
    /**
     * Kind 0 gives the transliterator, kind 1 the HID SDP settings, and any other kind the executor
     * for HID callbacks.
     */
    public final int kind;

    public LazyValueFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Transliterator transliterator = null;
                // Throwable is caught so that any failure during creation, errors included, falls
                // back instead of crashing.
                try {
                    transliterator = TransliteratorFactory.createTransliterator();
                }
                catch (Throwable throwable) {
                    try {
                        // Tried only after the main creator has thrown; if this also throws,
                        // transliterator keeps its null.
                        transliterator = TransliteratorFactory.createFallbackTransliterator();
                    }
                    catch (Throwable throwable2) {
                        // When both creators fail, only a warning is logged.
                        Log.w("MainActivity", "本机 ICU 不支持 Han-Latin，拼音模式不可用", throwable2);
                    }
                }
                // This is null when both creators failed, so callers must handle null.
                return transliterator;
            }
            case 1:
                return HidController.createSdpSettings();
        }
        // Every kind other than 0 and 1 lands here, including the 2 that HidController passes.
        return HidController.createCallbackExecutor();
    }
}
