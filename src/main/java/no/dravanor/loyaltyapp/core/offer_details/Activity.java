/*
 * Offer details screen that pages through the offers of one collection, keeps the action bar's
 * favourite icon, activate button and activation countdown in step with the selected offer, and
 * runs activate, like and unlike requests as attached task fragments. onCreate fills
 * OfferPagerAdapter with the collection's offer ids or restores them, selects the offer named in
 * the intent and binds the custom action bar. Each request records its offer id in a field while
 * it runs; onSaveInstanceState writes those ids out and onCreate restarts the matching task after
 * recreation. The ConnectivityListener callbacks clear those ids, update the offer model and log
 * analytics events.
 */
package no.dravanor.loyaltyapp.core.offer_details;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.BaseActivity;
import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.OfferTimerHelper;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import no.dravanor.loyaltyapp.core.offer_details.actions.ActivateOfferTask;
import no.dravanor.loyaltyapp.core.offer_details.actions.LikeOfferTask;
import no.dravanor.loyaltyapp.core.offer_details.actions.UnlikeOfferTask;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;
import no.dravanor.loyaltyapp.core.util.ViewStyler;
import no.dravanor.loyaltyapp.core.util.looping_view_pager.LoopingViewPager;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity extends BaseActivity
        implements ActivationConfirmDialog.OnOfferActivationConfirmedListener,
                   OfferDetailsItemFragment.OnActivateClickedListener {
    

    /**
     * Shared offer store from OfferStore.getInstance, set in onCreate and cleared in onDestroy.
     */
    OfferStore offerRepository;
    
    private OfferPagerAdapter offerPagerAdapter;
    private LoopingViewPager pager;

    /**
     * Offer ids of requests still running, null when none is; startXTask sets them and the
     * callbacks clear them.
     */
    Integer activatingOfferId;
    Integer likingOfferId;
    Integer unlikingOfferId;
    /**
     * Activation callbacks: load shows the progress dialog, onDataReceived applies the activation
     * to the model, onDataRestored closes progress and may explain why activation was refused.
     */
    private ConnectivityFragment.ConnectivityListener activateCallbacks = new ConnectivityFragment.ConnectivityListener() {
        @Override
        public final void load() {
            showProgress(getString(R.string.activating));
        }
        @Override
        public final void onDataReceived(Bundle data) {
            Activity.super.dismissProgress();

            // Integer.MIN_VALUE is the fallback when the reply has no model id; the model update
            // below is skipped whenever getOffer returns null.
            Integer modelId = data.getInt(RequestService.BUNDLE_MODEL_ID, Integer.MIN_VALUE);
            Date activatedUntil = (Date) data.get(RequestService.BUNDLE_ACTIVATED_UNTIL);

            OfferRRO offer = offerRepository.getOffer(modelId);
            if (offer != null) {
                // activatingOfferId is cleared only when the offer is found, so with an unknown id
                // it stays set and a later save would restart the task.
                activatingOfferId = null;

                offer.activate(activatedUntil, getApplicationContext());

                analytics.tracker.trackWithProperties("offer:activated",
                        AnalyticsTracker.EventProperties.offerProperties(offer.getId(), offer.getCollectionId()));
            }
        }
        @Override
        public final void onDataRestored(Bundle data) {
            Activity.super.dismissProgress();

            Activity.this.activatingOfferId = null;

            // The required member status is present only when the reply carries it; its text is
            // handed to InsufficientLevelDialog for the message.
            if (data.containsKey(RequestService.BUNDLE_BONUS_PROGRAM_REQUIRED_MEMBER_STATUS)) {
                String status = data.getString(RequestService.BUNDLE_BONUS_PROGRAM_REQUIRED_MEMBER_STATUS);
                InsufficientLevelDialog.newInstance(status)
                                       .show(Activity.this.getFragmentManager(), "offer_activate_insufficient_level");
            }
        }
    };
    /**
     * For likes the model change, the toast, the analytics event and the action bar refresh all
     * happen in load, before any reply; the reply callbacks only clear likingOfferId.
     */
    private ConnectivityFragment.ConnectivityListener likeCallbacks = new ConnectivityFragment.ConnectivityListener() {
        @Override
        public final void load() {
            // Reads the field startLikeTask sets just before attaching the task, so it names the
            // offer being liked.
            OfferRRO offer = offerRepository.getOffer(likingOfferId);
            offer.setLikedByUser(true, getApplicationContext());

            Toast.makeText(getApplicationContext(), ViewStyler.getFontText(getString(R.string.added_to_favourites)), Toast.LENGTH_SHORT).show();

            analytics.tracker.trackWithProperties("offer:like",
                    AnalyticsTracker.EventProperties.offerProperties(offer.getId(), offer.getCollectionId()));

            refreshActionBar(offer);
        }
        @Override
        public final void onDataReceived(Bundle data) {
            Activity.this.likingOfferId = null;
        }
        @Override
        public final void onDataRestored(Bundle data) {
            Activity.this.likingOfferId = null;
        }
    };
    /**
     * Mirrors likeCallbacks without a toast: the unlike is applied in load and unlikingOfferId is
     * cleared on either outcome.
     */
    private ConnectivityFragment.ConnectivityListener unlikeCallbacks = new ConnectivityFragment.ConnectivityListener() {
        @Override
        public final void load() {
            OfferRRO offer = offerRepository.getOffer(unlikingOfferId);
            offer.setLikedByUser(false, getApplicationContext());

            analytics.tracker.trackWithProperties("offer:dislike",
                    AnalyticsTracker.EventProperties.offerProperties(offer.getId(), offer.getCollectionId()));

            refreshActionBar(offer);
        }
        @Override
        public final void onDataReceived(Bundle data) {
            Activity.this.unlikingOfferId = null;
        }
        @Override
        public final void onDataRestored(Bundle data) {
            Activity.this.unlikingOfferId = null;
        }
    };

    /**
     * True when onCreate received a saved state, so selectOffer does not log a second view event
     * after recreation.
     */
    private Boolean restoredFromState = false;

    private List<OfferRRO> getCollectionOffers() {
        // getInt yields 0 when the extra is missing, and the store is then asked for collection 0.
        Integer collectionId = getIntent().getExtras().getInt("collection_id");
        return offerRepository.getOffersInCollection(collectionId);
    }

    /**
     * Finds the offer's index in the collection list and jumps the pager there without animation.
     * Example: ids [7, 3, 9] with modelId 9 sets item 2. If the id is absent, the pager is not
     * moved and no view is logged.
     */
    private void selectOffer(Integer modelId) {
        int i = 0;
        for (OfferRRO offer : getCollectionOffers()) {
            if (modelId.equals(offer.getId())) {
                pager.setCurrentItem(i, false);

                if (!restoredFromState) {
                    logViewEvent(offer);
                }

                break;
            }

            i++;
        }
    }

    private void startActivateTask(Integer modelId) {
        // Each request kind uses its own fragment tag, and the id field is set before attach so a
        // save taken while the request runs includes it.
        FragmentAttacher fa = new FragmentAttacher(getFragmentManager(), "fragment.activate_offer_task");
        fa.listener = activateCallbacks;

        activatingOfferId = modelId;
        fa.attach(ActivateOfferTask.create(modelId));
    }

    private void startLikeTask(Integer modelId) {
        FragmentAttacher fa = new FragmentAttacher(getFragmentManager(), "fragment.like_offer_task");
        fa.listener = likeCallbacks;

        this.likingOfferId = modelId;
        fa.attach(LikeOfferTask.create(modelId));
    }

    private void startUnlikeTask(Integer modelId) {
        FragmentAttacher fa = new FragmentAttacher(getFragmentManager(), "fragment.unlike_offer_task");
        fa.listener = unlikeCallbacks;

        this.unlikingOfferId = modelId;
        fa.attach(UnlikeOfferTask.create(modelId));
    }

    /**
     * Called when the activation is confirmed by the user in the dialog.
     *
     * @param modelId The id of the model
     */
    @Override
    public final void onOfferActivationConfirmed(Integer modelId) {
        startActivateTask(modelId);

        // The store must find the id here, since getCollectionId is called on the result without a
        // check.
        int collectionId = offerRepository.getOffer(modelId).getCollectionId();
        analytics.tracker.trackWithProperties("offer:activate_confirm",
                AnalyticsTracker.EventProperties.offerProperties(modelId, collectionId));
    }

    /**
     * Called by selectOffer on a fresh start and by OfferPagerAdapter when a page is selected
     * after the user has scrolled.
     */
    public final void logViewEvent(OfferRRO offer) {
        analytics.tracker.trackWithProperties("offer:view",
                AnalyticsTracker.EventProperties.offerProperties(offer.getId(), offer.getCollectionId()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sets the correct properties for the elements in the action bar.
     */
    public final void refreshActionBar(OfferRRO offer) {
        ActionBar bar = getActionBar();
        View view = bar.getCustomView();

        // The custom view exists only after setCustomView in onCreate; selectOffer can trigger a
        // page selection before that, and then nothing is updated.
        if (view != null) {
            // The helper is keyed by offer id, and the offer is re-read through it rather than
            // taken from the argument.
            OfferTimerHelper helper= OfferTimerHelper.forOffer(offer.getId());

            final ImageButton favourite = (ImageButton) view.findViewById(R.id.action_favourite);
            // With the favourites flag off, the favourite icon is left as it is.
            if (AppConfig.FeatureFlags.favourites) {
                if (helper.getOffer(this).isLikedByUser()) {
                    OfferTimerHelper.setImageResourceIfChanged(favourite, R.drawable.ic_ab_liked);
                } else {
                    OfferTimerHelper.setImageResourceIfChanged(favourite, R.drawable.ic_ab_like);
                }
            }

            final Button activate = (Button) view.findViewById(R.id.action_activate);
            if (helper.getOffer(this).canBeActivated()) {
                OfferTimerHelper.fadeIn(activate);
            } else {
                OfferTimerHelper.fadeOut(activate);
            }

            final OfferRRO o = helper.getOffer(this);
            final View timer = view.findViewById(R.id.activation_timer_container);
            final TextView timerText = (TextView) view.findViewById(R.id.activation_timer);
            // Any countdown already held by this offer's helper is cancelled first, so repeated
            // refreshes do not leave two timers writing to the same text.
            if (helper.timer != null) helper.timer.cancel();
            if (o.isActivated()) {
                // Counts down getElapsedActivationTimeInMillis in one-second ticks; onFinish does
                // nothing, so the last shown value stays.
                helper.timer = new CountDownTimer(o.getElapsedActivationTimeInMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String hours, minutes, seconds;

                        // Splits the remaining time by taking off each whole unit in turn.
                        // Example: 3,725,000 ms gives hours 01, leaves 125,000 ms for minutes 02,
                        // then 5,000 ms for seconds 05, shown as 01:02:05. Hours are not capped,
                        // so 100 hours shows as 100.
                        hours =
                            String.format("%02d",
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                        millisUntilFinished -=
                            TimeUnit.HOURS.toMillis(
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                        minutes =
                            String.format("%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                        millisUntilFinished -=
                            TimeUnit.MINUTES.toMillis(
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                        seconds =
                            String.format("%02d",
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));

                        timerText.setText(hours + ":" + minutes + ":" + seconds);
                    }

                    @Override
                    public void onFinish() {
                        // Do nothing
                    }
                };
                helper.timer.start();

                OfferTimerHelper.fadeIn(timer);
            } else {
                OfferTimerHelper.fadeOut(timer);
            }
        }
    }

    /**
     * Launches the confirmation dialog for activating the current offer.
     */
    @Override
    public void onActivateClicked(View button) {
        OfferRRO offer = offerPagerAdapter.getCurrentOffer();
        // Only an offer that can be activated opens the dialog; its id goes onto the dialog field,
        // which the dialog itself saves across recreation.
        if (offer.canBeActivated()) {
            ActivationConfirmDialog d = new ActivationConfirmDialog();
            d.offerId = offer.getId();
            d.show(getFragmentManager(), "offer_activate_confirmation");

            analytics.tracker.trackWithProperties("offer:activate",
                    AnalyticsTracker.EventProperties.offerProperties(offer.getId(), offer.getCollectionId()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);

        // Id of the offer to show first, read from the intent extras.
        Integer modelId = getIntent().getExtras().getInt("offer_id");

        restoredFromState = savedInstanceState != null;

        offerRepository = OfferStore.getInstance(getApplicationContext());

        // Setup adapter
        offerPagerAdapter = new OfferPagerAdapter(this);

        // Setup ViewPager
        pager = (LoopingViewPager) findViewById(R.id.pager);
        pager.setAdapter(offerPagerAdapter);

        pager.setBoundaryCaching(false);
        // The adapter doubles as the page change listener, so each page change updates
        // currentOfferId and the action bar.
        pager.setOnPageChangeListener(offerPagerAdapter);

        // After recreation the ids come from the adapter's saved state instead of the store, so
        // the pages keep the order they had.
        if (savedInstanceState != null && savedInstanceState.containsKey("pager")) {
            // Restore ids into adapter
            Parcelable p = savedInstanceState.getParcelable("pager");
            offerPagerAdapter.restoreState(p, ClassLoader.getSystemClassLoader());
        } else {
            // One time only
            for (OfferRRO datum : getCollectionOffers()) {
                offerPagerAdapter.addOfferId(datum.getId());
            }
        }

        selectOffer(modelId);

        ActionBar bar = getActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.action_bar_offer_details);

        // Called directly so currentOfferId and the action bar reflect the shown page even when
        // setCurrentItem fired no selection, for example when the target was already the current
        // item.
        offerPagerAdapter.onPageSelected(pager.getCurrentItem());

        // Restarts requests that were running when the state was saved; activate and like also
        // move the pager to that offer first, while unlike only restarts its task.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("activating_offer_id")) {
                Integer id = savedInstanceState.getInt("activating_offer_id");
                selectOffer(id);
                startActivateTask(id);
            }
            if (savedInstanceState.containsKey("liking_offer_id")) {
                Integer id = savedInstanceState.getInt("liking_offer_id");
                selectOffer(id);
                startLikeTask(id);
            }
            if (savedInstanceState.containsKey("unliking_offer_id")) {
                Integer id = savedInstanceState.getInt("unliking_offer_id");
                startUnlikeTask(id);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tear down the offer pager adapter
        OfferPagerAdapter adapter = this.offerPagerAdapter;
        adapter.fragments.clear();
        // The countdown lives on the shared helper and holds this screen's views, so it ends here.
        OfferTimerHelper helper = OfferTimerHelper.forOffer(adapter.currentOfferId);
        if (helper.timer != null) helper.timer.cancel();
        helper.timer = null;
        // The adapter registered this receiver in its constructor on the application context,
        // which outlives the activity, so it is unregistered here.
        LocalBroadcastManager.getInstance(adapter.getAppContext()).unregisterReceiver(adapter.offerChangeReceiver);
        adapter.offerChangeReceiver = null;
        // After this, the adapter's getAppContext returns null.
        adapter.activity = null;

        // Detaching the listener stops page changes from reaching the adapter after its activity
        // link is cleared.
        pager.setOnPageChangeListener(null);

        pager = null;

        offerPagerAdapter = null;
        offerRepository = null;
    }

    /**
     * Triggers when the user clicks the favourite icon.
     */
    public void onFavouriteClicked(View favouriteBtn) {
        OfferRRO offer = offerPagerAdapter.getCurrentOffer();
        // The model's current liked flag chooses between the unlike and like requests.
        if (offer.isLikedByUser()) {
            startUnlikeTask(offer.getId());
        } else {
            startLikeTask(offer.getId());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The adapter is null once onDestroy has cleared it.
        if (offerPagerAdapter != null) {
            outState.putParcelable("pager", offerPagerAdapter.saveState());
        }

        // Only requests still running are saved, because the callbacks set these fields back to
        // null when a result arrives.
        if (activatingOfferId != null) {
            outState.putInt("activating_offer_id", activatingOfferId);
        }
        if (likingOfferId != null) {
            outState.putInt("liking_offer_id", likingOfferId);
        }
        if (unlikingOfferId != null) {
            outState.putInt("unliking_offer_id", unlikingOfferId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
