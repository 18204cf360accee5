/*
 * Names eight edges, four per crop frame, and gives each one mutable coordinate. Enum constants
 * are single instances, so every setCoordinate is seen by all readers in the process.
 */
package com.lenovo.themecenter.wallpaper.crop;

/**
 * Edges of the two crop frames: D* for the desktop frame, L* for the lock screen frame.
 * Each edge holds its current coordinate (in view pixels), shared by the whole crop screen.
 */
public enum Edge {
    DLEFT, DTOP, DRIGHT, DBOTTOM,
    LLEFT, LTOP, LRIGHT, LBOTTOM;

    private float mCoordinate;

    public void setCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public float getCoordinate() {
        return mCoordinate;
    }
}
