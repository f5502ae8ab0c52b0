/*
 * Unit checks, under Robolectric, of Utils.color, the painter PaintFactory.createPaint picks for
 * each shapeType, and how LogUtils.getString names signal codes.
 */
package com.weldemex.eslive.athena;

import android.graphics.Color;

import com.google.gson.Gson;
import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.graphics.*;
import com.weldemex.eslive.athena.util.LogUtils;
import com.weldemex.eslive.athena.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the strokes and signal logging rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void colourTextIsDecimalRgbaBecomingArgb() {
        // 4278190335 is 0xFF0000FF as RGBA, opaque red once alpha moves to the front; 255 is alpha
        // alone, giving opaque black.
        assertEquals(Color.RED, Utils.color("4278190335"));
        assertEquals(0xFF000000, Utils.color("255"));
        assertEquals(Color.WHITE, Utils.color(""));
    }

    private static PaintAction paintFor(int shapeType) {
        // Only shapeType matters here, so the points list is empty.
        BrushPath path = new Gson().fromJson("{\"shapeType\":" + shapeType + ",\"points\":[]}", BrushPath.class);
        return PaintFactory.createPaint(Color.RED, 1f, null, path);
    }

    @Test
    public void shapeTypeChoosesThePainter() {
        assertEquals(EraserPaint.class, paintFor(0).getClass());
        assertEquals(LinePaint.class, paintFor(1).getClass());
        assertEquals(RectPaint.class, paintFor(2).getClass());
        assertEquals(TextPaint.class, paintFor(4).getClass());
        // Types 3 and 5 get null, no painter at all.
        assertNull(paintFor(3));
        assertNull(paintFor(5));
    }

    @Test
    public void signalCodesLogByNameOrAsThemselves() {
        assertEquals("BLACKBOARD_SUCCESS_BROADCAST|黑板绘制", LogUtils.getString("0102000200011"));
        // An unknown code comes back unchanged.
        assertEquals("0109999999999", LogUtils.getString("0109999999999"));
    }
}
