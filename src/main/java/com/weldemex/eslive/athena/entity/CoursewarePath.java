package com.weldemex.eslive.athena.entity;

import java.io.Serializable;

/**
 * A courseware scroll: the page, the visible share of it (delta) and where its bottom edge is.
 */
public class CoursewarePath implements Serializable {
    private int page;
    /**
     * e.g. 0.5 when half of the page is in view.
     */
    private float delta;
    private float pageBottomPos;

    public int getPage() {
        return page;
    }

    public float getDelta() {
        return delta;
    }

    public float getPageBottomPos() {
        return pageBottomPos;
    }
}
