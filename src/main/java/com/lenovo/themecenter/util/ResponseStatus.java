/*
 * Groups the integer status codes that each kind of server response can carry, one nested class of
 * constants per response kind, with no behaviour of its own. A code only has meaning together with
 * its group: 0 is an empty list in ResListResponseStatus but a failed order in
 * CreateOrderResponseStatus, and -3 is a bad trade number in one group but a bad res id in others.
 * In all twelve groups 1 is the success code and -1 the invalid session id.
 */
package com.lenovo.themecenter.util;

public class ResponseStatus {

    /**
     * List replies keep an empty result (0) apart from a rejected session (-1), so 0 is not an
     * error in this group.
     */
    public static class ResListResponseStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_EMPTY = 0;

        public final static int STATUS_INVALID_SESSION_ID = -1;
    }

    public static class ResDetailResponseStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_INVALID_RES_ID = 0;

        public final static int STATUS_INVALID_SESSION_ID = -1;
    }

    public static class ResUrlResponseStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_INVALID_RES_ID = 0;

        public final static int STATUS_INVALID_SESSION_ID = -1;

        public final static int STATUS_INVALID_ST = -2;
    }

    public static class BannerListResponseStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_INVALID_SESSION_ID = -1;
    }

    public static class CreateOrderResponseStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_FAIL = 0;

        public final static int STATUS_INVALID_SESSION_ID = -1;

        public final static int STATUS_INVALID_ST = -2;
    }

    public static class AlbumInfoResponseStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_INVALID_SESSION_ID = -1;
    }

    /**
     * Payment codes are not ordered by progress: 0 is still paying, 1 succeeded and 2 failed, so a
     * test such as code > 0 would count a failure as finished.
     */
    public static class OrderTradeResponseStatus {
        public final static int STATUS_PAY_SUCCESS = 1;

        public final static int STATUS_IN_PAYING = 0;

        public final static int STATUS_PAY_FAIL = 2;

        public final static int STATUS_INVALID_SESSION_ID = -1;

        public final static int STATUS_INVALID_ST = -2;

        public final static int STATUS_INVALID_TRADE_NO = -3;
    }

    public static class ResTradeResponseStatus {
        public final static int STATUS_PAY_SUCCESS = 1;

        public final static int STATUS_IN_PAYING = 0;

        public final static int STATUS_PAY_FAIL = 2;

        public final static int STATUS_INVALID_SESSION_ID = -1;

        public final static int STATUS_INVALID_ST = -2;

        public final static int STATUS_INVALID_RES_ID = -3;
    }

    public static class PayRecordsResponseStatus {
        public final static int STATUS_PAY_SUCCESS = 1;

        public final static int STATUS_INVALID_SESSION_ID = -1;

        public final static int STATUS_INVALID_ST = -2;
    }

    public static class CommentResponseStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_INVALID_SESSION_ID = -1;

        public final static int STATUS_INVALID_ST = -2;

        public final static int STATUS_INVALID_RES_ID = -3;

        public final static int STATUS_FAIL = 0;
    }

    /**
     * Here 2 still counts as success, stored in backup storage, and 3 marks rejected data; this
     * group has no 0 code.
     */
    public static class BehaviorResponseStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_INVALID_SESSION_ID = -1;

        public final static int STATUS_SUCCESS_IN_BACKUP_STORAGE = 2;

        public final static int STATUS_INVALID_DATA = 3;
    }

    public static class DownloadLiveWallpaperApkStatus {
        public final static int STATUS_SUCCESS = 1;

        public final static int STATUS_FAIL = 0;

        public final static int STATUS_INVALID_SESSION_ID = -1;
    }

}
