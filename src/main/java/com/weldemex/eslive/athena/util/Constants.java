package com.weldemex.eslive.athena.util;

/**
 * e.g. a blackboard 1280 px wide gives RATIO_WIDTH 1.28. These are statics shared by every screen.
 */
public class Constants {

    /**
     * Blackboard size per 1/1000 of a stroke coordinate. PLMediaPlayerActivity sets both from the
     * screen width; until then they are 1.
     */
    public static float RATIO_WIDTH = 1, RATIO_HEIGHT = 1;
}
