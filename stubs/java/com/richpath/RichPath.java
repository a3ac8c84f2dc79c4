package com.richpath;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Stand-in for RichPath's animatable path (stubs/, see README): a path with a rotation property;
 * setting the rotation turns the path's original outline about its centre.
 */
public class RichPath extends Path {
    private final Path original;
    private float rotation;

    public RichPath(Path src) {
        super(src);
        original = new Path(src);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        RectF bounds = new RectF();
        original.computeBounds(bounds, true);
        Matrix turn = new Matrix();
        turn.setRotate(rotation, bounds.centerX(), bounds.centerY());
        set(original);
        transform(turn);
    }
}
