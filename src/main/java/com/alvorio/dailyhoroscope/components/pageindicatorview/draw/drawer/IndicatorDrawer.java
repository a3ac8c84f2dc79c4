/*
 * Draws the indicator through one ConnectorDrawer built with an anti-aliased fill Paint. Callers
 * store the position and coordinates with update and then call draw. draw passes the last stored
 * coordinates, which stay 0 until update runs.
 */
package com.alvorio.dailyhoroscope.components.pageindicatorview.draw.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alvorio.dailyhoroscope.components.pageindicatorview.animation.value.AnimationValue;
import com.alvorio.dailyhoroscope.components.pageindicatorview.draw.drawer.type.ConnectorDrawer;
import com.alvorio.dailyhoroscope.components.pageindicatorview.draw.data.IndicatorParams;

public class IndicatorDrawer {

    private int selectedPosition;
    private int coordinateX;
    private int coordinateY;
    private ConnectorDrawer drawer;

    /**
     * Create a new drawer.
     *
     * @param indicatorParams class for indicator config
     */
    public IndicatorDrawer(IndicatorParams indicatorParams) {
        // One Paint is created here and handed to the ConnectorDrawer, which changes its color on
        // each draw.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        drawer = new ConnectorDrawer(paint, indicatorParams);
    }

    /**
     * Only stores the values; nothing is drawn until draw is called.
     */
    public void update(int selectedPosition, int coordinateX, int coordinateY) {
        this.selectedPosition = selectedPosition;
        this.coordinateX = coordinateX;
        this.coordinateY = coordinateY;
    }


    public void draw(Canvas canvas, AnimationValue value) {
        if (drawer != null) {
            drawer.drawConnector(canvas, value, coordinateX, coordinateY);
        }
    }
}
