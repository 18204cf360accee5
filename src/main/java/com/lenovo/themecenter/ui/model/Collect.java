/*
 * Groups the favourite replies. It holds no state itself, only the nested reply type with its
 * result code and message.
 */
package com.lenovo.themecenter.ui.model;

/**
 * Favourites of the user.
 */
public class Collect {

    /**
     * Reply of AddResFavorite and DelResFavorite; result 0 is success.
     */
    public static class PostCollectRequest {

        private int result;
        private String msg;

        public int getResult() {
            return result;
        }

        public String getMsg() {
            return msg;
        }
    }
}
