/*
 * Asks the user to confirm activating one offer and, on OK, passes the stored offer id to the
 * hosting activity through OnOfferActivationConfirmedListener, while Cancel only closes the
 * dialog. The caller sets the id on the field before show, and it is carried across recreation
 * through the saved instance state rather than fragment arguments.
 */
package no.dravanor.loyaltyapp.core.offer_details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.util.StyledDialogFragment;

/**
 * Offer activation confirmation dialog to be used in a hosting activity.
 */
final public class ActivationConfirmDialog extends StyledDialogFragment {
    /**
     * Listener mixin for the hosting activity
     */
    public static interface OnOfferActivationConfirmedListener {
        void onOfferActivationConfirmed(Integer offerId);
    }

    /**
     * Set directly by the activity before show; it is not in the arguments, so onSaveInstanceState
     * and onCreateDialog are what keep it across recreation.
     */
    Integer offerId;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A recreated fragment starts with a null field, so the id is read back from the key
            // written in onSaveInstanceState.
            offerId = savedInstanceState.getInt("offer_id");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.offer_activation_title)
               .setMessage(R.string.offer_activation_consequences)
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       try {
                           OnOfferActivationConfirmedListener act = 
                               (OnOfferActivationConfirmedListener) getActivity();
                           act.onOfferActivationConfirmed(offerId);
                       } catch (ClassCastException stack) {
                           // Rethrown with a message naming the interface the host must implement.
                           throw new ClassCastException("Activity must implement OnOfferActivationConfirmedListener.");
                       }
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Do nothing.
                   }
               });
        return withTintedDivider(builder.create());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // offerId must be non-null here, because putInt takes the unboxed int.
        outState.putInt("offer_id", offerId);
    }
}
