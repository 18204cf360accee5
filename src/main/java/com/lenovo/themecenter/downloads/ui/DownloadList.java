package com.lenovo.themecenter.downloads.ui;

/**
 * The list that DownloadItem rows belong to. Nothing calls on it; DownloadItem only keeps a
 * reference.
 */
public class DownloadList {
}
