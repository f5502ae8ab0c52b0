/*
 * Renders a freehand stroke: each point of the brush path is multiplied by the x and y ratios
 * stored by setRatio and joined with straight segments, then the whole path is stroked once on the
 * shared canvas.
 */
package com.weldemex.eslive.athena.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.entity.Point;

public class LinePaint extends BasePaint implements PaintAction {

    private Path  mPath  = new Path();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Canvas mCanvas;
    private BrushPath  mBrushPath;

    public LinePaint(int color, float paintStrokeWidth, Canvas canvas, BrushPath brushPath) {

        // The grey colour and 18.75 width set first are overwritten by the color and
        // paintStrokeWidth arguments.
        mPaint.setStrokeWidth(37.5f / 2f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.argb(255, 248, 248, 248));
        mPaint.setColor(color);
        mPaint.setStrokeWidth(paintStrokeWidth);

        mCanvas = canvas;
        mBrushPath = brushPath;
    }

    @Override
    public void draw() {
        int brushLength = mBrushPath.getPoints().size();
        if (mBrushPath != null && brushLength > 0) {
            Point point = mBrushPath.getPoints().get(0);
            // A one-point stroke yields only a moveTo, which strokes nothing; the path persists
            // across draw calls and keeps earlier points.
            mPath.moveTo(point.getX() * mDeltaX, point.getY() * mDeltaY);
            for (int i = 1; i < brushLength; i++) {
                mPath.lineTo(mBrushPath.getPoints().get(i).getX() * mDeltaX, mBrushPath.getPoints().get(i).getY() * mDeltaY);
            }
            mCanvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public PaintAction setRatio(float deltaX, float deltaY) {
        this.mDeltaX = deltaX;
        this.mDeltaY = deltaY;
        return this;
    }
}
