/*
 * Base for the drawers in this package, giving them the shared Paint and the IndicatorParams they
 * read; the fields are package-private, so subclasses here use them directly.
 */
package com.alvorio.dailyhoroscope.components.pageindicatorview.draw.drawer.type;

import android.graphics.Paint;

import com.alvorio.dailyhoroscope.components.pageindicatorview.draw.data.IndicatorParams;

class PaintHolder {

    Paint paint;

    IndicatorParams indicatorParams;

    PaintHolder(Paint paint, IndicatorParams indicatorParams) {
        this.paint = paint;
        this.indicatorParams = indicatorParams;
    }
}
