/*
 * Holds JSON key strings as compile-time constants and defines no behaviour. The keys sit in two
 * nested holders, RequestParams and ResponParams, plus one top-level ERROR key. Many values are
 * shared across or within the holders, and some differ only by letter case, so the string value
 * decides the match, not the constant's name.
 */
package com.lenovo.themecenter.util;

public class JsonParams {
	/**
	 * Declared on the outer class, so it is referenced as JsonParams.ERROR rather than through
	 * either nested holder.
	 */
	public static final String ERROR = "error";
	
    /**
     * A static nested class, so its keys are reached as JsonParams.RequestParams.X with no
     * instance. Most values are lower camelCase.
     */
    public static final class RequestParams {
    	public static final String OS = "os";
        public static final String OS_VERSION = "osVersion";
        public static final String CHANNEL = "channel";
        public static final String CLIENT_VERSION = "clientVersion";
        public static final String DEVICE_ID_TYPE = "deviceIdType";
        public static final String DEVICE_ID = "deviceId";
        /**
         * The phone number and SIM operator keys come in pairs, with suffixes 1 and 2 keeping the
         * two slots apart.
         */
        public static final String PHONE_NUMBER_1 = "phoneNumber1";
        public static final String PHONE_NUMBER_2 = "phoneNumber2";
        public static final String SIM_OPERATOR_1 = "simOperator1";
        public static final String SIM_OPERATOR_2 = "simOperator2";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String CPU = "cpu";
        /**
         * Screen size uses two separate keys. DENSITY and DPI below are also distinct keys with
         * different values.
         */
        public static final String HORIZONTAL_RESOLUTION = "horizontalResolution";
        public static final String VERTICAL_RESOLUTION = "verticalResolution";
        public static final String DEVICE_MODEL = "deviceModel";
        public static final String DEVICE_BRAND = "deviceBrand";
        public static final String DEVICE_MANUFACTURER = "deviceManufacturer";
        public static final String DENSITY = "density";
        /**
         * The value "tempId" does not repeat the constant's name, and the value is what is sent or
         * read.
         */
        public static final String TEMPLATE_ID = "tempId";
        public static final String SESSION_ID = "sessionId";
        public static final String RES_TYPE_ID = "resTypeId";
        public static final String RES_ID = "resId";
        /**
         * The value "count" is the same string as ResponParams.REQUEST_COUNT.
         */
        public static final String REQUEST_COUNT = "count";
        public static final String USER_ID = "userId";
        public static final String DPI = "dpi";
        
        public static final String USER_BEHAVIOR = "userbehavior";
        
        /**
         * The value "si" is identical to ResponParams.START_INDEX, so both constants name one key.
         */
        public static final String START_INDEX = "si";
        
        public static final String COMMENT_CONTENT = "content";
        
        public static final String ORDER_TYPE = "orderType";
    
        public static final String TRADE_NO = "tradeNo";
        
        public static final String BANNER_ID = "bannerId";
        
        public static final String BANNER_TYPE = "bannerType";
        
        /**
         * PACKAGE_NAME and PACKAGE_ID have the same values as their ResponParams counterparts.
         */
        public static final String PACKAGE_NAME = "packageName";
        
        public static final String PACKAGE_ID = "pkgId";
        
        /**
         * ST and WOI are used as they stand; their values repeat the short names in lower case.
         */
        public static final String ST = "st";
        
        public static final String WOI = "woi";
        
        public static final String LANG = "lang";
        
        public static final String SDK_VERSION = "sdkVersion";
        
        }

    /**
     * These keys mix lower camelCase and capitalised values. Several differ from a RequestParams
     * key only by case, for example USER_ID "UserId" against "userId" and TRADE_NO "TradeNo"
     * against "tradeNo". A case-sensitive lookup with one spelling will not find the other.
     */
    public static final class ResponParams {
    	
    	public static final String IMG_ADDR = "imgAddr";
    	 
        public static final String VERSION_NAME = "versionName";
        
        public static final String PACKAGE_NAME = "packageName";
        
        public static final String PACKAGE_ID = "pkgId";
        
        public static final String SESSION_ID = "sessionId";
        
        public static final String DESIGNER = "designer";
        
        public static final String PUBLISH_DATE = "publishDate";
        
        public static final String UPDATE_LOG = "updateLog";
        
        public static final String DEVELOPER_ID = "developerId";
        
        public static final String DEVELOPER_NAME = "developerName";
        
        public static final String ZHNAME = "zhname";
        
        public static final String DESCRIPTION = "description";
        
        public static final String DOWNLOAD_URL = "downUrl";
        
        /**
         * RETURN_COUNT ("allCount") and REQUEST_COUNT ("count") are different keys, even though
         * both are counts.
         */
        public static final String RETURN_COUNT = "allCount";
        
        public static final String SOURCE = "source";
        
        public static final String START_INDEX = "si";
        
        public static final String END_PAGE = "endPage";
        
        public static final String RES_ID = "resId";
        
        /**
         * NAME and TAG_NAME both hold "name", so they resolve to the same key.
         */
        public static final String NAME = "name";
        
        public static final String PRICE = "price";
        
        public static final String COMMENTS_NUM = "commentsNum";
        
        public static final String DOWNLOAD_COUNT = "downloadCount";
        
        public static final String AVERAGE_STAR = "averageStar";
        
        public static final String SIZE = "size";
        
        public static final String ICON_ADDR = "iconAddr";
        
        public static final String HASPAY = "hasPay";    
        
        public static final String DISCOUNT_BEGIN_DATE = "discountBeginDate";
        
        public static final String DISCOUNT_END_DATE = "discountEndDate";
        
        public static final String LENOVO_PAY_ID = "LenovoPayId";
        
        public static final String VIP = "vip";
        
        public static final String ISPAY = "isPay";
        
        public static final String RES_MD5 = "resMd5";
        
        public static final String RES_LIST = "resList";
        
        public static final String SNAP_LIST = "snapList";
        
        /**
         * The resource-type keys from here through RES_TYPE_ORDER_NO are capitalised, apart from
         * RES_TYPE_GROUP and RES_TYPE_ID.
         */
        public static final String RES_TYPE_FORBIDDEN = "Forbidden";
        
        public static final String RES_TYPE_ACTIVE = "Active";
        
        public static final String RES_TYPE_GROUP = "ds";
        
        public static final String RES_TYPE_NAME = "ResTypeName";
        
        /**
         * RES_TYPE_ID "resTypeId" and RES_TYPE_IDE "ResTypeId" differ only in the case of the
         * first letter. The right one depends on which spelling the JSON carries.
         */
        public static final String RES_TYPE_ID = "resTypeId";
        
        public static final String RES_TYPE_IDE = "ResTypeId";
        
        public static final String RES_TYPE_ORDER_NO = "OrderNo";
        
        /**
         * The pay-record list and its entry keys all use capitalised values.
         */
        public static final String PAY_RECORDS_LIST = "PayRecordsList";
        
        public static final String REQUEST_COUNT = "count";
        
        public static final String PAY_RECORD_PAY_TIME = "PayTime";
        
        public static final String PAY_RECORD_AMOUNT = "Amount";
        
        public static final String PAY_RECORD_RESNAME = "ResName";
        
        public static final String PAY_RECORD_RESID = "ResId";
        
        public static final String TAG_NAME = "name";
        
        /**
         * TAG_ID holds "id", while TAG_NAME shares "name" with NAME.
         */
        public static final String TAG_ID = "id";
        
        public static final String TAG_TYPE = "tagType";
        
        public static final String TAG_COLOR = "tagColor";
        
        public static final String AUTHOR_PRO_NUM = "authorProNum";
        
        public static final String USER_ID = "UserId";
        
        public static final String TRADE_NO = "TradeNo";
        
        public static final String TRADE_STATUS = "TradeStatus";
        
        /**
         * The banner keys from here on mostly reuse generic values: BANNER_DESCRIPTION equals
         * DESCRIPTION and BANNER_URL holds "location".
         */
        public static final String BANNER_LIST = "bannerList";
        
        public static final String BANNER_ID = "bannerId";
        
        public static final String BANNER_TICKER = "ticker";
        
        public static final String BANNER_TYPE = "bannerType";
        
        public static final String VERSION_CODE = "versionCode";
        
        public static final String STATUS = "status";
        
        public static final String BANNER_START_TIME = "startTime";
        
        public static final String BANNER_END_TIME = "endTime";
        
        public static final String BANNER_DESCRIPTION = "description";
        
        public static final String BANNER_CREATE_TIME = "createTime";
        
        /**
         * The value is "location", not a URL-like name, and RES_BANNER_LOCATION holds the same
         * string.
         */
        public static final String BANNER_URL = "location";
        
        public static final String BANNER_RES_TYPE = "resType";
        
        public static final String BANNER_DESCRIPTION_1 = "description1";
        
        public static final String BANNER_DESCRIPTION_2 = "description2";
        
        public static final String BANNER_HEIGHT = "height";
        
        public static final String BANNER_WIDTH = "width";
        
        /**
         * RES_BANNER_ID repeats BANNER_ID's "bannerId". The other RES_BANNER keys use the prefixed
         * "bannerDescription" and "bannerName" but the plain "location".
         */
        public static final String RES_BANNER_ID = "bannerId";

        public static final String RES_BANNER_DESCRIPTION = "bannerDescription";

        public static final String RES_BANNER_LOCATION = "location";

        public static final String RES_BANNER_NAME = "bannerName";
        
    }
}
