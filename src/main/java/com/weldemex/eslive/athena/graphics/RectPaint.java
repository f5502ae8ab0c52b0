/*
 * Outlines a rectangle on the canvas from the first two points of a brush path, both scaled by the
 * ratios given to setRatio.
 */
package com.weldemex.eslive.athena.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.entity.Point;

public class RectPaint extends BasePaint implements PaintAction {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Canvas     mCanvas;
    private BrushPath  mBrushPath;

    public RectPaint(int color, float paintStrokeWidth, Canvas canvas, BrushPath brushPath) {
        // Width 37.5/2 = 18.75 and a light grey are only defaults here; the two lines after them
        // replace both with the arguments.
        mPaint.setStrokeWidth(37.5f / 2f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.argb(255, 248, 248, 248));
        mPaint.setColor(color);
        mPaint.setStrokeWidth(paintStrokeWidth);

        mCanvas = canvas;
        mBrushPath = brushPath;
    }

    /**
     * Without colour or width arguments, the rectangle keeps the 18.75 width and light grey set
     * here.
     */
    public RectPaint(Canvas canvas, BrushPath brushPath) {
        mPaint.setStrokeWidth(37.5f / 2f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.argb(255, 248, 248, 248));

        mCanvas = canvas;
        mBrushPath = brushPath;
    }

    @Override
    public void draw() {
        int brushLength = mBrushPath.getPoints().size();
        // Draws only when the path holds exactly two points, taken as opposite corners; with any
        // other count nothing is drawn.
        if (mBrushPath != null && brushLength == 2) {
            Point startPoint = mBrushPath.getPoints().get(0);
            Point endPoint = mBrushPath.getPoints().get(1);
            float startX = startPoint.getX() * mDeltaX;
            float startY = startPoint.getY() * mDeltaY;
            float endX = endPoint.getX() * mDeltaX;
            float endY = endPoint.getY() * mDeltaY;
            mCanvas.drawRect(startX, startY, endX, endY, mPaint);
        }
    }

    @Override
    public PaintAction setRatio(float deltaX, float deltaY) {
        this.mDeltaX = deltaX;
        this.mDeltaY = deltaY;
        return this;
    }
}
