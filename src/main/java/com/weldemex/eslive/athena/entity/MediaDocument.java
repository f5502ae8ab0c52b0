/*
 * Describes a media document: page images, a play token, a URL and id, a page count and current
 * page, and top and bottom positions read back rounded to two decimals.
 */
package com.weldemex.eslive.athena.entity;

import java.io.Serializable;
import java.util.List;

public class MediaDocument implements Serializable {
    private List<String> images;
    private String       playToken;
    private String       url;
    private String       mediaId;
    private int          count;
    private int          page;
    private float        pageTopPos;
    private float        pageBottomPos;

    public String getPlayToken() {
        return playToken;
    }

    public void setPlayToken(String playToken) {
        this.playToken = playToken;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaId() {
        return mediaId == null ? "" : mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getPage() {
        return page;
    }

    public float getPageTopPos() {
        // Math.round on the scaled float gives an int, and the float cast before dividing keeps
        // the decimals: 0.12345 becomes 12.345, then 12, then 0.12.
        return (float) Math.round(pageTopPos * 100) / 100;
    }

    public float getPageBottomPos() {
        return (float) Math.round(pageBottomPos * 100) / 100;
    }

    public float getDelta() {
        // Rounds the raw difference, not the rounded ends: top 0.124 and bottom 0.456 give 0.33
        // here, while the two getters give 0.12 and 0.46.
        return (float) Math.round((pageBottomPos - pageTopPos) * 100) / 100;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getImages() {
        return images;
    }

    public int getCount() {
        return count;
    }
}
