/*
 * Collects the preference key names, configuration setting keys with their fallback values, and
 * list row type codes used across the app. Each CONFIG_KEY_* name is paired with a *_DEFAULT whose
 * type (String, int or boolean) shows what kind of value the key holds. Nothing here reads or
 * writes any store. Callers pass these names and defaults to whatever storage or lookup they use,
 * so renaming a key's string changes which stored value it matches.
 */
package com.norvivo.appetizer.recipes;

public class Constants {

    /**
     * A preferences file name grouped with four key names. The values behind these keys are
     * written and read outside this class.
     */
    public static final String PREFS_NAME = "LaunchedFile";
    public static final String PREF_KEY_APP_START_TIME = "appStartTime";
    public static final String PREF_KEY_LAST_RATEUS_TIME = "lastRateUsTime";
    public static final String PREF_KEY_LAST_BUY_ADFREE_TIME = "lastBuyAdfreeTime";
    public static final String PREF_KEY_LAST_SHOW_FAD = "lastShowInterstitialAdTime";

    /**
     * Ad identifiers come in pairs of a lookup key and a default. Each ad slot has one key per
     * network, so changing a slot means keeping both its network entries in step.
     */
    public static final String CONFIG_KEY_ADMOB_APP_ID = "admob_app_id";
    public static final String CONFIG_KEY_ADMOB_APP_ID_DEFAULT="YOUR_ADMOB_APP_ID";

    public static final String CONFIG_KEY_FACEBOOK_APP_ID = "facebook_app_id";
    public static final String CONFIG_KEY_FACEBOOK_APP_ID_DEFAULT="YOUR_FACEBOOK_APP_ID";

    public static final String CONFIG_KEY_ADMOB_BANNER_ID = "admob_banner_id";
    public static final String CONFIG_KEY_ADMOB_BANNER_ID_DEFAULT="YOUR_ADMOB_BANNER_ID";

    public static final String CONFIG_KEY_FACEBOOK_BANNER_ID = "facebook_banner_id";
    public static final String CONFIG_KEY_FACEBOOK_BANNER_ID_DEFAULT="YOUR_FACEBOOK_BANNER_ID";

    public static final String CONFIG_KEY_ADMOB_RECT_BANNER_ID = "admob_rect_banner_id";
    public static final String CONFIG_KEY_ADMOB_RECT_BANNER_ID_DEFAULT="YOUR_ADMOB_RECT_BANNER_ID";

    public static final String CONFIG_KEY_FACEBOOK_RECT_BANNER_ID = "facebook_rect_banner_id";
    public static final String CONFIG_KEY_FACEBOOK_RECT_BANNER_ID_DEFAULT="YOUR_FACEBOOK_RECT_BANNER_ID";

    public static final String CONFIG_KEY_ADMOB_INTERSTITIAL_ID = "admob_interstitial_id";
    public static final String CONFIG_KEY_ADMOB_INTERSTITIAL_ID_DEFAULT="YOUR_ADMOB_INTERSTITIAL_ID";

    /**
     * The key string is used exactly as spelled; it must match the name under which the value is
     * actually stored.
     */
    public static final String CONFIG_KEY_FACEBOOK_INTERSTITIAL_ID = "facebook_intersttitial_id";
    public static final String CONFIG_KEY_FACEBOOK_INTERSTITIAL_ID_DEFAULT="YOUR_FACEBOOK_INTERSTITIAL_ID";


    /**
     * Integer settings come in FIRST/NEXT pairs. This class fixes no unit for them, so a new
     * default must match how the code reading the key interprets it.
     */
    public static final String CONFIG_KEY_FULLSCREEN_FIRST = "fullscreen_first";
    public static final int CONFIG_KEY_FULLSCREEN_FIRST_DEFAULT=0;

    public static final String CONFIG_KEY_FULLSCREEN_NEXT = "fullscreen_next";
    public static final int CONFIG_KEY_FULLSCREEN_NEXT_DEFAULT=15;

    public static final String CONFIG_KEY_RATEUS_FIRST = "rateus_first";
    public static final int CONFIG_KEY_RATEUS_FIRST_DEFAULT=60;

    public static final String CONFIG_KEY_RATEUS_NEXT = "rateus_next";
    public static final int CONFIG_KEY_RATEUS_NEXT_DEFAULT=60;

    public static final String CONFIG_KEY_BUY_ADFREE_FIRST = "buy_adfree_first";
    public static final int CONFIG_KEY_BUY_ADFREE_FIRST_DEFAULT=30;

    public static final String CONFIG_KEY_BUY_ADFREE_NEXT = "buy_adfree_next";
    public static final int CONFIG_KEY_BUY_ADFREE_NEXT_DEFAULT=60;

    /**
     * Placement keys default to the strings "google" or "none". A new default should use a value
     * that the code reading these keys recognizes.
     */
    public static final String CONFIG_KEY_AD_WDATALIST_BOTTOM = "wdatalist_bottom";
    public static final String CONFIG_KEY_AD_WDATALIST_BOTTOM_DEFAULT="google";

    public static final String CONFIG_KEY_AD_WDATABUTTON_FULLSCREEN = "wdatabutton_fullscreen";
    public static final String CONFIG_KEY_AD_WDATABUTTON_FULLSCREEN_DEFAULT="google";

    public static final String CONFIG_KEY_AD_WDATADETAIL_INLINE_BOTTOM = "wdatadetail_inline_bottom";
    public static final String CONFIG_KEY_AD_WDATADETAIL_INLINE_BOTTOM_DEFAULT="google";

    public static final String CONFIG_KEY_AD_WDATADETAIL_INLINE_TOP = "wdatadetail_inline_top";
    public static final String CONFIG_KEY_AD_WDATADETAIL_INLINE_TOP_DEFAULT="none";

    public static final String CONFIG_KEY_AD_WDATALIST_INLINE = "wdatalist_inline";
    public static final String CONFIG_KEY_AD_WDATALIST_INLINE_DEFAULT="none";



    /**
     * User-facing dialog title and message texts, with English defaults used when no configured
     * text is supplied.
     */
    public static final String CONFIG_KEY_BUY_ADFREE_MESSAGE = "buy_adfree_message";
    public static final String CONFIG_KEY_BUY_ADFREE_MESSAGE_DEFAULT=
            "If you enjoy using this app, you can buy its ad free version!";

    public static final String CONFIG_KEY_BUY_ADFREE_TITLE = "buy_adfree_title";
    public static final String CONFIG_KEY_BUY_ADFREE_TITLE_DEFAULT="Ad Free Version";

    public static final String CONFIG_KEY_RATEUS_MESSAGE = "rateus_message";
    public static final String CONFIG_KEY_RATEUS_MESSAGE_DEFAULT=
            "If you enjoy using this app, would you mind taking a moment to rate it? Thank you for your support!";

    public static final String CONFIG_KEY_RATEUS_TITLE = "rateus_title";
    public static final String CONFIG_KEY_RATEUS_TITLE_DEFAULT="Rate this app";


    /**
     * The default is a market URI that names a package and carries a referrer query parameter.
     */
    public static final String CONFIG_KEY_PAID_APP_URL = "paid_app_url";
    public static final String CONFIG_KEY_PAID_APP_URL_DEFAULT=
            "market://details?id=com.example.cookbook.paid&referrer=buyAdFree";

    public static final String CONFIG_KEY_RECEIVE_EMAIL_ADDRESS = "receive_email_address";
    public static final String CONFIG_KEY_RECEIVE_EMAIL_ADDRESS_DEFAULT="contact@mail.example";

    /**
     * A boolean setting whose default is false.
     */
    public static final String CONFIG_KEY_IS_PAID = "is_paid";
    public static final boolean CONFIG_KEY_IS_PAID_DEFAULT=false;



    public static final String CONFIG_KEY_FACEBOOK_PAGE_URL = "facebook_page_url";
    public static final String CONFIG_KEY_FACEBOOK_PAGE_URL_DEFAULT="fb://page/000000000000000";

    public static final String CONFIG_KEY_SHOW_FULLSCREEN_AD_ON = "show_fullscreen_ad_on";
    public static final String CONFIG_KEY_SHOW_FULLSCREEN_AD_ON_DEFAULT="exit";

    /**
     * Integer settings for inline list ads, with defaults of 1 for START and 3 for NEXT.
     */
    public static final String CONFIG_KEY_LIST_INLINE_AD_START = "list_inline_ad_start";
    public static final int CONFIG_KEY_LIST_INLINE_AD_START_DEFAULT=1;

    public static final String CONFIG_KEY_LIST_INLINE_AD_NEXT = "list_inline_ad_next";
    public static final int CONFIG_KEY_LIST_INLINE_AD_NEXT_DEFAULT=3;

    /**
     * The three row type codes must stay distinct, because a list uses them to tell category, post
     * and ad rows apart.
     */
    public static final int LIST_ITEM_TYPE_CATEGORY = 1;
    public static final int LIST_ITEM_TYPE_POST = 2;
    public static final int LIST_ITEM_TYPE_AD = 3;

}
