/*
 * Full comment list that reuses CommentAdapter for layout and reply taps, and changes only how a
 * further page is added.
 */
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

    /** A further page: the rows are built again from the comments shown and the new ones. */
    @Override
    public void addData(ArrayList<Comment> addCommentsList) {
        // A new list is built rather than appending to parentList, so refreshData gets an input
        // separate from the lists it rebuilds. For example, 10 comments shown plus 10 new ones
        // give it 20.
        ArrayList<Comment> all = new ArrayList<Comment>(parentList);
        all.addAll(childrenList);
        all.addAll(addCommentsList);
        refreshData(all);
    }
}
