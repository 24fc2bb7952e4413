/*
 * Asks the user to confirm removing a card. The positive button hands cardId to the host activity
 * through OnRemovalConfirmedListener, while the negative button only lets the dialog close.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.util.StyledDialogFragment;

public final class RemoveCardDialog extends StyledDialogFragment {


    public interface OnRemovalConfirmedListener {

        void onRemovalConfirmed(String cardId);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // On recreation the field starts empty, so cardId is read back from the "card_id" key
        // written in onSaveInstanceState.
        if (savedInstanceState != null)
            cardId = savedInstanceState.getString("card_id");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.bonus_program_card_removal_title)
                .setMessage(R.string.bonus_program_card_removal_consequences)
                .setPositiveButton(R.string.i_am_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity must implement the listener; otherwise the cast
                        // failure is rethrown with a message naming the required interface.
                        try {
                            ((OnRemovalConfirmedListener) getActivity()).onRemovalConfirmed(cardId);
                        } catch (ClassCastException e) {
                            throw new ClassCastException("Activity must implement OnRemovalConfirmedListener.");
                        }
                    }
                })
                .setNegativeButton(R.string.nope, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do here, dialog will be auto-dismissed
                    }
                });

        // The built dialog passes through the inherited withTintedDivider before it is returned.
        return withTintedDivider(builder.create());
    }


    /**
     * Package-private so the code that creates the dialog can set it before showing.
     */
    String cardId;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString("card_id", cardId);
    }
}
