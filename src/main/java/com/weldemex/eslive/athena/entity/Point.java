package com.weldemex.eslive.athena.entity;

import java.io.Serializable;

/**
 * A stroke point as fractions of the canvas width and height.
 */
public class Point implements Serializable {
    /**
     * e.g. x 0.5 is the middle of the canvas width.
     */
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
