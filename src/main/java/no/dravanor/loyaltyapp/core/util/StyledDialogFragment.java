/*
 * Base dialog fragment whose withTintedDivider adds a show listener that tints the dialog's title
 * divider, then returns the same dialog so onCreateDialog can return it directly.
 */
package no.dravanor.loyaltyapp.core.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;

/**
 * Converts away some boilerplate for styled dialogs.
 */
public abstract class StyledDialogFragment extends DialogFragment {
    public final Dialog withTintedDivider(final Dialog dialog) {
        // This replaces any show listener already set on the dialog. Tinting waits for show
        // because the divider view exists only then.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewStyler.tintDialogDivider(dialog);
            }
        });
        return dialog;
    }
}
