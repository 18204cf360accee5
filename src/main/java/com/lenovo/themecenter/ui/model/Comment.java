/*
 * Read-only shapes of comment data from the server: one comment, a page that lists comments, and
 * the replies of the post and query calls. Every field is private with a getter only, so nothing
 * in these classes sets a value. GetCommentsRequest carries a result code and message beside the
 * page, and PostCommentRequest carries only a code.
 */
package com.lenovo.themecenter.ui.model;

import java.util.ArrayList;

/**
 * One comment of a resource; replyId is 0 for a top-level comment, else the id of the comment it
 * answers.
 */
public class Comment {

    private int id;
    private int replyId;
    private int originalId;
    private int custUserId;
    private String headImage;
    private String userName;
    private String content;

    public int getId() {
        return id;
    }

    public int getReplyId() {
        return replyId;
    }

    public int getOriginalId() {
        return originalId;
    }

    public int getCustUserId() {
        return custUserId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Reply of AddResComment; result 0 is success.
     */
    public static class PostCommentRequest {

        /**
         * Only the result code is carried; the new comment itself is not part of this reply.
         */
        private int result;

        public int getResult() {
            return result;
        }
    }

    /**
     * Reply of QueryResComment; result 0 is success.
     */
    public static class GetCommentsRequest {

        private int result;
        private String msg;
        private CommentData data;

        public int getResult() {
            return result;
        }

        public String getMsg() {
            return msg;
        }

        public CommentData getData() {
            return data;
        }
    }

    /**
     * One page of comments.
     */
    public static class CommentData {

        private int allCount;
        private int count;
        /**
         * Handed out as received; CommentDetailAdapter.addData appends such a list after the
         * comments already shown.
         */
        private ArrayList<Comment> list;

        public int getAllCount() {
            return allCount;
        }

        public int getCount() {
            return count;
        }

        public ArrayList<Comment> getList() {
            return list;
        }
    }
}
