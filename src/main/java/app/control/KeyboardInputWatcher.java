/*
 * Connects the keyboard panel's text field to MainActivity: after every finished edit it calls
 * updateKeyboardPreview. That method sanitizes the whole field again, so the preview always
 * matches the full current text and not only the latest change.
 */
package app.control;

import android.text.Editable;
import android.text.TextWatcher;

import com.milarix.phonemouse.MainActivity;

/**
 * Refreshes the keyboard preview after every edit. beforeTextChanged and onTextChanged are left
 * empty.
 */
public final class KeyboardInputWatcher implements TextWatcher {
    public final MainActivity activity;

    public KeyboardInputWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.activity.updateKeyboardPreview();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
