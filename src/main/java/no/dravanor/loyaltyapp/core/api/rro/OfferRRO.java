/*
 * Models a single offer: its texts, validity window, usage limit, activation state, like flag and
 * image file. activate stores the end of activation, counts a use, schedules deactivate on a
 * Handler and sends a local offer:change broadcast. setLikedByUser fires a likedByUser property
 * change, which FavouriteOfferCollectionRRO handles, then broadcasts offer:change and
 * favourites:change, each carrying the offer id as modelId. Parceling writes the JSON form, so
 * position and collectionId, which lack @Expose, are not carried across.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;

import java.util.Calendar;
import java.util.Date;

public class OfferRRO extends AbstractRRO implements Parcelable, Comparable<OfferRRO> {
	/**
	 * Rebuilds the offer from the JSON string written by writeToParcel, using the default parser.
	 */
	public static final Parcelable.Creator<OfferRRO> CREATOR = new Parcelable.Creator<OfferRRO>() {
		@Override
		public OfferRRO createFromParcel(Parcel p) {
			String json = p.readString();
			return getParser().fromJson(json, OfferRRO.class);
		}

		@Override
		public OfferRRO[] newArray(int size) {
			return new OfferRRO[size];
		}
	};
	@Expose
	private Integer offerId;

	@Expose
	private Boolean limitedUse;

	@Expose
	private Integer limitedTo;

	@Expose
	private Date activatedUntil;

	@Expose
	private Integer numberOfTimesUsedByUser;

	@Expose
	private Date startDatetime;

	@Expose
	private String storeName;

	@Expose
	private String offerHeader;

	@Expose
	private String offerInfo;

	@Expose
	private Date endDatetime;

	@Expose
	private OfferFileRRO offerFile;

	@Expose
	private Boolean likedByUser;

	/**
	 * Set once by setPosition, used by compareTo, and never serialized.
	 */
	private Integer position;

	private Integer collectionId;

	private Intent buildChangeIntent(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("modelId", getId());
		return intent;
	}

   /**
	* Call this method when OfferRRO was laid activated and needs to get deactivated.
	*
	* @param context      Context to perform broadcast in
	*/
	private void deactivate(Context context) {
		// Only broadcasts; activatedUntil is left as is, and isActivated turns false by itself
		// once that time passes.
		notifyAboutChange(buildChangeIntent("offer:change"), context);
	}

	private Date getActivatedUntil() {
		return activatedUntil;
	}

	public Date getExpirationDate() {
		return endDatetime;
	}

   /**
	* Offer by default can be activated if:
	* - Limited use not reached
	* - Still not activated
	* - Has expiration date, which has not yet reached (offer is not expired)
	* All these statements are implemented in different methods:
	* hasReachedActivationLimit, isActivated, hasExpired
	*
	* @return True if the offer is able to be activated.
	*/
	public Boolean canBeActivated() {
		return !isActivated() && !hasReachedActivationLimit() && !hasExpired();
	}

	/**
	 * An offer counts as expired only when the current time is strictly after endDatetime.
	 */
	private Boolean hasExpired() {
		return Calendar.getInstance().getTime().compareTo(getExpirationDate()) > 0;
	}

	/**
	 * The remaining count is limitedTo minus uses, with a missing use count read as 0: limitedTo 3
	 * with 3 uses gives 0, so the limit is reached.
	 */
	private boolean hasReachedActivationLimit() {
		return limitedUse && limitedTo - (numberOfTimesUsedByUser == null ? 0 : numberOfTimesUsedByUser) <= 0;
	}

	/**
	 * True only while activatedUntil is strictly in the future.
	 */
	public Boolean isActivated() {
		return getActivatedUntil() != null &&
				Calendar.getInstance().getTime().compareTo(getActivatedUntil()) < 0;
	}

	public boolean isLikedByUser() {
		return likedByUser != null && likedByUser;
	}

	private void notifyAboutChange(Intent intent, Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public Integer getId() {
		return offerId;
	}

	public String getHeader() {
		return offerHeader;
	}

	public String getDescription() {
		return offerInfo;
	}

	public String getShopName() {
		return storeName;
	}

	public Integer getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(Integer collectionId) {
		this.collectionId = collectionId;
	}

	/**
	 * Throws on a second call, which keeps the order of any list already sorted by position
	 * stable.
	 */
	public void setPosition(int position) {
		if (this.position != null) {
			throw new RuntimeException("position cannot be changed over time!");
		}
		this.position = position;
	}

	/**
	 * Both offers need a position set, since the Integer values are compared directly.
	 */
	@Override
	public int compareTo(OfferRRO offerRRO) {
		return position.compareTo(offerRRO.position);
	}

	/**
	 * Gives the time left until activatedUntil: with that time 5000 ms ahead the result is 5000;
	 * it is negative once the time has passed and 0 when unset.
	 */
	public long getElapsedActivationTimeInMillis() {
		long elapsedActivationTime = 0L;
		Date date = getActivatedUntil();
		if (date != null) {
			elapsedActivationTime = date.getTime() - Calendar.getInstance().getTimeInMillis();
		}
		return elapsedActivationTime;
	}

	public void setLikedByUser(boolean likedByUser, Context context) {
		// Arguments are evaluated left to right, so the old value is read before the assignment
		// supplies the new one.
		notifyPropertyChanged(FavouriteOfferCollectionRRO.OBSERVED_PROPERTY_NAME, this.likedByUser, this.likedByUser = likedByUser);
		notifyAboutChange(buildChangeIntent("offer:change"), context);
		notifyAboutChange(buildChangeIntent("favourites:change"), context);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeString(AbstractRRO.getParser().toJson(this));
	}

   /**
	* The offer is deactivated next time if Date.now().getTime > activatedUntil.
	*
	* @param activatedUntil Time when the offer is not activated any longer.
	* @param context        Context to perform broadcast to on change.
	*/
	public void activate(Date activatedUntil, Context context) {
		// activatedUntil must be set before scheduling, because the delay is computed from it.
		this.activatedUntil = activatedUntil;
		if (numberOfTimesUsedByUser != null) {
			numberOfTimesUsedByUser++;
		}
		scheduleDeactivation(context);
		notifyAboutChange(buildChangeIntent("offer:change"), context);
	}

	public void scheduleDeactivation(final Context context) {
		// The Handler binds to the calling thread's Looper; a zero or negative delay runs
		// deactivate without waiting.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				deactivate(context);
			}
		}, getElapsedActivationTimeInMillis());
	}

	public Rect getOriginalImageSize() {
		return offerFile.getOriginalSize();
	}

	public String getOriginalImageUrl() {
		return offerFile.getOriginalUrl();
	}

	public Rect getThumbnailImageSize() {
		return offerFile.getThumbnailSize();
	}

	public String getThumbnailImageUrl() {
		return offerFile.getThumbnailUrl();
	}
}
