/*
 * Error dialog that names the member status needed to activate an offer, with one OK button that
 * dismisses it. The status text travels in the fragment arguments set by newInstance, so it is
 * kept across recreation without extra saving.
 */
package no.dravanor.loyaltyapp.core.offer_details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.util.StyledDialogFragment;

/**
 * Dialog telling the user which member status is required to activate an offer.
 */
final public class InsufficientLevelDialog extends StyledDialogFragment {

    /**
     * Use this factory rather than the constructor, since onCreateDialog reads required_status
     * from the arguments it sets.
     */
    public static InsufficientLevelDialog newInstance(String status) {
        InsufficientLevelDialog d = new InsufficientLevelDialog();

        Bundle b = new Bundle();
        b.putString("required_status", status);
        d.setArguments(b);
        return d;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String friendlyStatus = args.getString("required_status");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The status string fills the placeholder in the error message resource.
        builder.setMessage(getString(R.string.bonus_program_insufficient_level_error, friendlyStatus))
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }
               });

        return withTintedDivider(builder.create());
    }
}
