/*
 * Draws a block of text at the scaled first point of a brush path, wrapped to the canvas width by
 * StaticLayout. The class name hides android.text.TextPaint, so the field spells that type out in
 * full.
 */
package com.weldemex.eslive.athena.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;

import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.entity.Point;

public class TextPaint extends BasePaint implements PaintAction {

    private android.text.TextPaint mPaint;

    private String                 mText;
    private Canvas                 mCanvas;
    private BrushPath              mBrushPath;

    public TextPaint(int color, float paintStrokeWidth, String text, Canvas canvas, BrushPath brushPath) {
        mPaint = new android.text.TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.argb(255, 248, 248, 248));
        mPaint.setColor(color);
        // The stroke width argument serves as the text size in pixels.
        mPaint.setTextSize(paintStrokeWidth);

        mText = text;
        mCanvas = canvas;
        mBrushPath = brushPath;
    }


    @Override
    public void draw() {
        if (mBrushPath != null && mBrushPath.getPoints().size() > 0) {
            Point point = mBrushPath.getPoints().get(0);
            // A new layout is built on every draw, and lines wrap at the full canvas width even
            // though the text starts at an offset.
            StaticLayout staticLayout = new StaticLayout(mText, mPaint, mCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
            // Save and restore keep the translation from shifting whatever is drawn on this canvas
            // afterwards.
            mCanvas.save();
            mCanvas.translate(point.getX() * mDeltaX, point.getY() * mDeltaY);
            staticLayout.draw(mCanvas);
            mCanvas.restore();
        }
    }

    @Override
    public PaintAction setRatio(float deltaX, float deltaY) {
        this.mDeltaX = deltaX;
        this.mDeltaY = deltaY;
        return this;
    }
}
