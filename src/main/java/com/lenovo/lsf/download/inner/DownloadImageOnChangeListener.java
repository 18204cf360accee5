/*
 * Callback interface that reports a change through one boolean flag.
 */
package com.lenovo.lsf.download.inner;

public interface DownloadImageOnChangeListener {
    public void onChange(boolean isTheme);
}
