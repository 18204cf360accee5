/*
 * Holds one list row for a file path. The constructor derives the display name and the directory
 * flag from the path; the other members are plain getters and setters over fields that callers
 * fill in. Items sort by display text, and clone copies fields shallowly, so the icon object is
 * shared.
 */
package com.lenovo.themecenter.model.base;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 该类为自定义的ListItem，它承载了一个ListView列表项
 */
public class ListItem implements Comparable<ListItem>, Cloneable {

    private String mText = "";
    private Drawable mIcon = null;
    private boolean bSelectable = false;
    private String mCompleteText = "";
    private long mSize = 0;
    private long mTime = 0;
    private boolean bIsDir = false;// is this item is dir?
    private long mId = -1;

    /**
     * The display text is the part after the last '/', so "/sdcard/x/a.zip" gives "a.zip". A path
     * with no '/' is kept whole, because lastIndexOf returns -1. The directory flag is read from
     * disk here, so a path that does not exist counts as not a directory.
     */
    public ListItem(String completetext, Drawable bullet) {
        mIcon = bullet;
        mCompleteText = completetext;
        int idx = completetext.lastIndexOf('/');
        mText = completetext.substring(idx+1);
        File file = new File(mCompleteText);
        if(file != null){
            bIsDir = file.isDirectory();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isSelectable() {
        return bSelectable;
    }

    public void setSelectable(boolean selectable) {
        bSelectable = selectable;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getCompleteText() {
        return mCompleteText;
    }

    public void setCompleteText(String path) {
        mCompleteText = path;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public boolean getIsDir() {
        return bIsDir;
    }

    public void setIsDir(boolean IsDir) {
        bIsDir = IsDir;
    }

    public long getId() {
        return mId;
    }
    
    public void setId(long id) {
        mId = id;
    }
    
    /**
     * Orders by display text only, case-sensitively, and throws if this item's text was set to
     * null.
     */
    public int compareTo(ListItem other) {
        if (mText != null) {
            return mText.compareTo(other.getText());
        } else {
            throw new IllegalArgumentException();
        }
    }
}
