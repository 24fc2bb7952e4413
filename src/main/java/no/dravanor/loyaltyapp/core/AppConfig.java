package no.dravanor.loyaltyapp.core;

import java.text.SimpleDateFormat;

import no.dravanor.loyaltyapp.core.util.ResourceLookup;

/**
 * Every value is read once, when the class is first initialized, and never changes afterwards.
 * Each nested class keeps its own ResourceLookup with its own key prefix, so a key name alone does
 * not identify an entry.
 */
public final class AppConfig {

	private static final ResourceLookup reader = new ResourceLookup("config_");

	public static final String[] countrySymbols = reader.getStringArray2("countrySymbols");

	public static final String mallUrl = reader.getString2("mallUrl");

	public static final String mixpanelToken = reader.getString2("mixpanelToken");

	public static final String apiKey = reader.getString2("apiKey");

	public static final String apiGateway = reader.getString2("apiGateway");

	public static final String apiMallInfoKey = reader.getString2("apiMallInfoKey");

	public static final String apiMallInfoGateway = reader.getString2("apiMallInfoGateway");

	public static final String apiBonusProgramGateway = reader.getString2("apiBonusProgramGateway");

	public static final String apiBonusProgramUser = reader.getString2("apiBonusProgramUser");

	public static final String apiBonusProgramPassword = reader.getString2("apiBonusProgramPassword");

	public static final String bonusProgramId = reader.getString2("bonusProgramId");

	public static final String apiDmpKey = reader.getString2("apiDmpKey");

	public static final String apiDmpGateway = reader.getString2("apiDmpGateway");

	public static final Long facebookProfileId = reader.getLong("facebookProfileId");

	public static final Long facebookAppId = reader.getLong("facebookAppId");

	public static final boolean autoSignIn = reader.getBoolean2("autoSignIn");

	public static final boolean createPassword = reader.getBoolean2("createPassword");

	public static final boolean resendPassword = reader.getBoolean2("resendPassword");

	public static final boolean zipCodeRequired = reader.getBoolean2("zipCodeRequired");

	public static final boolean emailRequired = reader.getBoolean2("emailRequired");

	public static final int legalAge = reader.getInteger2("legalAge");

	public static final int gettingStartedSlideCount = reader.getInteger2("gettingStartedSlideCount");

	/**
	 * One SimpleDateFormat built from the uiDateFormat entry is shared app-wide. SimpleDateFormat
	 * is not thread-safe, so format with it from one thread only.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(reader.getString2("uiDateFormat"));

	public static final class Attributes {
		public static final class AttributeNames {
			private static final ResourceLookup reader = new ResourceLookup("config_attributeNames_");

			public static final String phoneNumber = reader.getString2("phoneNumber");

			public static final String firstName = reader.getString2("firstName");

			public static final String lastName = reader.getString2("lastName");

			public static final String email = reader.getString2("email");

			public static final String birthday = reader.getString2("birthday");

			public static final String gender = reader.getString2("gender");

			public static final String zipCode = reader.getString2("zipCode");

			public static final String firstChildBirthYear = reader.getString2("firstChildBirthYear");

			public static final String secondChildBirthYear = reader.getString2("secondChildBirthYear");

			public static final String thirdChildBirthYear = reader.getString2("thirdChildBirthYear");

			public static final String interests = reader.getString2("interests");

			/**
			 * Reads the same key as interests above, but through the string-array lookup instead
			 * of the single-string one.
			 */
			public static final String[] interestOptions = reader.getStringArray2("interests");
		}
	}

	public static final class FeatureFlags {
		private static final ResourceLookup reader = new ResourceLookup("config_feature_");

		public static final boolean newsList = reader.getBoolean2("newsList");

		public static final boolean shopList = reader.getBoolean2("shopList");

		public static final boolean mallInfo = reader.getBoolean2("mallInfo");

		public static final boolean favourites = reader.getBoolean2("favourites");

		public static final boolean flatShopList = reader.getBoolean2("flatShopList");

		public static final boolean fullscreenLoginBackground = reader.getBoolean2("fullscreenLoginBackground");

		public static final String shopListDetails;

		public static final boolean upcaseActionBarTabs = reader.getBoolean2("upcaseActionBarTabs");

		static {
			// An empty entry means unset, and the default then depends on flatShopList. Java runs
			// static initializers in textual order, so this block must stay below flatShopList or
			// it would read false.
			String detailsKey = reader.getString2("shopListDetails");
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
		 * These flags are derived rather than read: each is true exactly when the referenced
		 * configured string is non-empty. Reading them initializes Attributes.AttributeNames and
		 * AppConfig first.
		 */
		public static final boolean firstChildBirthYearSet = !Attributes.AttributeNames.firstChildBirthYear.isEmpty();

		public static final boolean bonusProgramEnabled = !AppConfig.bonusProgramId.isEmpty();

		public static final boolean dmpEnabled = !AppConfig.apiDmpKey.isEmpty();
	}

	public static final class DevelopmentConfig {
		private static final ResourceLookup reader = new ResourceLookup("config_development_");

		public static final boolean useLoremPixelImages = reader.getBoolean2("useLoremPixelImages");

		public static final boolean debugMixpanelTracking = reader.getBoolean2("debugMixpanelTracking");

		public static final int imageTimeoutInMillis = reader.getInteger2("imageTimeoutInMillis");

		public static final int apiTimeoutInMillis = reader.getInteger2("apiTimeoutInMillis");

		public static final int delayNetworkInSeconds = reader.getInteger2("delayNetworkInSeconds");
	}
}
