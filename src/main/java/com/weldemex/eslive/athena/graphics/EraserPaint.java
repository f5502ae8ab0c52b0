/*
 * Draws one recorded stroke as a polyline through its points, scaled by the ratios set through
 * setRatio, onto the canvas given at construction, in the colour and width passed in; nothing here
 * clears pixels.
 */
package com.weldemex.eslive.athena.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.entity.Point;

public class EraserPaint extends BasePaint implements PaintAction {

    private Paint mPaint;

    private Path  mPath;

    private Canvas    mCanvas;

    private BrushPath mBrushPath;

    public EraserPaint(int color, float paintStrokeWidth, Canvas canvas, BrushPath brushPath) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This width and colour are replaced a few lines below by the constructor arguments, so
        // only the arguments take effect.
        mPaint.setStrokeWidth(75 / 2f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#202123"));

        mPath = new Path();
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
            // mPath is never reset, so each further draw call adds the same stroke to the path
            // again before drawing it.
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
