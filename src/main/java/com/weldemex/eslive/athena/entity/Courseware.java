package com.weldemex.eslive.athena.entity;

import java.io.Serializable;

/**
 * A courseware of the room; opened is 1 for the one shown.
 */
public class Courseware implements Serializable {
    private String mediaId;
    /**
     * 1 marks the courseware shown; any other value means it is not open.
     */
    private int opened;

    public int getOpened() {
        return opened;
    }

    public String getMediaId() {
        return mediaId;
    }
}
