/*
 * Holds one banner's image URL, link URL and type code, and for type 1 a download task built by
 * BannerParser.
 */
package com.norderio.screenshot.model;

import com.norderio.screenshot.download.DownloadTask;

public final class Banner {
    private String imageUrl;
    private String linkUrl;
    private int type;
    
    /**
     * Null unless setApp is called; BannerParser sets it only for banners whose type is 1.
     */
    private DownloadTask app;
    
    public final int getType() {
        return type;
    }
    
    public final void setType(int type) {
        this.type = type;
    }

    public final void setApp(DownloadTask app) {
        this.app = app;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public final String getLinkUrl() {
        return linkUrl;
    }

    public final DownloadTask getApp() {
        return app;
    }
}
