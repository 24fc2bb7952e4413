/*
 * Holds static view helpers and can't be instantiated. hideKeyboard asks the input method manager
 * to close any keyboard bound to the view's window.
 */
package no.dravanor.loyaltyapp.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Hides the soft keyboard shown for the view's window. A null view is ignored.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 asks for no special hide behaviour.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
