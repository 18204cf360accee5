/*
 * Declares only the callback type; the class holds no state and no methods.
 */
package com.lenovo.themecenter.ui.preview;

/**
 * Preview image control. Its callers use only its page listener: onViewChange reports the index
 * of the preview image now shown.
 */
public class PreviewImageCtrl {

    public interface OnViewChangeListener {
        void onViewChange(int viewIdx);
    }
}
