// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding), which no
// registry here serves: only the lookup that ActivityMainBinding calls.
package androidx.viewbinding;

import android.view.View;

public final class ViewBindings {
    private ViewBindings() {}

    /** The view with this id anywhere under rootView, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // Unlike the library, which searches only rootView's children, this can also return
        // rootView itself.
        return (T) rootView.findViewById(id);
    }
}
