/*
 * Holds app-wide settings as static final constants, each read once from a ResourceLookup when its
 * enclosing class is first initialized. The top-level class and each nested class build their own
 * lookup with a different prefix, grouping keys into general settings, attribute names, feature
 * flags and development settings. FeatureFlags derives some values from other fields, including
 * fields of AppConfig and Attributes.AttributeNames. Reading those fields initializes those
 * classes first if they are not yet initialized.
 */
package no.dravanor.loyaltyapp.core;

import java.text.SimpleDateFormat;

import no.dravanor.loyaltyapp.core.util.ResourceLookup;

public final class AppConfig {

	/**
	 * Used only by the top-level fields; each nested class declares its own reader with its own
	 * prefix.
	 */
	private static final ResourceLookup reader = new ResourceLookup("config_");

	public static final String[] countrySymbols = reader.getStringArray("countrySymbols");

	public static final String mallUrl = reader.getString("mallUrl");

	public static final String mixpanelToken = reader.getString("mixpanelToken");

	public static final String apiKey = reader.getString("apiKey");

	public static final String apiGateway = reader.getString("apiGateway");

	public static final String apiMallInfoKey = reader.getString("apiMallInfoKey");

	public static final String apiMallInfoGateway = reader.getString("apiMallInfoGateway");

	public static final String apiBonusProgramGateway = reader.getString("apiBonusProgramGateway");

	public static final String apiBonusProgramUser = reader.getString("apiBonusProgramUser");

	public static final String apiBonusProgramPassword = reader.getString("apiBonusProgramPassword");

	public static final String bonusProgramId = reader.getString("bonusProgramId");

	public static final String apiDmpKey = reader.getString("apiDmpKey");

	public static final String apiDmpGateway = reader.getString("apiDmpGateway");

	public static final Long facebookProfileId = reader.getLong("facebookProfileId");

	public static final Long facebookAppId = reader.getLong("facebookAppId");

	public static final boolean autoSignIn = reader.getBoolean("autoSignIn");

	public static final boolean createPassword = reader.getBoolean("createPassword");

	public static final boolean resendPassword = reader.getBoolean("resendPassword");

	public static final boolean zipCodeRequired = reader.getBoolean("zipCodeRequired");

	public static final boolean emailRequired = reader.getBoolean("emailRequired");

	public static final int legalAge = reader.getInteger("legalAge");

	public static final int gettingStartedSlideCount = reader.getInteger("gettingStartedSlideCount");

	/**
	 * The pattern comes from the uiDateFormat key; OfferItemBinder uses it to format expiration
	 * dates that are more than a week away.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(reader.getString("uiDateFormat"));

	public static final class Attributes {
		public static final class AttributeNames {
			/**
			 * Shadows the outer reader, so the keys below are read with the attribute-names
			 * prefix.
			 */
			private static final ResourceLookup reader = new ResourceLookup("config_attributeNames_");

			public static final String phoneNumber = reader.getString("phoneNumber");

			public static final String firstName = reader.getString("firstName");

			public static final String lastName = reader.getString("lastName");

			public static final String email = reader.getString("email");

			public static final String birthday = reader.getString("birthday");

			public static final String gender = reader.getString("gender");

			public static final String zipCode = reader.getString("zipCode");

			public static final String firstChildBirthYear = reader.getString("firstChildBirthYear");

			public static final String secondChildBirthYear = reader.getString("secondChildBirthYear");

			public static final String thirdChildBirthYear = reader.getString("thirdChildBirthYear");

			public static final String interests = reader.getString("interests");

			/**
			 * Reads the same key as interests, but through the string-array getter.
			 */
			public static final String[] interestOptions = reader.getStringArray("interests");
		}
	}

	public static final class FeatureFlags {
		private static final ResourceLookup reader = new ResourceLookup("config_feature_");

		public static final boolean newsList = reader.getBoolean("newsList");

		public static final boolean shopList = reader.getBoolean("shopList");

		public static final boolean mallInfo = reader.getBoolean("mallInfo");

		public static final boolean favourites = reader.getBoolean("favourites");

		public static final boolean flatShopList = reader.getBoolean("flatShopList");

		public static final boolean fullscreenLoginBackground = reader.getBoolean("fullscreenLoginBackground");

		/**
		 * Assigned in the static block below rather than inline, because its default depends on
		 * flatShopList.
		 */
		public static final String shopListDetails;

		public static final boolean upcaseActionBarTabs = reader.getBoolean("upcaseActionBarTabs");

		static {
			// Static initializers run in textual order, so flatShopList is already set here;
			// moving this block above the flatShopList declaration would read it as false.
			String detailsKey = reader.getString("shopListDetails");
			// An empty configured value falls back to a default: CONTACT_NUMBER when the shop list
			// is flat, otherwise LOCATION.
			if(detailsKey.isEmpty()) {
				if(AppConfig.FeatureFlags.flatShopList) {
					detailsKey = "CONTACT_NUMBER";
				} else {
					detailsKey = "LOCATION";
				}
			}
			shopListDetails = detailsKey;
		}

		/**
		 * True when a name is configured for the first child's birth year; reading it initializes
		 * Attributes.AttributeNames if that class has not run yet.
		 */
		public static final boolean firstChildBirthYearSet = !Attributes.AttributeNames.firstChildBirthYear.isEmpty();

		/**
		 * The bonus program and DMP switches have no key of their own: an empty program id or DMP
		 * key turns them off.
		 */
		public static final boolean bonusProgramEnabled = !AppConfig.bonusProgramId.isEmpty();

		public static final boolean dmpEnabled = !AppConfig.apiDmpKey.isEmpty();
	}

	public static final class DevelopmentConfig {
		private static final ResourceLookup reader = new ResourceLookup("config_development_");

		public static final boolean useLoremPixelImages = reader.getBoolean("useLoremPixelImages");

		public static final boolean debugMixpanelTracking = reader.getBoolean("debugMixpanelTracking");

		public static final int imageTimeoutInMillis = reader.getInteger("imageTimeoutInMillis");

		public static final int apiTimeoutInMillis = reader.getInteger("apiTimeoutInMillis");

		public static final int delayNetworkInSeconds = reader.getInteger("delayNetworkInSeconds");
	}
}
