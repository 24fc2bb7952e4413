/*
 * Shows one offer as a page of the offer details pager and rebinds itself when an offer:change
 * broadcast names its offer. OfferPagerAdapter sets modelId, modelNo and collectionSize on the
 * fields before the fragment is added; onSaveInstanceState and onCreate carry them across
 * recreation. Each bind draws the offer through OfferItemBinder in grid style, enables tapping the
 * image to activate when the offer can be activated, and replaces the local broadcast receiver,
 * which onDestroyView unregisters. The position label is made visible and faded out after creation
 * and after each rebind.
 */
package no.dravanor.loyaltyapp.core.offer_details;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.dravanor.loyaltyapp.core.OfferItemBinder;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import no.dravanor.loyaltyapp.core.util.animation.FadeOutAnimator;

/**
 * Fragment for displaying a single offer for an infinite {@link android.support.v4.view.ViewPager}.
 */
public final class OfferDetailsItemFragment extends Fragment {
    public static interface OnActivateClickedListener {
        void onActivateClicked(View button);
    }

    /**
     * Set by OfferPagerAdapter.getItem: the offer id, its one-based position and the collection
     * size, all passed to the binder.
     */
    Integer modelId;
    Integer modelNo;
    Integer collectionSize;

    private BroadcastReceiver offerChangeReceiver;

    /**
     * Makes the position label visible, then fades it out over 300 ms after delayStart; a null
     * view or a layout without the label does nothing.
     */
    public final void showPositionAnimation(View topLevel) {
        if (topLevel != null) {
            TextView position = (TextView) topLevel.findViewById(R.id.position);
            if (position != null) {
                position.setVisibility(View.VISIBLE);
                FadeOutAnimator animator = new FadeOutAnimator();
                animator.setDuration(300);
                animator.delayStart();
                animator.fadeOut(position, null);
            }
        }
    }

    private void bindOffer(View topLevel) {
        Context context = getActivity().getApplicationContext();
        OfferItemBinder binder = new OfferItemBinder(modelId);
        binder.style = OfferItemBinder.ViewStyle.GRID;
        binder.position = modelNo;
        binder.total = collectionSize;
        binder.bind(topLevel, context);

        OfferRRO o = binder.getOffer(context);
        View image = topLevel.findViewById(R.id.image);
        // The image click is set or removed on every bind, so it follows the offer's current
        // activation state.
        if (o.canBeActivated()) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // The activity is looked up at click time, and a null result from a detached
                    // fragment is skipped.
                    OnActivateClickedListener c = (OnActivateClickedListener) getActivity();
                    if (c != null) {
                        c.onActivateClicked(button);
                    }
                }
            });
        } else {
            image.setOnClickListener(null);
        }

        // Listen for offer changes and refresh if this changes the current view model; a rebind
        // replaces the receiver registered before.
        if (offerChangeReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(offerChangeReceiver);
        }
        offerChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only broadcasts whose modelId extra equals this page's offer trigger a rebind.
                int offerId = intent.getIntExtra("modelId", -1);

                if (offerId == modelId.intValue()) {
                    // getView is null once the view is destroyed, and the rebind is skipped then.
                    View v = OfferDetailsItemFragment.this.getView();
                    if (v != null) {
                        bindOffer(v);
                        showPositionAnimation(v);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(offerChangeReceiver, new IntentFilter("offer:change"));
    }

    @Override
    public final void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the fields the adapter set; getInt gives 0 for a key that was not written,
            // such as a null modelNo or collectionSize.
            modelId = savedInstanceState.getInt("model_id");
            modelNo = savedInstanceState.getInt("model_no");
            collectionSize = savedInstanceState.getInt("collectionSize");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View topLevel = inflater.inflate(R.layout.fragment_offer_details_item, container, false);
        bindOffer(topLevel);
        showPositionAnimation(topLevel);

        return topLevel;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Stop listening to broadcasts
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(offerChangeReceiver);
        // Nulling the field keeps a later bind from trying to unregister the receiver a second
        // time.
        offerChangeReceiver = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // modelId must be set, since it is unboxed without the null checks the two optional fields
        // below get.
        outState.putInt("model_id", modelId);

        if (modelNo != null) outState.putInt("model_no", modelNo);
        if (collectionSize != null) outState.putInt("collectionSize", collectionSize);
    }
}
