package com.lenovo.themecenter.util;

/**
 * 网络切换提示框回调接口
 *
 */
public interface MobileNet{
    /**继续下载**/
    void MobileNetDownload();
    /**WIFI下载**/
    void WifiDownload();
    /**取消下载**/
    void MobileNetCancel();
}
