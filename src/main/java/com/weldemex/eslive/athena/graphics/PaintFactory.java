/*
 * Picks the drawing class for a recorded brush path from its shape type and hands it the colour,
 * width and target canvas.
 */
package com.weldemex.eslive.athena.graphics;

import android.graphics.Canvas;

import com.weldemex.eslive.athena.entity.BrushPath;

public class PaintFactory {

    private static final int ERASER = 0;
    private static final int LINE   = 1;
    private static final int RECT   = 2;
    private static final int CIRCLE = 3;
    private static final int TEXT   = 4;
    private static final int IMAGE  = 5;

    /**
     * Codes 0, 1, 2 and 4 give eraser, line, rectangle and text; 3, 5 and any other code return
     * null, so callers must check before drawing. For text, the path's externs string is the text
     * and the width becomes the text size.
     */
    public static PaintAction createPaint(int color, float width, Canvas canvas, BrushPath brushPath) {
        PaintAction paintAction = null;
        switch (brushPath.getShapeType()) {
            case LINE:
                paintAction = new LinePaint(color, width, canvas, brushPath);
                break;
            case ERASER:
                paintAction = new EraserPaint(color, width, canvas, brushPath);
                break;
            case RECT:
                paintAction = new RectPaint(color, width, canvas, brushPath);
                break;
            case TEXT:
                paintAction = new TextPaint(color, width, brushPath.getExterns(), canvas, brushPath);
                break;
            case IMAGE:
                break;
        }
        return paintAction;
    }
}
