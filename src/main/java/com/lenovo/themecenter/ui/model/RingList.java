/*
 * Serializable public-field holder for a paged list of ring items plus its counters; SER_KEY is a
 * fixed string constant, and both classes pin serialVersionUID so serialized forms stay compatible
 * across class changes.
 */
package com.lenovo.themecenter.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RingList implements Serializable {
    public static final String SER_KEY = "com.themecenter.objecttran.ser";
    private static final long serialVersionUID = -4625279115795673376L;

    public int si;
    public int count;
    public int allCount;
    public int status;
    public int endPage;
    public ArrayList<RingItem> ringList;

    public static class RingItem implements Serializable {
        private static final long serialVersionUID = -1874723324300921890L;

        public long ringId;
        public String name;
        public String year;
        public String remark;
        public String location;
        public String artist;
        public String album;
        public String coverImage;
        public long size;
        public int duration;
        public String bitRate;

        @Override
        public String toString() {
            // Appends " / " to the name, so "Bell" gives "Bell / " and a null name gives "null /
            // ".
            return name + " / ";
        }
    }
}
