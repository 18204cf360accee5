/*
 * Read-only replies of the user calls: the session user, the login and logout reply carrying it,
 * the edit reply with only a code, and the extension reply whose data holds the favourite count.
 * Each reply has a result code, 0 on success, and every field is private with a getter only.
 */
package com.lenovo.themecenter.ui.model;

/**
 * The store's user of a session.
 */
public class User {

    private String nickName;
    private String image;
    private int custUserId;

    public String getNickName() {
        return nickName;
    }

    public String getImage() {
        return image;
    }

    public int getCustUserId() {
        return custUserId;
    }

    /**
     * Reply of CustUserLogin and CustUserLogout; result 0 is success.
     */
    public static class UserLoginRequest {

        private int result;
        private User data;

        public int getResult() {
            return result;
        }

        public User getData() {
            return data;
        }
    }

    /**
     * Reply of EditUserInfo; result 0 is success.
     */
    public static class EditUserInfoRequest {

        private int result;

        public int getResult() {
            return result;
        }
    }

    /**
     * Reply of QueryUserExtInfo; result 0 is success.
     */
    public static class GetUserFavoriteCount {

        private int result;
        private FavoriteCountData data;

        public int getResult() {
            return result;
        }

        public FavoriteCountData getData() {
            return data;
        }
    }

    /**
     * Extra user data.
     */
    public static class FavoriteCountData {

        private int favoriteCount;

        public int getFavoriteCount() {
            return favoriteCount;
        }
    }
}
