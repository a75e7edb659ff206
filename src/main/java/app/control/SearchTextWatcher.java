package app.control;

import android.text.Editable;
import android.text.TextWatcher;

import com.milarix.phonemouse.MainActivity;

/**
 * Refreshes the keyboard preview after every edit. beforeTextChanged and onTextChanged are left
 * empty.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(MainActivity mainActivity) {
        this.activity = mainActivity;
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
