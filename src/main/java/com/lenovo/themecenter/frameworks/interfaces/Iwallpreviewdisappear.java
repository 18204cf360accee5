/*
 * The same pair of calls as Iwallpaperdisappear, as a separate type for the slider.
 */
package com.lenovo.themecenter.frameworks.interfaces;

/**
 * Told by the boot animation slider when a touch hides or shows the preview's chrome.
 */
public interface Iwallpreviewdisappear {
    void wallpreviewdisappear();

    void wallpreviewappear();
}
