package com.weldemex.eslive.athena.graphics;

/**
 * Shared state of the paints: the factors that scale stroke points into canvas pixels. Both are
 * 1 until setRatio is called, so points are then used as they are.
 */
public abstract class BasePaint {

    /**
     * A pixel is a point times these factors, e.g. x 0.5 times 1280 gives 640.
     */
    protected float mDeltaX = 1, mDeltaY = 1;
}
