package com.weldemex.eslive.athena.graphics;

/**
 * One stroke that can be drawn onto its canvas. setRatio gives the scale from stroke coordinates
 * to canvas pixels and returns the action, so callers can chain draw().
 */
public interface PaintAction {

    void draw();

    /**
     * Returns this action, so setRatio(w, h).draw() works in one chain.
     */
    PaintAction setRatio(float deltaX, float deltaY);
}
