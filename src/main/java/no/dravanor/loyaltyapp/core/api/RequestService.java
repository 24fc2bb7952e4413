/*
 * Runs the app's server calls in a background service and reports each outcome as an in-process
 * broadcast. Screens call the static helpers, which pack an action string and extras into an
 * explicit intent and start the service. onHandleIntent reads the extras for that action and
 * passes them to a matching handle method, which builds a request with success and error listeners
 * and queues it. Every listener answers with a RESPONSE_ success or failure broadcast, and every
 * error listener first calls handleGlobalError. The static lastAction, written at dispatch, lets
 * handleGlobalError tell login traffic apart; user and offer results also go into OfferStore.
 */
package no.dravanor.loyaltyapp.core.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Date;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.api.requests.ActivateOfferRequest;
import no.dravanor.loyaltyapp.core.api.requests.CreateBonusCardSessionRequest;
import no.dravanor.loyaltyapp.core.api.requests.CreatePasswordRequest;
import no.dravanor.loyaltyapp.core.api.requests.CreateUserRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetActiveOffersRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetBonusProgramCardsRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetBonusProgramUserInfoRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetNewsDetailsRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetNewsListRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetShopDetailsRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetShopListRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetShoppingMallRequest;
import no.dravanor.loyaltyapp.core.api.requests.GetUserRequest;
import no.dravanor.loyaltyapp.core.api.requests.LoginRequest;
import no.dravanor.loyaltyapp.core.api.requests.RemoveBonusCardRequest;
import no.dravanor.loyaltyapp.core.api.requests.ResendPasswordRequest;
import no.dravanor.loyaltyapp.core.api.requests.ToggleLikeOfferRequest;
import no.dravanor.loyaltyapp.core.api.requests.UpdateUserRequest;
import no.dravanor.loyaltyapp.core.api.requests.UserExistsRequest;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.NewsListRRO;
import no.dravanor.loyaltyapp.core.api.rro.NewsRRO;
import no.dravanor.loyaltyapp.core.api.rro.OfferCollectionListRRO;
import no.dravanor.loyaltyapp.core.api.rro.ShopListRRO;
import no.dravanor.loyaltyapp.core.api.rro.ShopRRO;
import no.dravanor.loyaltyapp.core.api.rro.ShoppingMallRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.CardListRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.CardSessionRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.UserInfoRRO;
import no.dravanor.loyaltyapp.core.login.LoginActivity;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;
import no.dravanor.loyaltyapp.core.util.ViewStyler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it takes intents one at a time on a single worker thread, so actions are
 * dispatched in the order the helpers started them. The outcome of any action reaches callers only
 * through the broadcasts sent from the request listeners, never through a return value.
 */
public class RequestService extends IntentService {
    /**
     * Action strings name the request an intent asks for. onHandleIntent compares the incoming
     * action against each of these in turn, so a new action needs a constant here, a static helper
     * that sets it, and a matching branch there, or the intent is silently ignored.
     */
    public static final String ACTION_GET_ACTIVE_OFFERS = "no.dravanor.loyaltyapp.core.api.action.GET_ACTIVE_OFFERS";
    public static final String ACTION_CHECK_USER_EXISTENCE = "no.dravanor.loyaltyapp.core.api.action.USER_EXISTS";
    public static final String ACTION_LOGIN = "no.dravanor.loyaltyapp.core.api.action.LOGIN";
    public static final String ACTION_ACTIVATE_OFFER = "no.dravanor.loyaltyapp.core.api.action.ACTIVATE_OFFER";
    public static final String ACTION_LIKE_OFFER = "no.dravanor.loyaltyapp.core.api.action.LIKE_OFFER";
    public static final String ACTION_UNLIKE_OFFER = "no.dravanor.loyaltyapp.core.api.action.UNLIKE_OFFER";
    public static final String ACTION_CREATE_PASSWORD = "no.dravanor.loyaltyapp.core.api.action.CREATE_PASSWORD";
    public static final String ACTION_RESEND_PASSWORD = "no.dravanor.loyaltyapp.core.api.action.RESEND_PASSWORD";
    public static final String ACTION_CREATE_USER = "no.dravanor.loyaltyapp.core.api.action.CREATE_USER";
    public static final String ACTION_GET_USER = "no.dravanor.loyaltyapp.core.api.action.GET_USER";
    public static final String ACTION_UPDATE_USER = "no.dravanor.loyaltyapp.core.api.action.UPDATE_USER";
    public static final String ACTION_GET_SHOP_LIST = "no.dravanor.loyaltyapp.core.api.action.GET_SHOP_LIST";
    public static final String ACTION_GET_SHOP_DETAILS = "no.dravanor.loyaltyapp.core.api.action.GET_SHOP_DETAILS";
    public static final String ACTION_GET_NEWS_LIST = "no.dravanor.loyaltyapp.core.api.action.GET_NEWS_LIST";
    public static final String ACTION_GET_NEWS_DETAILS = "no.dravanor.loyaltyapp.core.api.action.GET_NEWS_DETAILS";
    public static final String ACTION_GET_SHOPPING_MALL = "no.dravanor.loyaltyapp.core.api.action.GET_SHOPPING_MALL";
    public static final String ACTION_GET_BONUS_PROGRAM = "no.dravanor.loyaltyapp.core.api.action.GET_BONUS_PROGRAM";
    public static final String ACTION_CREATE_BONUS_PROGRAM_CARD_SESSION = "no.dravanor.loyaltyapp.core.api.action.CREATE_BONUS_PROGRAM_CARD_SESSION";
    public static final String ACTION_GET_BONUS_PROGRAM_CARDS = "no.dravanor.loyaltyapp.core.api.action.GET_BONUS_PROGRAM_CARDS";
    public static final String ACTION_REMOVE_BONUS_PROGRAM_CARD = "no.dravanor.loyaltyapp.core.api.action.REMOVE_BONUS_PROGRAM_CARD";

    /**
     * Broadcast actions come in SUCCESS/FAILURE pairs, one pair per request, and receivers
     * register for them with LocalBroadcastManager. Shop list, news and shopping mall results
     * share this scheme; login, check-user and password pairs carry the phone number or password
     * back so the screen can continue its flow.
     */
    public static final String RESPONSE_GET_ACTIVE_OFFERS_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_ACTIVE_OFFERS_SUCCESS";
    public static final String RESPONSE_GET_ACTIVE_OFFERS_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_ACTIVE_OFFERS_FAILURE";
    public static final String RESPONSE_CHECK_USER_EXISTENCE_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.USER_EXISTS_SUCCESS";
    public static final String RESPONSE_CHECK_USER_EXISTENCE_FAILURE = "no.dravanor.loyaltyapp.core.api.response.USER_EXISTS_FAILURE";
    public static final String RESPONSE_LOGIN_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.LOGIN_SUCCESS";
    public static final String RESPONSE_LOGIN_FAILURE = "no.dravanor.loyaltyapp.core.api.response.LOGIN_FAILURE";
    public static final String RESPONSE_ACTIVATE_OFFER_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.ACTIVATE_OFFER_SUCCESS";
    public static final String RESPONSE_ACTIVATE_OFFER_FAILURE = "no.dravanor.loyaltyapp.core.api.response.ACTIVATE_OFFER_FAILURE";
    public static final String RESPONSE_LIKE_OFFER_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.LIKE_OFFER_SUCCESS";
    public static final String RESPONSE_LIKE_OFFER_FAILURE = "no.dravanor.loyaltyapp.core.api.response.LIKE_OFFER_FAILURE";
    public static final String RESPONSE_UNLIKE_OFFER_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.UNLIKE_OFFER_SUCCESS";
    public static final String RESPONSE_UNLIKE_OFFER_FAILURE = "no.dravanor.loyaltyapp.core.api.response.UNLIKE_OFFER_FAILURE";
    public static final String RESPONSE_CREATE_PASSWORD_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.CREATE_PASSWORD_SUCCESS";
    public static final String RESPONSE_CREATE_PASSWORD_FAILURE = "no.dravanor.loyaltyapp.core.api.response.CREATE_PASSWORD_FAILURE";
    public static final String RESPONSE_RESEND_PASSWORD_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.RESEND_PASSWORD_SUCCESS";
    public static final String RESPONSE_RESEND_PASSWORD_FAILURE = "no.dravanor.loyaltyapp.core.api.response.RESEND_PASSWORD_FAILURE";
    public static final String RESPONSE_CREATE_USER_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.CREATE_USER_SUCCESS";
    public static final String RESPONSE_CREATE_USER_FAILURE = "no.dravanor.loyaltyapp.core.api.response.CREATE_USER_FAILURE";
    public static final String RESPONSE_GET_USER_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_USER_SUCCESS";
    public static final String RESPONSE_GET_USER_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_USER_FAILURE";
    public static final String RESPONSE_UPDATE_USER_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.UPDATE_USER_SUCCESS";
    public static final String RESPONSE_UPDATE_USER_FAILURE = "no.dravanor.loyaltyapp.core.api.response.UPDATE_USER_FAILURE";
    public static final String RESPONSE_GET_SHOP_DETAILS_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_SHOP_DETAILS_SUCCESS";
    public static final String RESPONSE_GET_SHOP_DETAILS_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_SHOP_DETAILS_FAILURE";
    public static final String RESPONSE_GET_SHOPPING_MALL_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_SHOPPING_MALL_SUCCESS";
    public static final String RESPONSE_GET_SHOPPING_MALL_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_SHOPPING_MALL_FAILURE";
    public static final String RESPONSE_GET_SHOP_LIST_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_SHOP_LIST_SUCCESS";
    public static final String RESPONSE_GET_SHOP_LIST_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_SHOP_LIST_FAILURE";
    public static final String RESPONSE_GET_NEWS_LIST_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_NEWS_LIST_SUCCESS";
    public static final String RESPONSE_GET_NEWS_LIST_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_NEWS_LIST_FAILURE";
    public static final String RESPONSE_GET_NEWS_DETAILS_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_NEWS_DETAILS_SUCCESS";
    public static final String RESPONSE_GET_NEWS_DETAILS_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_NEWS_DETAILS_FAILURE";
    public static final String RESPONSE_GET_BONUS_PROGRAM_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_BONUS_PROGRAM_SUCCESS";
    public static final String RESPONSE_GET_BONUS_PROGRAM_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_BONUS_PROGRAM_FAILURE";
    public static final String RESPONSE_GET_BONUS_PROGRAM_CARDS_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.GET_BONUS_PROGRAM_CARDS_SUCCESS";
    public static final String RESPONSE_GET_BONUS_PROGRAM_CARDS_FAILURE = "no.dravanor.loyaltyapp.core.api.response.GET_BONUS_PROGRAM_CARDS_FAILURE";
    public static final String RESPONSE_CREATE_BONUS_PROGRAM_CARD_SESSION_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.CREATE_BONUS_PROGRAM_CARD_SESSION_SUCCESS";
    public static final String RESPONSE_CREATE_BONUS_PROGRAM_CARD_SESSION_FAILURE = "no.dravanor.loyaltyapp.core.api.response.CREATE_BONUS_PROGRAM_CARD_SESSION_FAILURE";
    public static final String RESPONSE_REMOVE_BONUS_PROGRAM_CARD_SUCCESS = "no.dravanor.loyaltyapp.core.api.response.REMOVE_BONUS_PROGRAM_CARD_SUCCESS";
    public static final String RESPONSE_REMOVE_BONUS_PROGRAM_CARD_FAILURE = "no.dravanor.loyaltyapp.core.api.response.REMOVE_BONUS_PROGRAM_CARD_FAILURE";

    // Extras
    public static final String BUNDLE_PHONE_NUMBER = "no.dravanor.loyaltyapp.core.api.extra.PHONE_NUMBER";
    /**
     * The two user-related keys are separate from BUNDLE_MODEL_ID: getUser and updateUser put the
     * user id under BUNDLE_USER_ID, which onHandleIntent reads back as a String.
     */
    public static final String BUNDLE_USER_ID = "no.dravanor.loyaltyapp.core.api.extra.USER_ID";
    public static final String BUNDLE_USER_NAME = "no.dravanor.loyaltyapp.core.api.extra.BUNDLE_USER_NAME";
    /**
     * The value type under this key depends on the action: offer, shop and news ids are ints,
     * while shopping mall and bonus card ids are Strings. Reading it with the other type yields
     * the read's default, so any new action must use the type its helper stored.
     */
    public static final String BUNDLE_MODEL_ID = "no.dravanor.loyaltyapp.core.api.extra.MODEL_ID";
    public static final String BUNDLE_PASSWORD = "no.dravanor.loyaltyapp.core.api.extra.PASSWORD";
    /**
     * Carries a serialized model in both directions: helpers store a UserProfileRRO as JSON text
     * for the service to rebuild, and success broadcasts return response models as JSON text for
     * receivers to parse.
     */
    public static final String BUNDLE_JSON_MODEL = "no.dravanor.loyaltyapp.core.api.extra.JSON_MODEL";
    /**
     * Read in onHandleIntent with a default of true, so an active-offers intent that lacks this
     * extra always goes to the server.
     */
    public static final String BUNDLE_SWEEP_CACHE = "no.dravanor.loyaltyapp.core.api.extra.SWEEP_CACHE";
    public static final String BUNDLE_SIMPLE_CHECK = "no.dravanor.loyaltyapp.core.api.extra.SIMPLE_CHECK";
    /**
     * Holds the Date returned on a successful offer activation; it is only put on the success
     * broadcast.
     */
    public static final String BUNDLE_ACTIVATED_UNTIL = "no.dravanor.loyaltyapp.core.api.extra.BUNDLE_ACTIVATED_UNTIL";
    /**
     * Only present on an activation failure whose error message is MISSING_BONUS_POINTS and whose
     * parsed response contains a requiredMemberStatus string; receivers must treat it as optional.
     */
    public static final String BUNDLE_BONUS_PROGRAM_REQUIRED_MEMBER_STATUS = "no.dravanor.loyaltyapp.core.api.extra.BUNDLE_BONUS_PROGRAM_REQUIRED_MEMBER_STATUS";


    /**
     * Holds the action of the most recently dispatched intent. It is static, so it is shared by
     * every instance of the service, and it is only written in onHandleIntent. handleGlobalError
     * reads it when an error arrives, to decide whether a credentials error means the session
     * expired or just a failed login attempt.
     */
    private static String lastAction = null;

    /**
     * The name passed to IntentService is used to label its worker thread.
     */
    public RequestService() {
        super("RequestService");
    }

    /**
     * The offer id is stored as an int under BUNDLE_MODEL_ID; onHandleIntent substitutes
     * Integer.MIN_VALUE when it is missing.
     */
    public static void activateOffer( Context context, int offerId ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_ACTIVATE_OFFER);
        intent.putExtra(BUNDLE_MODEL_ID, offerId);
        context.startService(intent);
    }

    public static void checkUserExistence( Context context, String phone ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_CHECK_USER_EXISTENCE);
        intent.putExtra(BUNDLE_PHONE_NUMBER, phone);
        context.startService(intent);
    }

    public static void createBonusProgramCardSession( Context context ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_CREATE_BONUS_PROGRAM_CARD_SESSION);
        context.startService(intent);
    }

    public static void createPassword( Context context, String phoneNumber ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_CREATE_PASSWORD);
        intent.putExtra(BUNDLE_PHONE_NUMBER, phoneNumber);
        context.startService(intent);
    }

    /**
     * The profile is turned into JSON text here so that it can travel as a String extra;
     * onHandleIntent rebuilds it with UserProfileRRO.fromJson. A null rro throws in the calling
     * thread before the service starts.
     */
    public static void createUser( Context context, String phoneNumber, String password, UserProfileRRO rro ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_CREATE_USER);
        intent.putExtra(BUNDLE_PHONE_NUMBER, phoneNumber);
        intent.putExtra(BUNDLE_PASSWORD, password);
        intent.putExtra(BUNDLE_JSON_MODEL, rro.toJsonString());
        context.startService(intent);
    }

    /**
     * Sleeps the worker thread to simulate a slow network. The delay is in milliseconds and is
     * truncated to int, so a setting of 2 seconds arrives as 2000.0 and sleeps 2000 ms. If the
     * thread is interrupted the stack trace is printed and dispatch continues at once with the
     * rest of the delay skipped.
     */
    private void delayNetwork( float delay ) {
        try {
            Thread.sleep((int) delay);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Protected, so outside callers reach it through refreshActiveOffers, which always sweeps;
     * with sweepCache false the service answers from the loaded store when it can.
     */
    protected static void getActiveOffers( Context context, boolean sweepCache ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_ACTIVE_OFFERS);
        intent.putExtra(BUNDLE_SWEEP_CACHE, sweepCache);
        context.startService(intent);
    }

    public static void getBonusProgramCards( Context context ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_BONUS_PROGRAM_CARDS);
        context.startService(intent);
    }

    public static void getBonusProgramUserInfo( Context context ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_BONUS_PROGRAM);
        context.startService(intent);
    }

    /**
     * Looked up on each call with the application context, so every handler and listener works on
     * the same store instance that the rest of the app reads after a broadcast.
     */
    private OfferStore getDataSource() {
        return OfferStore.getInstance(getApplicationContext());
    }

    public static void getNewsDetails( Context context, int newsId ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_NEWS_DETAILS);
        intent.putExtra(BUNDLE_MODEL_ID, newsId);
        context.startService(intent);
    }

    public static void getNewsList( Context context ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_NEWS_LIST);
        context.startService(intent);
    }

    public static void getShopDetails( Context context, int shopId ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_SHOP_DETAILS);
        intent.putExtra(BUNDLE_MODEL_ID, shopId);
        context.startService(intent);
    }

    public static void getShopList( Context context ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_SHOP_LIST);
        context.startService(intent);
    }

    /**
     * Unlike the int ids of shops and news, the mall id is stored as a String under
     * BUNDLE_MODEL_ID, and onHandleIntent reads it with getStringExtra.
     */
    public static void getShoppingMall( Context context, String mallId ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_SHOPPING_MALL);
        intent.putExtra(BUNDLE_MODEL_ID, mallId);
        context.startService(intent);
    }

    public static void getUser( Context context, String userId ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_GET_USER);
        intent.putExtra(BUNDLE_USER_ID, userId);
        context.startService(intent);
    }

    /**
     * A response with a null activatedUntil date is treated as a failure even though the request
     * itself succeeded. Both outcomes echo the offer id so the receiver can update the right
     * offer.
     */
    private void handleActivateOffer( final int offerId ) {
        new ActivateOfferRequest(offerId, new ActivateOfferRequest.ResponseListener() {
            @Override
            public void onResponse( Date activatedUntil ) {
                Intent intent;

                if (activatedUntil != null) {
                    intent = new Intent(RESPONSE_ACTIVATE_OFFER_SUCCESS);
                    intent.putExtra(BUNDLE_ACTIVATED_UNTIL, activatedUntil);
                }
                else {
                    intent = new Intent(RESPONSE_ACTIVATE_OFFER_FAILURE);
                }

                intent.putExtra(BUNDLE_MODEL_ID, offerId);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // Global handling runs first; the failure broadcast below is still sent whatever
                // that handling did, including after a forced sign-out.
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_ACTIVATE_OFFER_FAILURE);
                intent.putExtra(BUNDLE_MODEL_ID, offerId);

                // The cast relies on an error with this message being a ResponseHandler.ApiError
                // carrying a parsed JSON response. A missing requiredMemberStatus key throws
                // JSONException, which is swallowed, so the broadcast still goes out without that
                // extra.
                if ("MISSING_BONUS_POINTS".equals(error.getMessage())) {
                    ResponseHandler.ApiError apiError = (ResponseHandler.ApiError) error;
                    try {
                        intent.putExtra(BUNDLE_BONUS_PROGRAM_REQUIRED_MEMBER_STATUS, apiError.parsedResponse.getString("requiredMemberStatus"));
                    }
                    catch (JSONException ex) {
                        // not an issue
                    }
                }

                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * Success echoes the phone number with the server's boolean so the receiver can move on
     * without keeping its own copy. The failure broadcast carries no extras. lastAction is
     * ACTION_CHECK_USER_EXISTENCE here, so credential errors do not sign the user out.
     */
    private void handleCheckUserExistence( final String phoneNumber ) {
        new UserExistsRequest(phoneNumber, new UserExistsRequest.ResponseListener() {
            @Override
            public void onResponse( boolean simpleCheck ) {
                Intent intent = new Intent(RESPONSE_CHECK_USER_EXISTENCE_SUCCESS);
                intent.putExtra(BUNDLE_PHONE_NUMBER, phoneNumber);
                intent.putExtra(BUNDLE_SIMPLE_CHECK, simpleCheck);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_CHECK_USER_EXISTENCE_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * The card session model is returned to the receiver as JSON text; nothing is stored in
     * OfferStore.
     */
    private void handleCreateBonusProgramCardSession() {
        new CreateBonusCardSessionRequest(new ResponseListener<CardSessionRRO>() {
            @Override
            public void onResponse( CardSessionRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RequestService.RESPONSE_CREATE_BONUS_PROGRAM_CARD_SESSION_SUCCESS);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RequestService.RESPONSE_CREATE_BONUS_PROGRAM_CARD_SESSION_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * Mirrors handleCheckUserExistence: success echoes the phone number and the server's flag,
     * failure sends a bare broadcast.
     */
    private void handleCreatePassword( final String phoneNumber ) {
        new CreatePasswordRequest(phoneNumber, new CreatePasswordRequest.ResponseListener() {
            @Override
            public void onResponse( boolean simpleCheck ) {
                Intent intent = new Intent(RESPONSE_CREATE_PASSWORD_SUCCESS);
                intent.putExtra(BUNDLE_PHONE_NUMBER, phoneNumber);
                intent.putExtra(BUNDLE_SIMPLE_CHECK, simpleCheck);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_CREATE_PASSWORD_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * The password is echoed on success next to the created user, so the receiver has both without
     * holding the password itself while the request runs.
     */
    private void handleCreateUser( final String phoneNumber, final String password, UserProfileRRO rro ) {
        new CreateUserRequest(phoneNumber, password, rro, new ResponseListener<UserRRO>() {
            @Override
            public void onResponse( UserRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_CREATE_USER_SUCCESS);
                intent.putExtra(BUNDLE_PASSWORD, password);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_CREATE_USER_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * With sweepCache false and the store already loaded, no request is made but a success
     * broadcast is still sent, so receivers always read the offers from OfferStore rather than
     * from the broadcast. For example, sweepCache false and isLoaded true goes to the else branch;
     * sweepCache true always fetches again.
     */
    private void handleGetActiveOffers( boolean sweepCache ) {
        // No reason to do a request if the store is loaded and the store is not being cleared
        if (sweepCache || !getDataSource().isLoaded()) {
            new GetActiveOffersRequest(new ResponseListener<OfferCollectionListRRO>() {
                @Override
                public void onResponse( OfferCollectionListRRO response, JSONObject rawResponse ) {
                    // The collections are loaded into the store before the broadcast, so a
                    // receiver reacting to success already sees the new data.
                    getDataSource().loadCollections(response);
                    Intent intent = new Intent(RESPONSE_GET_ACTIVE_OFFERS_SUCCESS);
                    sendLocalBroadcast(intent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse( VolleyError error ) {
                    handleGlobalError(error);
                    Intent intent = new Intent(RESPONSE_GET_ACTIVE_OFFERS_FAILURE);
                    sendLocalBroadcast(intent);
                }
            }).queue();
        }
        else {
            Intent intent = new Intent(RESPONSE_GET_ACTIVE_OFFERS_SUCCESS);
            sendLocalBroadcast(intent);
        }
    }

    /**
     * Serializes the card list with the shared parser from AbstractRRO instead of the model's own
     * toJsonString; receivers parse BUNDLE_JSON_MODEL as a card list either way.
     */
    private void handleGetBonusProgramCards() {
        new GetBonusProgramCardsRequest(new ResponseListener<CardListRRO>() {
            @Override
            public void onResponse( CardListRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_GET_BONUS_PROGRAM_CARDS_SUCCESS);
                intent.putExtra(BUNDLE_JSON_MODEL, AbstractRRO.getParser().toJson(response));
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_GET_BONUS_PROGRAM_CARDS_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    private void handleGetBonusProgramUserInfo() {
        new GetBonusProgramUserInfoRequest(new ResponseListener<UserInfoRRO>() {
            @Override
            public void onResponse( UserInfoRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_GET_BONUS_PROGRAM_SUCCESS);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_GET_BONUS_PROGRAM_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * Success returns the news item as JSON text. A missing id arrives here as -1 from
     * onHandleIntent and is still sent to the server.
     */
    private void handleGetNewsDetails( final int newsId ) {
        new GetNewsDetailsRequest(newsId, new ResponseListener<NewsRRO>() {
            @Override
            public void onResponse( NewsRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_GET_NEWS_DETAILS_SUCCESS);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_GET_NEWS_DETAILS_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    private void handleGetNewsList() {
        new GetNewsListRequest(new ResponseListener<NewsListRRO>() {
            @Override
            public void onResponse( NewsListRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_GET_NEWS_LIST_SUCCESS);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_GET_NEWS_LIST_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * Same pattern as news details: a missing shop id arrives here as -1, and the result is
     * returned only as JSON text.
     */
    private void handleGetShopDetails( final int shopId ) {
        new GetShopDetailsRequest(shopId, new ResponseListener<ShopRRO>() {
            @Override
            public void onResponse( ShopRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_GET_SHOP_DETAILS_SUCCESS);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_GET_SHOP_DETAILS_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    private void handleGetShopList() {
        new GetShopListRequest(new ResponseListener<ShopListRRO>() {
            @Override
            public void onResponse( ShopListRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_GET_SHOP_LIST_SUCCESS);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_GET_SHOP_LIST_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * The mall id may be null if the intent lacked it or stored it as another type; it is passed
     * on unchanged.
     */
    private void handleGetShoppingMall( final String mallId ) {
        new GetShoppingMallRequest(mallId, new ResponseListener<ShoppingMallRRO>() {
            @Override
            public void onResponse( ShoppingMallRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_GET_SHOPPING_MALL_SUCCESS);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_GET_SHOPPING_MALL_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * The fetched user goes into OfferStore and the success broadcast carries no payload, so
     * receivers must read the user from the store.
     */
    private void handleGetUser( String userId ) {
        new GetUserRequest(userId, new ResponseListener<UserRRO>() {
            @Override
            public void onResponse( UserRRO response, JSONObject rawResponse ) {
                getDataSource().setUser(response);
                Intent intent = new Intent(RESPONSE_GET_USER_SUCCESS);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_GET_USER_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * Runs in every error listener before its failure broadcast, and its branches are exclusive,
     * first match wins. Credentials errors outside a login or check-user action sign out and
     * restart the login screen. Timeouts and network errors only mark a reload as pending. Any
     * other non-ApiError shows a generic toast. An ApiError with some other code is left to the
     * failure broadcast alone. Example: lastAction LOGIN with INVALID_LOGIN_CREDENTIALS skips the
     * sign-out branch.
     */
    private void handleGlobalError( VolleyError error ) {
        String errCode = error.getMessage();
        // During login or user checks these credential codes are an expected answer to what the
        // user typed, not a sign that the stored session is no longer valid.
        boolean isPossiblyLoginError = ACTION_CHECK_USER_EXISTENCE.equals(lastAction) || ACTION_LOGIN.equals(lastAction);

        if (!isPossiblyLoginError && ("INVALID_LOGIN_CREDENTIALS".equals(errCode) || "INVALID_MOBILE_NUMBER".equals(errCode))) {
            Authenticator.getInstance().signOut();
            Intent intent = LoginActivity.createIntent(this);
            // A Service is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK; together with CLEAR_TASK the existing task is wiped, leaving
            // the login screen as the only one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else if (error instanceof TimeoutError || error instanceof NetworkError) {
            LoyaltyApp.setReloadPending();
        }
        else if (!(error instanceof ResponseHandler.ApiError)) {
            Toast.makeText(getApplicationContext(), ViewStyler.getFontText(getString(R.string.network_api_error)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Success requires the server to report the offer as a favourite after the like; a response
     * with false becomes a failure broadcast with the offer id. The error-path failure broadcast
     * carries no offer id.
     */
    private void handleLikeOffer( final int offerId ) {
        new ToggleLikeOfferRequest(offerId, true, new ToggleLikeOfferRequest.ResponseListener() {
            @Override
            public void onResponse( boolean isFavourite ) {
                Intent intent;

                if (isFavourite) {
                    intent = new Intent(RESPONSE_LIKE_OFFER_SUCCESS);
                }
                else {
                    intent = new Intent(RESPONSE_LIKE_OFFER_FAILURE);
                }

                intent.putExtra(BUNDLE_MODEL_ID, offerId);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_LIKE_OFFER_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * Success echoes the password with the user JSON; failure echoes the phone number so the login
     * screen can keep it. Because lastAction is ACTION_LOGIN, a wrong password only produces the
     * failure broadcast and no forced sign-out.
     */
    private void handleLogin( final String phoneNumber, final String password ) {
        new LoginRequest(phoneNumber, password, new ResponseListener<UserRRO>() {
            @Override
            public void onResponse( UserRRO response, JSONObject rawResponse ) {
                Intent intent = new Intent(RESPONSE_LOGIN_SUCCESS);
                intent.putExtra(BUNDLE_PASSWORD, password);
                intent.putExtra(BUNDLE_JSON_MODEL, response.toJsonString());
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_LOGIN_FAILURE);
                intent.putExtra(BUNDLE_PHONE_NUMBER, phoneNumber);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * The response model is not used; success only echoes the String card id under BUNDLE_MODEL_ID
     * so the receiver can drop that card. The failure broadcast has no id.
     */
    private void handleRemoveBonusProgramCard( final String cardId ) {
        new RemoveBonusCardRequest(cardId, new ResponseListener<RemoveBonusCardRequest.ResponseModel>() {
            @Override
            public void onResponse( RemoveBonusCardRequest.ResponseModel response, JSONObject rawResponse ) {
                Intent intent = new Intent(RequestService.RESPONSE_REMOVE_BONUS_PROGRAM_CARD_SUCCESS);
                intent.putExtra(BUNDLE_MODEL_ID, cardId);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RequestService.RESPONSE_REMOVE_BONUS_PROGRAM_CARD_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    private void handleResendPassword( final String phoneNumber ) {
        new ResendPasswordRequest(phoneNumber, new ResendPasswordRequest.ResponseListener() {
            @Override
            public void onResponse( boolean simpleCheck ) {
                Intent intent = new Intent(RESPONSE_RESEND_PASSWORD_SUCCESS);
                intent.putExtra(BUNDLE_PHONE_NUMBER, phoneNumber);
                intent.putExtra(BUNDLE_SIMPLE_CHECK, simpleCheck);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_RESEND_PASSWORD_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * The inverse of handleLikeOffer: success requires the server to report the offer as no longer
     * a favourite, and a true result becomes a failure broadcast with the offer id.
     */
    private void handleUnlikeOffer( final int offerId ) {
        new ToggleLikeOfferRequest(offerId, false, new ToggleLikeOfferRequest.ResponseListener() {
            @Override
            public void onResponse( boolean isFavourite ) {
                Intent intent;

                if (!isFavourite) {
                    intent = new Intent(RESPONSE_UNLIKE_OFFER_SUCCESS);
                }
                else {
                    intent = new Intent(RESPONSE_UNLIKE_OFFER_FAILURE);
                }

                intent.putExtra(BUNDLE_MODEL_ID, offerId);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_UNLIKE_OFFER_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    /**
     * The server's boolean alone chooses success or failure, and neither broadcast carries extras.
     * The updated profile is not written to OfferStore, so receivers that need it must fetch the
     * user again.
     */
    private void handleUpdateUser( String userId, UserProfileRRO rro ) {
        new UpdateUserRequest(userId, rro, new UpdateUserRequest.ResponseListener() {
            @Override
            public void onResponse( boolean success ) {
                Intent intent = success ? new Intent(RESPONSE_UPDATE_USER_SUCCESS) : new Intent(RESPONSE_UPDATE_USER_FAILURE);
                sendLocalBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                handleGlobalError(error);
                Intent intent = new Intent(RESPONSE_UPDATE_USER_FAILURE);
                sendLocalBroadcast(intent);
            }
        }).queue();
    }

    public static void likeOffer( Context context, int offerId ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_LIKE_OFFER);
        intent.putExtra(BUNDLE_MODEL_ID, offerId);
        context.startService(intent);
    }

    public static void login( Context context, String phone, String password ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_LOGIN);
        intent.putExtra(BUNDLE_PHONE_NUMBER, phone);
        intent.putExtra(BUNDLE_PASSWORD, password);
        context.startService(intent);
    }

    public static void refreshActiveOffers( Context context ) {
        getActiveOffers(context, true);
    }

    public static void removeBonusProgramCard( Context context, String cardId ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_REMOVE_BONUS_PROGRAM_CARD);
        intent.putExtra(BUNDLE_MODEL_ID, cardId);
        context.startService(intent);
    }

    public static void resendPassword( Context context, String phoneNumber ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_RESEND_PASSWORD);
        intent.putExtra(BUNDLE_PHONE_NUMBER, phoneNumber);
        context.startService(intent);
    }

    /**
     * Broadcasts stay inside the app's process; only receivers registered with this
     * LocalBroadcastManager for the intent's action see them.
     */
    private void sendLocalBroadcast( Intent intent ) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static void unlikeOffer( Context context, int offerId ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_UNLIKE_OFFER);
        intent.putExtra(BUNDLE_MODEL_ID, offerId);
        context.startService(intent);
    }

    public static void updateUser( Context context, String userId, UserProfileRRO rro ) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_UPDATE_USER);
        intent.putExtra(BUNDLE_USER_ID, userId);
        intent.putExtra(BUNDLE_JSON_MODEL, rro.toJsonString());
        context.startService(intent);
    }

    /**
     * Dispatch returns as soon as a request is queued, so the next intent can start before earlier
     * results arrive. A null intent or an action with no matching branch does nothing and sends no
     * broadcast.
     */
    @Override
    protected void onHandleIntent( Intent intent ) {
        if (intent != null) {
            final String action = intent.getAction();

            // Written before any request is built, so handleGlobalError sees the action of the
            // latest dispatch when an error is reported.
            lastAction = action;

            // A development setting; any value above zero delays every action before dispatch,
            // since the worker thread is shared by all of them.
            if (AppConfig.DevelopmentConfig.delayNetworkInSeconds > 0) {
                delayNetwork(AppConfig.DevelopmentConfig.delayNetworkInSeconds * 1000);
            }

            if (ACTION_GET_ACTIVE_OFFERS.equals(action)) {
                final boolean sweepCache = intent.getBooleanExtra(BUNDLE_SWEEP_CACHE, true);
                handleGetActiveOffers(sweepCache);
            }
            else if (ACTION_CHECK_USER_EXISTENCE.equals(action)) {
                final String phone = intent.getStringExtra(BUNDLE_PHONE_NUMBER);
                handleCheckUserExistence(phone);
            }
            else if (ACTION_LOGIN.equals(action)) {
                final String phone = intent.getStringExtra(BUNDLE_PHONE_NUMBER);
                final String password = intent.getStringExtra(BUNDLE_PASSWORD);
                handleLogin(phone, password);
            }
            else if (ACTION_ACTIVATE_OFFER.equals(action)) {
                // Integer.MIN_VALUE marks a missing offer id, while shop and news use -1; the
                // handlers pass either value on to the server unchanged.
                final int offerId = intent.getIntExtra(BUNDLE_MODEL_ID, Integer.MIN_VALUE);
                handleActivateOffer(offerId);
            }
            else if (ACTION_LIKE_OFFER.equals(action)) {
                final int offerId = intent.getIntExtra(BUNDLE_MODEL_ID, Integer.MIN_VALUE);
                handleLikeOffer(offerId);
            }
            else if (ACTION_UNLIKE_OFFER.equals(action)) {
                final int offerId = intent.getIntExtra(BUNDLE_MODEL_ID, Integer.MIN_VALUE);
                handleUnlikeOffer(offerId);
            }
            else if (ACTION_CREATE_PASSWORD.equals(action)) {
                final String phoneNumber = intent.getStringExtra(BUNDLE_PHONE_NUMBER);
                handleCreatePassword(phoneNumber);
            }
            else if (ACTION_RESEND_PASSWORD.equals(action)) {
                final String phoneNumber = intent.getStringExtra(BUNDLE_PHONE_NUMBER);
                handleResendPassword(phoneNumber);
            }
            else if (ACTION_CREATE_USER.equals(action)) {
                final String phoneNumber = intent.getStringExtra(BUNDLE_PHONE_NUMBER);
                final String password = intent.getStringExtra(BUNDLE_PASSWORD);
                // The JSON text is turned back into a profile here, on the worker thread, before
                // the request is built.
                final UserProfileRRO profile = UserProfileRRO.fromJson(intent.getStringExtra(BUNDLE_JSON_MODEL));
                handleCreateUser(phoneNumber, password, profile);
            }
            else if (ACTION_GET_USER.equals(action)) {
                final String userId = intent.getStringExtra(BUNDLE_USER_ID);
                handleGetUser(userId);
            }
            else if (ACTION_UPDATE_USER.equals(action)) {
                final String userId = intent.getStringExtra(BUNDLE_USER_ID);
                final UserProfileRRO rro = UserProfileRRO.fromJson(intent.getStringExtra(BUNDLE_JSON_MODEL));
                handleUpdateUser(userId, rro);
            }
            else if (ACTION_GET_SHOP_LIST.equals(action)) {
                handleGetShopList();
            }
            else if (ACTION_GET_SHOP_DETAILS.equals(action)) {
                final int shopId = intent.getIntExtra(BUNDLE_MODEL_ID, -1);
                handleGetShopDetails(shopId);
            }
            else if (ACTION_GET_NEWS_LIST.equals(action)) {
                handleGetNewsList();
            }
            else if (ACTION_GET_NEWS_DETAILS.equals(action)) {
                final int newsId = intent.getIntExtra(BUNDLE_MODEL_ID, -1);
                handleGetNewsDetails(newsId);
            }
            else if (ACTION_GET_SHOPPING_MALL.equals(action)) {
                final String mallId = intent.getStringExtra(BUNDLE_MODEL_ID);
                handleGetShoppingMall(mallId);
            }
            else if (ACTION_GET_BONUS_PROGRAM.equals(action)) {
                handleGetBonusProgramUserInfo();
            }
            else if (ACTION_CREATE_BONUS_PROGRAM_CARD_SESSION.equals(action)) {
                handleCreateBonusProgramCardSession();
            }
            else if (ACTION_REMOVE_BONUS_PROGRAM_CARD.equals(action)) {
                // Read as a String because removeBonusProgramCard stores the card id as a String
                // under the same key that offer ids use as an int.
                final String cardId = intent.getStringExtra(BUNDLE_MODEL_ID);
                handleRemoveBonusProgramCard(cardId);
            }
            else if (ACTION_GET_BONUS_PROGRAM_CARDS.equals(action)) {
                handleGetBonusProgramCards();
            }
        }
    }
}
