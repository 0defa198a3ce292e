/*
 * Holds app-wide constants: service base URLs, preference key strings and timing intervals.
 * Several fields are computed when the interface is first initialized, reading string resources
 * through BaseApplication.Instance and building an authorization value from the device's Ethernet
 * MAC address. Nothing may touch Constants before BaseApplication.onCreate has set Instance, or
 * initialization fails with a NullPointerException.
 */
package de.ixvoza.mobiletv;

import de.ixvoza.mobiletv.util.StringUtil;

public interface Constants {

    /**
     * Resolved once at interface initialization; a later locale or resource change does not update
     * it.
     */
    public static final String AppId = BaseApplication.Instance.getResources().getString(
        R.string.app_id);

	public static final String ApiVersion = "1.0";

	public static final String SMWUrl = "https://gateway.middleware.example/api/";
	public static final String MediathekUrl = "https://library.streaming.example/de/";

	public static final String DnsNetUrl = "https://gateway.provider.example/iptv/v2/";

    public static final String SubscriberId =  BaseApplication.Instance.getResources().getString(
        R.string.subscriber_id);

	/**
	 * These keys are plain literals, independent of the package name, so unlike the derived keys
	 * below they keep their values if the package is renamed.
	 */
	public static final String HOME_ZONE_SHARED_PREF = "HOME_ZONE_SHARED_PREF";

	public static final String ACCOUNT_EMAIL_PREF = "ACCOUNT_EMAIL_PREF";
	public static final String LOGIN_AUTH_PREF = "LOGIN_AUTH_PREF";
	public static final String UDID_PREF = "UDID_PREF";
	public static final String HOME_ZONE_SHARED = "HOME_ZONE_SHARED";
	public static final String TOKEN_PREF = "TOKEN_PREF";

	/**
	 * The MAC address with a trailing colon is passed to StringUtil.makeAuthorizationValue,
	 * computed once and kept for the life of the process.
	 */
	public final static String DEFAULT_AUTHORIZATION = StringUtil
			.makeAuthorizationValue(StringUtil.getEthernetMacAddress() + ":");

	public final static String DEFAULT_AUTH_TOKEN = "00000000-0000-0000-0000-000000000000";
	/**
	 * The preference keys are the package name plus a suffix, e.g.
	 * "de.ixvoza.mobiletv.AuthMsisdn". Renaming the package or a suffix orphans values that are
	 * already stored.
	 */
	public final static String SharedPrefAuthMsisdn = Constants.class.getPackage().getName()
			+ ".AuthMsisdn";
    public final static String SharedPrefPlayerFullscreen = Constants.class.getPackage().getName() + ".PlayerFullscreen";
    public final static String SharedPrefAutoPlay = Constants.class.getPackage().getName()
            + ".AutoPlay";
    public final static String SharedPreSelectedHomePagePos = Constants.class.getPackage().getName() + ".SharedPreSelectedHomePagePos";
    /**
     * BaseApplication.resetMsisdnIfNeeded reads this flag and sets it, so SharedPrefAuthMsisdn is
     * cleared only once.
     */
    public final static String SharedPrefMsisdnWasUpdated = Constants.class.getPackage().getName()
            + ".SharedPrefMsisdnWasUpdated";

    public final static String SharedPrefUserFeatureTags = Constants.class.getPackage().getName()
            + ".SharedPrefUserFeatureTags";

	/**
	 * Unlike the keys above, these have no dot separator, e.g.
	 * "de.ixvoza.mobiletvConfigHasWifi".
	 */
	public final static String ConfigVodafoneUser = Constants.class.getPackage().getName() + "ConfigVodafoneUser";


    /**
     * Config keys use the no-dot form, so they never share a string with the dotted SharedPref
     * keys built from the same package name.
     */
    public final static String ConfigHasSimCard = Constants.class.getPackage().getName() + "ConfigHasSimCard";
    public final static String ConfigVodafoneSimCard = Constants.class.getPackage().getName() + "ConfigVodafoneSimCard";

    public final static String ConfigHasMobileNetwork = Constants.class.getPackage().getName() + "ConfigHasMobileNetwork";
    public final static String ConfigHasWifi = Constants.class.getPackage().getName() + "ConfigHasWifi";
	public final static String ConfigAppId = Constants.class.getPackage().getName() + "ConfigAppId";

	/**
	 * Cache update time 3 minutes.
	 **/
	public final static int CacheUpdateInterval = 3 * 60 * 1000;

    /**
     * Update interval for preview image 6 sec.
     **/
    public final static int UpdatePreviewImageInterval = 6 * 1000;

}
