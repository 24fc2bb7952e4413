/*
 * Pager adapter over an ordered list of offer ids that creates one OfferDetailsItemFragment per
 * page and also serves as the pager's page change listener. Selecting a page records
 * currentOfferId, refreshes the activity's action bar, replays the page's position animation and,
 * once the user has scrolled, logs a view event. An offer:change receiver refreshes the action bar
 * when the changed offer is the current one. The id list is saved with the base state and restored
 * only into an empty adapter, and the activity tears down the receiver and fragment map in
 * onDestroy.
 */
package no.dravanor.loyaltyapp.core.offer_details;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import java.util.ArrayList;

import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import no.dravanor.loyaltyapp.core.util.looping_view_pager.LoopingViewPager;

final public class OfferPagerAdapter extends FragmentStatePagerAdapter implements
        ViewPager.OnPageChangeListener {
    /**
     * Set by any onPageScrolled call and never reset, so page selections before the first scroll
     * are not logged as views.
     */
    private Boolean pageScrolled = false;

    private ArrayList<Integer> offerIds = new ArrayList<>();

    /**
     * Id of the selected offer; it stays 0 until onPageSelected runs, which getCurrentOffer treats
     * as no selection.
     */
    int currentOfferId;
    BroadcastReceiver offerChangeReceiver;

    /**
     * Fragments by position as created in getItem, used to replay the position animation; entries
     * are only cleared by the activity's onDestroy.
     */
    SparseArray<OfferDetailsItemFragment> fragments = new SparseArray<>();
    Activity activity;

    public OfferPagerAdapter(Activity activity) {
        super(activity.getFragmentManager());

        this.activity = activity;

        // Listen for offer changes and refresh if this changes the current view model
        offerChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int offerId = intent.getIntExtra("modelId", -1);
                OfferRRO offer = findOffer(offerId);
                // The current id is compared with the found offer's id, so broadcasts for ids the
                // store does not know are ignored.
                if (offer != null && currentOfferId == offer.getId()) {
                    OfferPagerAdapter.this.activity.refreshActionBar(offer);
                }
            }
        };
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(offerChangeReceiver,
                new IntentFilter("offer:change"));
    }

    @Override
    public final Parcelable saveState() {
        Bundle s = (Bundle)super.saveState();
        // The base adapter saves nothing, and returns null, while it holds no pages.
        if (s == null) s = new Bundle();
        s.putIntegerArrayList("offerIds", offerIds);
        return s;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        // Ids are added only while the list is empty, so restoring into an adapter that already
        // has pages does not duplicate them.
        if (offerIds.isEmpty()) {
            Bundle b = (Bundle) state;
            b.setClassLoader(loader); // Class loader used to deserialize the bundle

            ArrayList<Integer> offerIds = b.getIntegerArrayList("offerIds");
            for (Integer id : offerIds) {
                addOfferId(id);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pageScrolled = true;
    }

    public final void addOfferId(Integer modelId) {
        offerIds.add(modelId);
        // Each add notifies the pager, so loading n ids triggers n data change notifications.
        notifyDataSetChanged();
    }

    private OfferRRO getOfferAt(int position) {
        return findOffer(offerIds.get(position));
    }

    @Override
    public final int getCount() {
        return offerIds.size();
    }

    final OfferRRO findOffer(Integer offerId) {
        return OfferStore.getInstance(getAppContext()).getOffer(offerId);
    }

    @Override
    public final void onPageSelected(int position) {
        OfferRRO offer = getOfferAt(position);
        this.currentOfferId = offer.getId();

        activity.refreshActionBar(offer);

        OfferDetailsItemFragment f = fragments.get(position);
        if (f != null) {
            f.showPositionAnimation(f.getView());
        }

        if (pageScrolled) {
            activity.logViewEvent(offer);
        }
    }

    @Override
    public final Fragment getItem(int position) {
        // The position goes through LoopingViewPager.wrapPrevious with the list size before
        // lookup, and the wrapped index is the one stored and labelled. Example: wrapped position
        // 0 of 5 offers gives modelNo 1 and collectionSize 5.
        position = LoopingViewPager.wrapPrevious(position, offerIds.size());
        Integer offerId = getOfferAt(position).getId();

        OfferDetailsItemFragment f = new OfferDetailsItemFragment();
        f.modelId = offerId;
        f.modelNo = position + 1;
        f.collectionSize = offerIds.size();

        fragments.put(position, f);

        return f;
    }

    @Override
    public final void onPageScrollStateChanged(int state) { }

    public final OfferRRO getCurrentOffer() {
        // Returns null while no page has been selected, because offer ids are treated as positive.
        return currentOfferId > 0 ? findOffer(currentOfferId) : null;
    }
    
    public final Context getAppContext() {
        // Null once the activity's onDestroy has cleared the activity field.
        return this.activity == null ? null : this.activity.getApplicationContext();
    }
}
