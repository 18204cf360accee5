/*
 * Holds one topic as the wallpaper service sends it, under its short keys, together with the reply
 * that lists topics.
 */
package com.lenovo.themecenter.ui.model;

import java.util.ArrayList;

/**
 * A wallpaper topic of the wallpaper service; addtime is in seconds.
 */
public class Special {

    private String id;
    private String nm;
    private String ic;
    /**
     * Seconds, so multiply by 1000 before making a Date or comparing with
     * System.currentTimeMillis; for example, 1,000,000 becomes 1,000,000,000 ms.
     */
    private long addtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    /**
     * Reply of /wp/special.
     */
    public static class SpeicialRequest {

        private ArrayList<Special> specials;

        public ArrayList<Special> getSpecials() {
            return specials;
        }
    }
}
