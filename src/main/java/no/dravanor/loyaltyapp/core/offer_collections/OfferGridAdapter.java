package no.dravanor.loyaltyapp.core.offer_collections;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.etsy.android.grid.StaggeredGridView;

import java.util.List;

import no.dravanor.loyaltyapp.core.OfferItemBinder;
import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.FavouriteOfferCollectionRRO;
import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import no.dravanor.loyaltyapp.core.util.GridScrollListener;
import no.dravanor.loyaltyapp.core.util.StaggeredGridScrollHelper;

/**
 * Grid adapter for one collection. Offers are read from OfferStore on each call, so changes in the
 * store show without resetting the list.
 */
public final class OfferGridAdapter extends ArrayAdapter implements GridScrollListener.GridHost {
    /**
     * The offer grid view.
     */
    StaggeredGridView gridView;
    /**
     * Specifies which collection to show.
     */
    final Integer collectionId;
    /**
     * The listener to broadcast click events to.
     */
    OnOfferClickListener listener;
    /**
     * The scroll listener attached to the grid.
     */
    private GridScrollListener scrollListener;
    /**
     * Handles offer changes.
     */
    BroadcastReceiver offerChangeReceiver;

    /**
     * Receives changes to the favourites.
     */
    BroadcastReceiver favouritesChangeReceiver;

    /**
     * Constructs the offer grid adapter.
     */
    public OfferGridAdapter(Activity context, Integer collectionId) {
        // The base adapter and receivers get the application context. The activity itself is kept
        // only as the click listener.
        super(context.getApplicationContext(), R.layout.fragment_offer_collections_grid_item, OfferStore.getInstance(context.getApplicationContext()).getOffersInCollection(collectionId));
        this.collectionId = collectionId;
        this.listener = context;
        this.scrollListener = new GridScrollListener(this);
        this.offerChangeReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {
                // -1 means the broadcast has no id, and such changes are ignored.
                int modelId = intent.getIntExtra("modelId", -1);
                if (modelId != -1) {
                    // Find the view by the id
                    // bindItem tags each item view with its offer id, which is how the changed
                    // view is found. A null grid means the page view is gone.
                    View modelView = gridView == null ? null : gridView.findViewWithTag(Integer.valueOf(modelId));

                    // If we found the view, try to rebind it
                    if (modelView != null) {
                        bindItem(modelView, Integer.valueOf(modelId));
                    }
                }
            }
        };

        // Register the broadcast receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(offerChangeReceiver, new IntentFilter("offer:change"));

        // For favourites, refresh all items when the favourites change
        if (FavouriteOfferCollectionRRO.ID.equals(collectionId)) {
            // Only the favourites page refreshes fully, because a favourite change alters which
            // offers it contains.
            this.favouritesChangeReceiver = new BroadcastReceiver() {

                @Override
                public final void onReceive(Context context, Intent intent) {
                    notifyDataSetChanged();
                }
            };

            // Register the broadcast receiver
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(favouritesChangeReceiver, new IntentFilter("favourites:change"));
        }
    }

    /*
     * Retrieving the collection
     */

    /**
     * Gets the corresponding collection offer.
     *
     * @param position The index where the offer can be found.
     * @return The offer at the corresponding position in the collection.
     */
    private OfferRRO getOffer(int position) {
        return getOffers().get(position);
    }

    /**
     * Gets the collection of offers.
     *
     * @return The list of offers in the collection.
     */
    private List<OfferRRO> getOffers() {
        return OfferStore.getInstance(getContext()).getOffersInCollection(collectionId);
    }

    /*
     * Implementing GridHost
     */

    @Override
    public final StaggeredGridView getGridView() {
        return gridView;
    }

    /*
     * Grid Helper Methods
     */

    /**
     * Binds the item's data to the corresponding view.
     *
     * @param modelView The view to bind the data to.
     * @param modelId   The id of the view's data model.
     */
    final void bindItem(View modelView, Integer modelId) {
        OfferItemBinder binding = new OfferItemBinder(modelId);
        binding.style = OfferItemBinder.ViewStyle.DETAILS;
        binding.bind(modelView, getContext());
        // The tag must equal the offer id, or the offer:change lookup cannot find this view.
        modelView.setTag(modelId);
    }

    /**
     * Attaches the adapter to the provided grid and hooks up all event handlers.
     *
     * @param grid The grid to attach to
     */
    public final void setGridView(StaggeredGridView grid) {
        this.gridView = grid;
        if (grid != null) {
            // A null grid detaches the listener and drops every reference it holds to the old grid
            // view, its host too, which a new grid gives back.
            scrollListener.host = this;
            scrollListener.attach();
        } else {
            scrollListener.detach();

            // Release the scroll listener's references to the grid
            if (scrollListener.columns != null) {
                scrollListener.detach();
                StaggeredGridScrollHelper helper = scrollListener.columns;
                StaggeredGridView helperGrid = helper.viewRef.get();
                if (helperGrid != null) {
                    helperGrid.setOnScrollListener(null);
                    helper.viewRef.clear();
                }
                scrollListener.columns = null;
            }
            if (scrollListener.contentRef != null) {
                scrollListener.contentRef.clear();
            }
            scrollListener.host = null;
        }
    }

    /*
     * Overriding Adapter
     */

    @Override
    public final int getCount() {
        int count = getOffers().size();
        // While the scroll listener reports a gap, one extra slot is counted and getView fills it
        // with the listener's content.
        return scrollListener.hasGap() ? count + 1 : count;
    }

    @Override
    public final Object getItem(int position) {
        return getOffer(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions are used as ids, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_offer_collections_grid_item, null);
        }
        // Positions past the store's offers are bound by the scroll listener instead of an
        // offer.
        if (position >= getOffers().size()) {
            scrollListener.bindContent(view);
        } else {
            OfferRRO offer = getOffer(position);
            bindItem(view, offer.getId());

            // Attach the click handler
            Integer modelId = offer.getId();
            // A new handler on each bind, so a recycled view opens the offer it currently shows.
            view.setOnClickListener(new ItemClickHandler(this, modelId));
        }
        return view;
    }

    /**
     * Provides a callback mechanism to broadcast events when offers have been clicked in a collection.
     */
    public interface OnOfferClickListener {
        /**
         * Called when an offer (id) in a collection (id) has been clicked.
         *
         * @param offerId      The offer id that has been clicked.
         * @param collectionId The collection that the offer belongs to.
         */
        void onOfferClick(Integer offerId, Integer collectionId);
    }
}
