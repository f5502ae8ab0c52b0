package com.weldemex.eslive.athena.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One stroke on the blackboard or a courseware page. Shape types: 0 eraser, 1 line, 2 rect,
 * 3 circle, 4 text, 5 image. The thickness is a fraction of the canvas height and the colour is
 * decimal RRGGBBAA text (see Utils.color).
 */
public class BrushPath implements Serializable {
    private int shapeType;
    private List<Point> points;
    /**
     * e.g. 0.01 on a canvas 720 px high gives a stroke 7.2 px thick.
     */
    private float thick;
    private String color;
    private String externs;
    /**
     * Page of the courseware the stroke belongs to; every page keeps its own strokes.
     */
    private int page;

    public int getShapeType() {
        return shapeType;
    }

    public List<Point> getPoints() {
        return points;
    }

    public float getThick() {
        return thick;
    }

    public String getColor() {
        return color;
    }

    public String getExterns() {
        return externs;
    }

    public int getPage() {
        return page;
    }
}
