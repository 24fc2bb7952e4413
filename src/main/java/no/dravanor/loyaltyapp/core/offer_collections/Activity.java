/*
 * Shows offer collections as pages in a ViewPager, with one action bar tab per page. onCreate
 * inflates the layout, builds an OfferPagerAdapter in setupPager and starts the offers task in
 * loadOffers. The task reports to loadCallback, which shows the loader and then either fills the
 * pager with the collections from offerStore that have offers or adds a tagged empty view. The
 * selected page is kept across pause and recreation in currentPage, and showCollections selects it
 * again. onNewIntent clears the tabs, rebuilds the pager and forces a new fetch.
 */
package no.dravanor.loyaltyapp.core.offer_collections;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.FavouriteOfferCollectionRRO;
import no.dravanor.loyaltyapp.core.api.rro.OfferCollectionRRO;
import no.dravanor.loyaltyapp.core.offer_collections.active_offers.RefreshActiveOffersTask;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;

/**
 * offerStore and analytics are not declared here, so they come from the main navigation
 * superclass. Each OfferGridAdapter takes this activity as its click listener.
 */
public class Activity
        extends no.dravanor.loyaltyapp.core.main_navigation.Activity
        implements OfferGridAdapter.OnOfferClickListener {
    /**
     * The pager adapter.
     */
    OfferPagerAdapter pagerAdapter;
    /**
     * The view pager.
     */
    private ViewPager pager;
    /**
     * The current page (before pausing).
     */
    private int currentPage;
    /**
     * The loader callback.
     */
    private ConnectivityFragment.ConnectivityListener loadCallback = new ConnectivityFragment.ConnectivityListener() {

        // Clears an empty view left by an earlier result before the loader is shown.
        @Override
        public final void load() {
            removeEmptyView();
            LoaderFragment.showLoader(Activity.this);
        }

        @Override
        public final void onDataReceived(Bundle data) {
            // getCount() returns the number of collections, so only the first callback fills the pager
            // and later callbacks add no duplicate tabs.
            if (pagerAdapter == null || pagerAdapter.getCount() <= 0) {
                // Collections with no offers get no page or tab. For example, collections holding
                // 2, 0 and 5 offers give two tabs.
                List<OfferCollectionRRO> collectionsWithOffers = new ArrayList<OfferCollectionRRO>();
                for (OfferCollectionRRO collection : offerStore.getCollections()) {
                    if (collection.getOffers().size() > 0) {
                        collectionsWithOffers.add(collection);
                    }
                }
                if (collectionsWithOffers.size() > 0) {
                    showCollections(collectionsWithOffers);
                } else {
                    // The tag lookup adds at most one empty view, however often this branch runs.
                    // removeEmptyView finds the view by the same tag.
                    ViewGroup container = getContainer();
                    if (container.findViewWithTag("no.dravanor.loyaltyapp.core.offer_collections.EMPTY") == null) {
                        View emptyView = getLayoutInflater().inflate(R.layout.fragment_offer_collections_empty, null, false);
                        emptyView.setTag("no.dravanor.loyaltyapp.core.offer_collections.EMPTY");
                        container.addView(emptyView);
                    }
                }
                // The loader is hidden only inside this branch. A callback that arrives after the
                // pager is filled does not call hideLoader here.
                LoaderFragment.hideLoader(Activity.this);
            }
        }

        @Override
        public final void onDataRestored(Bundle data) {
            LoaderFragment.hideLoader(Activity.this);
        }
    };

    /**
     * Loads the offers and sets up the display logic.
     *
     * @param forceRefresh Specifies if the current data should be discarded and refreshed.
     */
    private void loadOffers(boolean forceRefresh) {
        // The fixed tag lets later calls find the same task. With forceRefresh, remove() runs
        // first so a new fetch starts.
        FragmentAttacher offersTask = new FragmentAttacher(getFragmentManager(), "fragment.get_offers_task");
        if (forceRefresh) {
            offersTask.remove();
        }
        offersTask.listener = loadCallback;
        offersTask.attach(new RefreshActiveOffersTask());
    }

    /**
     * Binds the paging view offerAdapter to the view pager.
     */
    private void setupPager() {
        // Releasing the old adapter unregisters its favourites receiver and clears its tab
        // listeners and its pager and action bar references, before a new adapter takes over the
        // same pager.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        this.pagerAdapter = new OfferPagerAdapter(this, pager);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Removes the No offers defined view from the container.
     */
    private void removeEmptyView() {
        ViewGroup container = getContainer();
        View view = container.findViewWithTag("no.dravanor.loyaltyapp.core.offer_collections.EMPTY");
        if (view != null) {
            container.removeView(view);
        }
    }

    /*
     * Accessing views
     */

    /**
     * Gets the container view.
     *
     * @return The container view.
     */
    final ViewGroup getContainer() {
        // Both the collections layout and the empty view are added to this view and removed from
        // it.
        return (ViewGroup) findViewById(R.id.container);
    }

    /*
     * Base methods
     */

    @Override
    public final void onPositionSelected(int position) {
        super.onPositionSelected(position);
    }

    /*
     * Implementing OnOfferClickListener
     */

    @Override
    public final void onOfferClick(Integer offerId, Integer collectionId) {
        // The click is tracked with the offer and collection ids before the details screen starts.
        // The same ids go into the offer_id and collection_id extras.
        analytics.tracker.trackWithProperties("offer:click", AnalyticsTracker.EventProperties.offerProperties(offerId, collectionId));
        Intent intent = new Intent(this, no.dravanor.loyaltyapp.core.offer_details.Activity.class);
        intent.putExtra("offer_id", offerId);
        intent.putExtra("collection_id", collectionId);
        startActivity(intent);
    }

    /*
     * Activity methods
     */

    /**
     * Shows the provided collections.
     *
     * @param collections The collections to show.
     */
    final void showCollections(List<OfferCollectionRRO> collections) {
        // Removes the empty view so it does not stay next to the pages.
        removeEmptyView();
        for (OfferCollectionRRO collection : collections) {
            pagerAdapter.addCollection(collection);
        }
        // Favourites always go in as the last collection. removeFavouritesTab drops the last entry
        // only when it has the favourites id, so an empty favourites tab is removed again at once.
        // The adapter's receiver adds it back later if it sees favourites that are no longer empty
        // and a last id that is not the favourites id.
        if (AppConfig.FeatureFlags.favourites) {
            FavouriteOfferCollectionRRO favourites = offerStore.favourites;
            pagerAdapter.addCollection(favourites);
            if (favourites.isEmpty()) {
                pagerAdapter.removeFavouritesTab();
            }
        }
        // Selects the page saved before pause or recreation. For example, a saved page of 2 is
        // selected again after the pages have been added.
        if (currentPage != pager.getCurrentItem()) {
            pager.setCurrentItem(currentPage);
        }
    }

    @Override
    public final void restoreActionBar() {
        super.restoreActionBar();

        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // With no pages, any leftover tabs are removed so no tab is left without a page.
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            bar.removeAllTabs();
        }
    }

    /*
     * Activity methods
     */

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            // Defaults to 0 when the key is missing.
            this.currentPage = savedState.getInt("no.dravanor.loyaltyapp.core.offer_collections.CURRENT_PAGE", 0);
        }

        ViewGroup container = getContainer();
        View fragmentView = getLayoutInflater().inflate(R.layout.activity_offer_collections, null, false);
        container.addView(fragmentView);

        pager = (ViewPager) fragmentView.findViewById(R.id.pager);
        //noinspection ConstantConditions
        getActionBar().removeAllTabs();
        setupPager();

        // Without a forced refresh the tagged task is not removed before attach.
        loadOffers(false);

        // The opened event is tracked only on a first creation, not when the activity is restored.
        // onNewIntent tracks it every time.
        if (savedState == null) {
            analytics.trackOfferCollectionsOpened();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.offer_collections, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the adapter's favourites receiver and drops its references to the pager and
        // the action bar.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        this.pager = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //noinspection ConstantConditions
        getActionBar().removeAllTabs();
        setupPager();
        // forceRefresh removes the tagged task so that a new fetch starts.
        loadOffers(true);
        analytics.trackOfferCollectionsOpened();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept here so that onSaveInstanceState can store it and showCollections can select it
        // again.
        this.currentPage = pager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putInt("no.dravanor.loyaltyapp.core.offer_collections.CURRENT_PAGE", currentPage);
    }
}
