/*
 * Feeds a list view with top-level comments, each row showing its author, its text and the replies
 * attached to it. processData sorts incoming comments into top-level ones (replyId 0) and replies,
 * indexes all of them by id, and groups replies under the id of the comment they belong to;
 * getView then reads those maps to build each row. Taps on a comment or a reply are posted to the
 * supplied Handler as message 20, carrying the id to answer and a display name, so the owning
 * screen can start a reply.
 */
package com.lenovo.themecenter.ui.preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.model.Comment;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.OnlineUtils;
import com.lenovo.themecenter.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private static final String TAG = "CommentAdapter";

    private Drawable mDefaultImageDrawable;

    private Bitmap defaultBitmap;

    private Handler mHandler;

    private String userString;

    private String replyString;

    private int custUserId = -1;

    private ArrayList<String> adapterList = new ArrayList<String>();


    /**
     * Top-level comments in arrival order; their count is the row count.
     */
    ArrayList<Comment> parentList = new ArrayList<Comment>();
    Map<Integer, Comment> parentMap = new HashMap<Integer, Comment>();
    /**
     * Every comment seen, by id, so getView can name the target when a reply answers another
     * reply.
     */
    Map<Integer, Comment> totalMap = new HashMap<Integer, Comment>();
    /**
     * Replies keyed by getOriginalId(), each list kept in the order the replies arrived.
     */
    Map<Integer, ArrayList<Comment>> combinedMap = new HashMap<Integer, ArrayList<Comment>>();
    /**
     * All replies received so far: addData keeps and regroups them, refreshData empties them.
     */
    ArrayList<Comment> childrenList = new ArrayList<Comment>();

    public CommentAdapter(Context context, ArrayList<Comment> newCommentList, Handler handler) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHandler = handler;
        // The default avatar is kept as a Drawable for rows without an image path and as a Bitmap
        // passed as both bitmap arguments of the rounded-image listener.
        mDefaultImageDrawable = mContext.getResources().getDrawable(
            R.drawable.comment_default_avatar);
        defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.comment_default_avatar);

        userString = mContext.getString(R.string.comment_user);
        replyString = mContext.getString(R.string.comment_reply);
        SharedPreferences preferences = mContext.getSharedPreferences("personal",
            Context.MODE_PRIVATE);
        custUserId = preferences.getInt("custUserId", -1);
        Log.d(TAG, "custUserId = " + custUserId);
        processData(newCommentList);
    }

    private void processData(ArrayList<Comment> newCommentList) {
        // step 1 generate parentList and childrenList
        for (Iterator<Comment> iterator = newCommentList.iterator(); iterator.hasNext();) {
            Comment comment = iterator.next();
            totalMap.put(comment.getId(), comment);
            // A replyId of 0 marks a top-level comment; any other value is a reply. A duplicate id
            // overwrites the earlier entry in totalMap and parentMap but is added to the lists
            // again.
            if (comment.getReplyId() == 0) {
                parentList.add(comment);
                parentMap.put(comment.getId(), comment);
            } else {
                childrenList.add(comment);
            }
        }

        // group replies by the id of their original comment
        for (Iterator<Comment> iterator = childrenList.iterator(); iterator.hasNext();) {
            Comment comment = iterator.next();
            int id = comment.getOriginalId();
            // The list is put back after every add, which also stores a newly created one: replies
            // r1 and r2 that both have original id 5 leave combinedMap holding 5 → [r1, r2].
            ArrayList<Comment> temp = combinedMap.get(id);
            if (temp == null) {
                temp = new ArrayList<Comment>();
            }
            temp.add(comment);
            combinedMap.put(id, temp);
        }

        for (Iterator<Comment> iterator = parentList.iterator(); iterator.hasNext();) {
            Comment comment = iterator.next();
            Log.d(TAG, "parentList comment id= " + comment.getId());
        }

        for (Iterator<Comment> iterator = childrenList.iterator(); iterator.hasNext();) {
            Comment comment = iterator.next();
            Log.d(TAG, "childrenList comment id= " + comment.getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page: top-level comments and replies from earlier calls stay, and the new ones
     * follow them.
     */
    public void addData(ArrayList<Comment> addCommentsList) {
        // processData regroups every reply held so far, so the grouping is rebuilt from empty.
        combinedMap.clear();
        processData(addCommentsList);
        notifyDataSetChanged();
    }

    /**
     * Replaces all content: every collection is emptied so processData starts from nothing.
     */
    public void refreshData(ArrayList<Comment> newCommentList) {
        parentList.clear();
        childrenList.clear();
        parentMap.clear();
        combinedMap.clear();
        totalMap.clear();

        processData(newCommentList);
        notifyDataSetChanged();
    }

    private boolean isExist(Comment newComment, ArrayList<Comment> neweCommentList) {

        boolean exist = false;

        int newId = newComment.getId();
        for (Iterator<Comment> iterator = neweCommentList.iterator(); iterator.hasNext();) {
            Comment comment = iterator.next();
            Log.d(TAG, "newId = " + newId + "commentId = " + comment.getId());
            if (newId == comment.getId()) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    @Override
    public int getCount() {
        // One row per top-level comment; replies never get rows of their own.
        return parentList != null && parentList.size() != 0 ? parentList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A freshly inflated row keeps its child views in a Holder tag, so findViewById runs only
        // once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_comment, null);
            holder = new Holder();
            holder.avartar = (RoundImageView)convertView.findViewById(R.id.imageView1);
            holder.name = (TextView)convertView.findViewById(R.id.textView_comment_name);
            holder.content = (TextView)convertView.findViewById(R.id.textView_comment_number);
            holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.comment_content_layout);

            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
            // A recycled row still holds the reply views of the comment it showed before; removing
            // them keeps replies from piling up across rows.
            holder.replyLayout.removeAllViews();
        }

        // Cancel the avatar load last started for this reused image view, so a late response for
        // the old row does not replace the new avatar.
        if (holder.avartarRequest != null) {
            holder.avartarRequest.cancelRequest();
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final Comment comment = parentList.get(position);
        final String url = comment.getHeadImage();
        final String name = comment.getUserName();
        final String custId = String.valueOf(comment.getCustUserId());
        String content = comment.getContent();

        final int id = comment.getId();

        ArrayList<Comment> children = combinedMap.get(id);

        // Image paths are appended to the static resource host; an empty or null path shows the
        // default avatar and starts no request.
        if (!TextUtils.isEmpty(url)) {
            holder.avartarRequest = RequestManager
                    .loadImage(
                        OnlineUtils.URL_OF_STATIC_RESOURCE_HOST + url, RequestManager
                                .getImageListenerForRoundedImageWithDefaultBitmap(holder.avartar,
                                    defaultBitmap, defaultBitmap));
        } else {
            holder.avartar.setImageDrawable(mDefaultImageDrawable);
        }

        // A user without a name appears as the user label followed by their customer id, so id 42
        // shows the label and then 42.
        if (TextUtils.isEmpty(name)) {
            holder.name.setText(userString + custId);
        } else {
            holder.name.setText(name);
        }

        holder.content.setText(content);

        // Tapping the comment asks the handler to reply to it; id and name are captured as finals
        // because the listener runs after getView returns.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                msg.what = 20;
                Bundle mBundle = new Bundle();
                mBundle.putInt("adapter_replyId", id);
                if (TextUtils.isEmpty(name)) {
                    mBundle.putString("adapter_replyName", userString + custId);
                } else {
                    mBundle.putString("adapter_replyName", name);
                }
                msg.setData(mBundle);

                mHandler.sendMessage(msg);

            }
        });

        if (children != null && children.size() > 0) {
            ArrayList<Comment> tempChidren = new ArrayList<Comment>();
            tempChidren.addAll(children);
            // Reverse a copy, not the list stored in combinedMap: reversing in place would flip
            // the stored order on every bind of this row. Replies grouped as [a, b, c] are shown
            // c, b, a.
            Collections.reverse(tempChidren);

            for (Iterator<Comment> iterator = tempChidren.iterator(); iterator.hasNext();) {
                Comment comment2 = iterator.next();
                final String name2, content2;
                final int custId2, replyId2,id2;
                LinearLayout replyLayout = (LinearLayout)inflater.inflate(
                    R.layout.comment_reply_layout, null);

                TextView titleTextView = (TextView)replyLayout.findViewById(R.id.comment_reply_title);
                TextView contentTextView = (TextView)replyLayout.findViewById(R.id.comment_reply_content);

                name2 = comment2.getUserName();
                content2 = comment2.getContent();
                custId2 = comment2.getCustUserId();
                replyId2 = comment2.getReplyId();
                id2 = comment2.getId();

                if (TextUtils.isEmpty(name2)) {
                    // The reply answers another reply, so the title becomes "<author> <reply>
                    // <target>". A target missing from totalMap leaves the author alone in the
                    // title.
                    if (replyId2 != comment.getId() && totalMap.get(replyId2) != null) {
                        String tempString = totalMap.get(replyId2).getUserName();
                        if (TextUtils.isEmpty(tempString)) {
                            int tempId = totalMap.get(replyId2).getCustUserId();
                            titleTextView.setText(userString + custId2 + " " + replyString + " "
                                    + userString + tempId);
                        } else {
                            titleTextView.setText(userString + custId2 + " " + replyString + " "
                                    + tempString);
                        }
                    } else {
                        titleTextView.setText(userString + custId2);
                    }

                } else {
                    // Same title rules as the branch above, with the reply author's own name in
                    // front.
                    if (replyId2 != comment.getId() && totalMap.get(replyId2) != null) {
                        String tempString = totalMap.get(replyId2).getUserName();
                        if (TextUtils.isEmpty(tempString)) {
                            int tempId = totalMap.get(replyId2).getCustUserId();
                            titleTextView.setText(name2 + " " + replyString + " " + userString
                                    + tempId);
                        } else {
                            titleTextView.setText(name2 + " " + replyString + " " + tempString);
                        }
                    } else {
                        titleTextView.setText(name2);
                    }
                }

                contentTextView.setText(content2);

                // Tapping a reply targets that reply's own id, not the id of the top-level
                // comment.
                replyLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Message msg = new Message();
                        msg.what = 20;
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("adapter_replyId", id2);
                        if (TextUtils.isEmpty(name2)) {
                            mBundle.putString("adapter_replyName", userString + custId2);
                        } else {
                            mBundle.putString("adapter_replyName", name2);
                        }
                        msg.setData(mBundle);

                        mHandler.sendMessage(msg);

                    }
                });

                holder.replyLayout.addView(replyLayout);
            }
        }

        return convertView;
    }

    /**
     * Per-row view cache; avartarRequest remembers the last image load started for the row so
     * getView can cancel it when the view is reused.
     */
    private class Holder {
        private RoundImageView avartar;

        private TextView name, content;

        private LinearLayout replyLayout;

        public ImageLoader.ImageContainer avartarRequest;
    }
}
