/*
 * Two calls, one for each direction; the listener picks which one to send on each tap.
 */
package com.lenovo.themecenter.frameworks.interfaces;

/**
 * Told by a wallpaper preview's touch listener when a tap hides or shows the preview's chrome.
 */
public interface Iwallpaperdisappear {
    void wallpreviewdisappear();

    void wallpreviewappear();
}
