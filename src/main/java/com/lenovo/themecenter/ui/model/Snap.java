/*
 * Serializable pair of an image address and an image name for one preview image, with plain
 * getters and setters.
 */
package com.lenovo.themecenter.ui.model;

import java.io.Serializable;

/**
 * One preview image of a resource.
 */
public class Snap implements Serializable {

    /**
     * A fixed id, so a serialized snap read back later still matches this class.
     */
    private static final long serialVersionUID = 1L;

    private String imgAddr;
    private String imgName;

    public String getImgAddr() {
        return imgAddr;
    }

    public void setImgAddr(String imgAddr) {
        this.imgAddr = imgAddr;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
}
