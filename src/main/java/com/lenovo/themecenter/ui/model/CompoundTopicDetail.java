/*
 * Public-field holder pairing paging counters and a banner id with three lists: resources, ring
 * items and topic wallpapers.
 */
package com.lenovo.themecenter.ui.model;

import java.util.ArrayList;

public class CompoundTopicDetail {
    public int status;
    public int si;
    public int endPage;
    public int count;
    public int allCount;
    public int bannerId;
    public ArrayList<Resource> resList;
    public ArrayList<RingList.RingItem> ringList;
    public ArrayList<TopicWallpaper> wallpaperList;

}
