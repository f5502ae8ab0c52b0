package com.weldemex.eslive.athena.graphics;

import android.graphics.Canvas;

import com.weldemex.eslive.athena.entity.BrushPath;

/**
 * Maps a brush shape type to its painter. CIRCLE, IMAGE and unknown types return null, so callers
 * must check the result.
 */
public class PaintFactory {

    private static final int ERASER = 0;
    private static final int LINE   = 1;
    private static final int RECT   = 2;
    private static final int CIRCLE = 3;
    private static final int TEXT   = 4;
    private static final int IMAGE  = 5;

    public static PaintAction createPaint(int color, float width, Canvas canvas, BrushPath mBrushPath) {
        PaintAction mPaintAction = null;
        switch (mBrushPath.getShapeType()) {
            case LINE:
                mPaintAction = new LinePaint(color, width, canvas, mBrushPath);
                break;
            case ERASER:
                mPaintAction = new EraserPaint(color, width, canvas, mBrushPath);
                break;
            case RECT:
                mPaintAction = new RectPaint(color, width, canvas, mBrushPath);
                break;
            case TEXT:
                // For text, the brush externs hold the string to draw, and the width value is used
                // as the text size.
                mPaintAction = new TextPaint(color, width, mBrushPath.getExterns(), canvas, mBrushPath);
                break;
            case IMAGE:
                break;
        }
        return mPaintAction;
    }
}
