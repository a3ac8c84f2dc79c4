/*
 * Draws a worm-style indicator frame: an unselected circle at the given point and a selected
 * rounded bar whose ends come from a WormAnimationValue. The bar runs along x for horizontal
 * layouts and along y otherwise. Its size comes from the unselected radius in IndicatorParams. Any
 * other kind of AnimationValue draws nothing.
 */
package com.alvorio.dailyhoroscope.components.pageindicatorview.draw.drawer.type;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.alvorio.dailyhoroscope.components.pageindicatorview.animation.value.AnimationValue;
import com.alvorio.dailyhoroscope.components.pageindicatorview.animation.value.type.WormAnimationValue;
import com.alvorio.dailyhoroscope.components.pageindicatorview.draw.data.IndicatorParams;
import com.alvorio.dailyhoroscope.components.pageindicatorview.draw.data.Orientation;

public class ConnectorDrawer extends PaintHolder {

    /**
     * Reused on every call, so after a draw it holds that draw's bar bounds.
     */
    public RectF rect = new RectF();

    public ConnectorDrawer(Paint paint, IndicatorParams indicatorParams) {
        super(paint, indicatorParams);
    }

    public void drawConnector(Canvas canvas, AnimationValue animationValue, int coordinateX, int coordinateY) {
        if (animationValue instanceof WormAnimationValue) {
            WormAnimationValue value = (WormAnimationValue) animationValue;

            // In a vertical layout these values become the bar's top and bottom rather than x
            // positions.
            int startX = value.getRectStart();
            int finishX = value.getRectEnd();
            // The radius also serves as the connector's half height:
            int height = indicatorParams.getUnselectedRadius();

            int colorUnselected = indicatorParams.getUnselectedColor();
            int colorSelected = indicatorParams.getSelectedColor();

            if (indicatorParams.getOrientation() == Orientation.HORIZONTAL) {
                rect.left = startX;
                rect.right = finishX;
                rect.top = coordinateY - height;
                rect.bottom = coordinateY + height;
                // A negative inset widens the bar by the radius at both ends, so its rounded caps
                // extend past rectStart and rectEnd. For example, start 40, end 80, radius 6 and
                // coordinateY 20 give left 34, right 86, top 14 and bottom 26.
                rect.inset(-height, 0);
            } else {
                // The vertical bar is not widened, so its rounded caps lie inside the start and
                // finish values.
                rect.left = coordinateX - height;
                rect.right = coordinateX + height;
                rect.top = startX;
                rect.bottom = finishX;
            }

            // The circle is drawn first so the selected bar paints over it; the shared paint's
            // color is switched between the two draws.
            paint.setColor(colorUnselected);
            canvas.drawCircle(coordinateX, coordinateY, height, paint);

            paint.setColor(colorSelected);
            // The corner radii equal half the bar's thickness of 2 * height, so both ends are full
            // semicircles.
            canvas.drawRoundRect(rect, height, height, paint);

        }
    }

}
