package no.dravanor.loyaltyapp.core.offer_collections;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.FavouriteOfferCollectionRRO;
import no.dravanor.loyaltyapp.core.api.rro.OfferCollectionRRO;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;
import no.dravanor.loyaltyapp.core.util.ViewStyler;

/**
 * Keeps pages and action bar tabs in step: index i in collectionIds is both page i and tab i.
 */
public final class OfferPagerAdapter
        extends android.support.v13.app.FragmentStatePagerAdapter
        implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
    /**
     * The action bar.
     */
    private ActionBar actionBar;
    /**
     * The pager.
     */
    private ViewPager pager;
    /**
     * Contains the ids of the shown collections.
     */
    final ArrayList<Integer> collectionIds = new ArrayList<Integer>();

    /**
     * Handles data changes.
     */
    private BroadcastReceiver favouritesReceiver;

    /**
     * Constructs the offer pager adapter.
     *
     * @param host  The hosting activity.
     * @param pager The view pager.
     */
    public OfferPagerAdapter(no.dravanor.loyaltyapp.core.main_navigation.Activity host, ViewPager pager) {
        super(host.getFragmentManager());
        this.actionBar = host.getActionBar();
        this.pager = pager;
        this.pager.setAdapter(this);
        this.pager.setOnPageChangeListener(this);

        // Hook up favourite change tracking
        this.favouritesReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {
                FavouriteOfferCollectionRRO favourites = OfferStore.getInstance(getContext()).favourites;
                if (favourites.isEmpty()) {
                    removeFavouritesTab();
                } else {
                    // Favourites is always last. It is appended only when not already last, so
                    // repeated changes add no second tab.
                    int lastId = collectionIds.get(collectionIds.size() - 1).intValue();
                    if (!FavouriteOfferCollectionRRO.ID.equals(lastId)) {
                        addCollection(favourites);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(favouritesReceiver, new IntentFilter("favourites:change"));
    }

    /**
     * Gets the application context of the pager.
     *
     * @return The application context, or null once released.
     */
    private Context getContext() {
        return pager == null ? null : pager.getContext().getApplicationContext();
    }

    /*
     * Favourite management
     */

    /**
     * Removes the current favourites tab from the paging adapter.
     */
    public final void removeFavouritesTab() {
        // Favourites can only be the last entry, so only that one is checked.
        int lastCollectionId = collectionIds.get(collectionIds.size() - 1).intValue();
        if (FavouriteOfferCollectionRRO.ID.equals(lastCollectionId)) {
            int last = collectionIds.size() - 1;
            // An int argument removes by position, not by the Integer value.
            collectionIds.remove(last);
            // Refresh the pages
            notifyDataSetChanged();
            // The tab is removed at the same index as the page, keeping both lists aligned.
            actionBar.removeTabAt(last);
        }
    }

    /*
     * Collection Model Update Methods
     */

    /**
     * Adds a collection to the adapter.
     *
     * @param model The model to add.
     */
    public final void addCollection(OfferCollectionRRO model) {
        collectionIds.add(model.getId());
        // Refresh the pages
        notifyDataSetChanged();

        // Set up tab information
        ActionBar.Tab tab = actionBar.newTab();
        String title = model.getName();
        // The application locale is used for uppercasing tab titles.
        Context context = LoyaltyApp.getInstance();
        if (AppConfig.FeatureFlags.upcaseActionBarTabs) {
            tab.setText(ViewStyler.getFontTextFromAttr(title.toUpperCase(context.getResources().getConfiguration().locale), R.style.ActionBar_TabTextStyle));
        } else {
            tab.setText(ViewStyler.getFontTextFromAttr(title, R.style.ActionBar_TabTextStyle));
        }
        tab.setTabListener(this);
        actionBar.addTab(tab);
    }

    /*
     * Implementing the pager adapter
     */

    @Override
    public final int getItemPosition(Object object) {
        OfferPageFragment fragment = (OfferPageFragment) object;
        // Pages are matched by collection id, so an existing page keeps its fragment when others
        // are added or removed before it.
        int index = collectionIds.indexOf(fragment.modelId);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public final int getCount() {
        return collectionIds.size();
    }

    @Override
    public final Fragment getItem(int position) {

        // Construct the fragment
        OfferPageFragment page = new OfferPageFragment();

        // Set the view model (the id of the collection to show)
        page.modelId = collectionIds.get(position);
        return page;
    }

    /*
     * Implementing TabListener
     */

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // Do nothing
    }

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        int position = tab.getPosition();
        // Tab selection moves the pager, and onPageSelected(int) moves the tab back. Together they keep tab and
        // page selection mirrored.
        pager.setCurrentItem(position);
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // Do nothing
    }

    /*
     * Implementing the page change listener
     */

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
        // Do nothing
    }

    @Override
    public final void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
    }

    /*
     * Cleaning Up
     */

    /**
     * Releases the references that this page adapter holds to the parent activity.
     */
    public final void release() {

        // Unregister the broadcast receiver
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favouritesReceiver);

        // Clean up the page listener
        pager.setOnPageChangeListener(null);
        // pager is cleared only after unregistering, because getContext() reads it. release must
        // therefore run only once.
        this.pager = null;

        // Clean up the tab listeners
        int tabCount = actionBar.getTabCount();
        // Tab listeners point back at this adapter. Clearing them lets it be collected along with
        // the activity.
        for (int i = 0; i < tabCount; i++) {
            actionBar.getTabAt(i).setTabListener(null);
        }
        this.actionBar = null;
    }
}
