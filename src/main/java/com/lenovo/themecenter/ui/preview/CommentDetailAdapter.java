package com.lenovo.themecenter.ui.preview;

import android.content.Context;
import android.os.Handler;

import com.lenovo.themecenter.ui.model.Comment;

import java.util.ArrayList;

/**
 * The full comment list of ThemeCommentActivity. It shows comments and their replies exactly as
 * the preview's CommentAdapter does, and reports reply taps to the handler the same way.
 */
public class CommentDetailAdapter extends CommentAdapter {

    public CommentDetailAdapter(Context context, ArrayList<Comment> newCommentList, Handler handler) {
        super(context, newCommentList, handler);
    }
}
