/*
 * Gathers the constants that the theme screens share: request URL aliases read from OnlineUtils,
 * request and response parameter names, and string or int codes for resource, banner, charge and
 * order types and for view states. It also holds intent action names and attribute keys. Nearly
 * every member is a static final constant, so using it needs no instance and no call order. The
 * one exception is TwoWayViewDirection, a static mutable float that acts as process-wide state for
 * whatever code writes and reads it.
 */
package com.lenovo.themecenter.ui.constvalue;

import com.lenovo.themecenter.util.OnlineUtils;

/**
 * This is the constant value using in Local themesuite.
 */
public class ConstValue {
    /**
     * Holds the same "si" text as START below, so either name gives the same parameter key.
     */
    public static final String START_NUM = "si";

    /**
     * Two way view message flag.
     */
    public static float TwoWayViewDirection = 0.0f;
    /**
     * The five codes -1, 1, 2, 3 and 4 are all different, so one int can carry any of them without
     * ambiguity, USER_FINGER_UP included.
     */
    public static final int DIRECTION_INITIAL = -1;
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_UP = 2;
    public static final int DIRECTION_REACHBOTTOM = 3;
    public static final int USER_FINGER_UP = 4;
    public static final String EXTRA_CHANGED_DATA = "extra_changed_data";

    /**
     * Request URLs.
     */
    public static final String REDIRECT_SERVER_LINK = OnlineUtils.URL_OF_STATIC_RESOURCE_HOST;

    /**
     * These aliases take their values from OnlineUtils, so a host or path change is made there and
     * not here.
     */
    public static final String REQUEST_ADVERTISEMENT_URL = OnlineUtils.URL_OF_REQ_BANNER_LIST;
    public static final String REQUEST_RESOURCE = OnlineUtils.URL_OF_REQ_ALBUM_INFO;
    public static final String REQUEST_RES_URL = OnlineUtils.URL_OF_REQ_RES_LIS;
    public static final String REQUEST_RING_LIST = OnlineUtils.URL_OF_REQ_RING_LIS;
    public static final String REQUEST_COLLECTION_RECORD = OnlineUtils.URL_OF_REQ_COLLECTION_RECORD;
    public static final String REQUEST_ZONE_LIST = OnlineUtils.URL_OF_REQ_ZONE_LIS;
    public static final String REQUEST_ZONE_ISSUE_LIST = OnlineUtils.URL_OF_REQ_ZONE_ISSUE_LIS;
    public static final String REQUEST_ZONE_RECOMMANDATION_LIST = OnlineUtils.URL_OF_REQ_ZONE_RECOMMANDATION_LIS;

    /**
     * Request parameters.
     */
    public static final String PLATFORM = "platform";
    /**
     * NUMBER has the same "count" text as NUM_COUNT further down, and START the same "si" as
     * START_NUM, so renaming one of a pair without the other makes the two keys differ.
     */
    public static final String NUMBER = "count";
    public static final String START = "si";
    public static final String PUSH_TICKET = "pt";
    public static final String PHONE = "phone";
    public static final String SIGN = "sign";
    public static final String ST = "ZAgAAAAAAAGE9MTAwMTUwOTE1MzUmYj0yJmM9MSZkPTEwNTQyJmU9NENFQkIwQTBBM0M5MTJFMUY5NDEzNjlBOTg2QTcyMTcxJmg9MTM4MDUwNjc3ODgxMiZpPTQzMjAwJmo9MCZvPTg2Mjg3MjAyMDAwNTU2NiZwPWltZWkmcT0wJnVzZXJuYW1lPWJpdHdhbmdsaSU0MDE2My5jb23KfgfvDzfOmPRIzK2pilJI";;
    public static final String ST_STRING = "st";
    public static final String LAST_MESSAGE_TIME_STAMP = "lastMsgTimestamp";
    public static final String KEY_ZONE_ID = "zoneId";
    public static final String KEY_ISSUE_ID = "issueId";
    public static final String KEY_STATION_LAUNCH_MODE = "launch_mode";
    public static final String KEY_ZONE = "zone";
    public static final String KEY_INSERTION_DATE = "discovery_inserted_date";

    /**
     * Only two launch-mode values exist, 0 and 1; any other number matches neither constant.
     */
    public static final int LAUNCH_MODE_VALID_ZONE = 0;
    public static final int LAUNCH_MODE_ZONE_ID = 1;

    /**
     * Response parameters.
     */
    public static final String NUM_COUNT = "count";

    /**
     * Counts are strings, ready to place in a request without conversion; 20 fills five rows of a
     * four-column grid and 21 fills seven rows of a three-column grid, so each page ends on a full
     * row.
     */
    public static final String REQUEST_NUM_COUNT = "20";
    public static final String REQUEST_NUM_COUNT_FOUR_COLUMN = "20";
    public static final String REQUEST_NUM_COUNT_THREE_COLUMN = "21";
    public static final String REQUEST_NUM_COUNT_ZONE = "300";

    public static final String CONTENT = "content";
    public static final String SESSION_ID_STRING = "sessionId";
    public static final String NICKNAME_STRING = "nickName";
    public static final String REPLY_ID = "replyId";
    /**
     * These four are boxed Integer values, so compare them with equals or after unboxing; ==
     * between Integer objects compares references.
     */
    public static final Integer CATEGORY = 1;
    public static final Integer DISCOVERY = 2;
    public static final Integer TOPIC = 3;
    public static final Integer PERSONAL = 4;

    /**
     * Resource types.
     */
    public static final String RESOURCE_TYPE_STRING = "resTypeId";
    /**
     * Type ids are strings: "1", "2", "8" and "9" are numeric text, but RESOURCE_TYPE_RING is the
     * word "ring", so the set as a whole cannot be parsed into int.
     */
    public static final String RESOURCE_TYPE_THEME = "1";
    public static final String RESOURCE_TYPE_ANIMATION = "8";
    public static final String RESOURCE_TYPE_FONT = "9";
    public static final String RESOURCE_TYPE_DYNAMICSCREENLOCK = "2";
    public static final String RESOURCE_TYPE_RING = "ring";
    /**
     * A separate int scheme of 0, 1 and 2; it is not the string type ids above, so a 1 here does
     * not mean a theme.
     */
    public static final int RESOURCE_TYPE_NORMAL = 0;
    public static final int RESOURCE_TYPE_DOWNLOAD = 1;
    public static final int RESOURCE_TYPE_UPDATABLE = 2;

    /**
     * Show states.
     */
    public static final int SHOW_LOADING = 1;
    public static final int SHOW_CONTENT = 2;
    public static final int SHOW_NETWORK_FAIL = 3;
    public static final int SHOW_NO_CONTENT = 4;

    public static final String HOTTEST_THEME_MORE_ACTION = "android.intent.action.discovery.theme.more";
    public static final String DISCOVERY_SP = "discovery_sp";
    public static final String TEMPID = "tempId";
    public static final String TEMPID1 = "tempId1";
    public static final String TEMPID2 = "tempId2";

    /**
     * Each action name is a distinct string, and matching on it is by exact text.
     */
    public static final String INTENT_HOTTEST_THEMESUITE_CHANGED = "intent_hottest_themesuite_changed";
    public static final String INTENT_HOTTEST_WALLPAPER_CHANGED = "intent_hottest_wallpaper_changed";
    public static final String INTENT_HOTTEST_LOCKSCREEN_CHANGED = "intent_hottest_lockscreen_changed";
    public static final String INTENT_HOTTEST_RING_CHANGED = "intent_hottest_ring_changed";
    public static final String INTENT_HOTTEST_FONT_CHANGED = "intent_hottest_font_changed";
    public static final String INTENT_HOTTEST_BOOTSHUT_CHANGED = "intent_hottest_bootshut_changed";
    public static final String INTENT_DISCOVERY_BANNER_CHANGED = "intent_discovery_banner_changed";
    public static final String RES_TYPE = "resType";


    public static final String BANNER_ISMIXED = "isMixed";
    public static final String ATTR_CATEGORY = "component";
    public static final String HOTTEST_BACKGROUND_SERVER_URL = "http://wallpaper.store.example/wp/";
    public static final String BACKGROUND_ELEMENT_COUNT = "t";
    public static final String BACKGROUND_START_POS = "s";
    public static final String BACKGROUND_CHOICE_CATEGORY = "type";
    public static final String BACKGROUND_CHOICE_HOT = "hot";
    public static final String BACKGROUND_CHOICE_SPEICIAL = "special";
    public static final String BACKGROUND_CHOICE_SPEICIALLIST = "speciallist";
    public static final String BACKGROUND_SPECIALLIST_SIZE = "5";
    public static final String BACKGROUND_SPECIALLIST_ID = "sid";
    public static final String BACKGROUND_SPECIALLIST_ELEMENT_SIZE = "5";
    public static final String BACKGROUND_CHOICE_NEW = "new";
    /**
     * The numeric choice codes 201 to 204 are all distinct, so one int can tell hot, new, special
     * hot and special new apart, while the string "hot" appears twice, as BACKGROUND_CHOICE_HOT
     * and BACKGROUND_CATEGORY_SORT_TYPE_HOT.
     */
    public static final int BACKGROUND_SPECIAL_HOT = 203;
    public static final int BACKGROUND_SPECIAL_NEW = 204;
    public static final int BACKGROUND_CHOICE_HOT_INT = 201;
    public static final int BACKGROUND_CHOICE_NEW_INT = 202;
    public static final String BACKGROUND_HOTTEST_SIZE = "20";
    public static final String BACKGROUND_SPECIALLIST_SIZE_ONE = "1";
    public static final String BACKGROUND_SPECIALLIST_ELEMENT_SIZE_NEW_HOME = "16";
    public static final String BACKGROUND_CATEGORY_SORT_TYPE_STRING = "sort";
    public static final String BACKGROUND_CATEGORY_SORT_TYPE_HOT = "hot";
    /**
     * Category ids are not contiguous (30, 31, 32, 36, 41, 44, 47), so they cannot be treated as
     * an index range.
     */
    public static final int BACKGROUND_CATEGORY_TYPE_LANDSCAPE = 30;
    public static final int BACKGROUND_CATEGORY_TYPE_BUITY = 31;
    public static final int BACKGROUND_CATEGORY_TYPE_ANIMAL = 32;
    public static final int BACKGROUND_CATEGORY_TYPE_EYESIGHT = 36;
    public static final int BACKGROUND_CATEGORY_TYPE_MOVIE = 41;
    public static final int BACKGROUND_CATEGORY_TYPE_GAME = 44;
    public static final int BACKGROUND_CATEGORY_TYPE_ANIMATION = 47;

    // banner
    public static final String BANNER_TYPE_STRING = "bannerType";
    /**
     * Banner types run from "2" to "7" as strings; no "1" is defined here.
     */
    public static final String BANNER_TYPE_DISCOVERY = "2";
    public static final String BANNER_TYPE_TOPIC = "3";
    public static final String BANNER_TYPE_HOLIDAY = "4";
    public static final String BANNER_TYPE_FLASH_SCREEN = "5";
    public static final String BANNER_TYPE_COMPOUND_TOPIC = "6";
    public static final String BANNER_TYPE_EDITOR_RECOMMANDATION = "7";

    // charge
    public static final String CHARGE_TYPE_STRING = "chargeType";
    /**
     * Charge types keep a leading zero, "01" to "03", which an int would drop, so they must stay
     * strings.
     */
    public static final String CHARGE_TYPE_FREE = "01";
    public static final String CHARGE_TYPE_COST = "02";
    public static final String CHARGE_TYPE_ALL = "03";

    // order
    public static final String ORDER_TYPE_STRING = "orderType";
    public static final String ORDER_TYPE_CREATETIME = "1";
    public static final String ORDER_TYPE_VIEWS = "2";
    public static final String ORDER_TYPE_DOWNLOAD = "3";

    public static final String FAVOTIRE_LIST = "resIdList";
    public static final String RESOURCE_ID = "resId";

    /**
     * 0x65 is 101 in decimal, outside the 201 to 204 range of the background choice codes above.
     */
    public static final int HOTTEST_BACKGROUND_MORE_STATE_HOTTEST_NORMAL = 0x65;

    // Attribute
    public static final String ATTR_VERSION_CODE = "versioncode";

    /**
     * Attribute keys are lowercase, so ATTR_RESID "resid" and RESOURCE_ID "resId" are different
     * strings, and an exact-match lookup with one will not find the other.
     */
    public static final String ATTR_RESID = "resid";
    public static final String ATTR_PKGID = "pkgid";

    public static final String ATTR_RESNAME = "resname";
    public static final String ATTR_RESSIZE = "size";
    public static final String ATTR_RESPRICE = "price";
    public static final String ATTR_ISVIP = "isvip";
    public static final String ATTR_RESSTATUS = "status";
    public static final String ATTR_RESSTARLEVEL = "star_level";
    public static final String ATTR_RESDEVELOPER = "developer";
    public static final String ATTR_RESORIGINATOR = "originator";
    public static final String ATTR_SNAP_LIST = "snap_list";

    public static final String ATTR_PREVIEWTHUMB = "previewthumb";
    public static final String ATTR_PREVIEW = "preview";
    public static final String ATTR_THUMBNAIL = "thumbnail";
    public static final String ATTR_LABEL = "label";
    public static final String ATTR_LABEL_ZH = "label_zh";
    public static final String ATTR_ISPAY = "ispay";

    public static final String ATTR_RESDESCRIPTION = "description";
    public static final String ATTR_RESPUBLISHDATE = "publish_date";
    public static final String ATTR_RESDISCOUNT = "discount";
    public static final String ATTR_RESDISCOUNTSTART = "discount_start";
    public static final String ATTR_RESDISCOUNTEND = "discount_end";
    public static final String ATTR_HASPAY = "haspay";

    public static final String ATTR_RESDOWNLOADRATE = "download_rate";

    public static final String RING_ID = "ringId";
    public static final String WALLPAPER_ID = "wpId";

    public static final String TYPE_HOME_PAGE = "home_page";
    public static final String TYPE_RING_RECOMMANDATION = "ring_recommandation";
}
