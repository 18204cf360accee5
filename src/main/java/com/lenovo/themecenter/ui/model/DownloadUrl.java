package com.lenovo.themecenter.ui.model;

import android.net.Uri;

import com.lenovo.themecenter.util.OnlineUtils;

public class DownloadUrl {
    public String getDownUrl() {
        // A value already containing "http:" or "https:" is returned as is. Any other value is
        // prefixed with the static host and encoded, leaving ':' and '/' as they are, so "a b/c"
        // ends as ".../a%20b/c". A null downUrl throws.
        return (this.downUrl.contains("http:") || this.downUrl.contains("https:")) ? this.downUrl : Uri.encode(
                OnlineUtils.URL_OF_STATIC_RESOURCE_HOST + this.downUrl, ":/");
    }

    private String downUrl;

    public int getStatus() {
        return status;
    }

    private int status;
}
