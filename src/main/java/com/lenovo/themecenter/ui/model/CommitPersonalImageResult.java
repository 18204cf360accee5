package com.lenovo.themecenter.ui.model;

/**
 * Model to parse the result of commit the user selected image.
 */
public class CommitPersonalImageResult {

    /**
     * These fields are filled directly. An unset int stays 0 and an unset string stays null.
     */
    public int result;
    public String data;
    public String msg;
}
