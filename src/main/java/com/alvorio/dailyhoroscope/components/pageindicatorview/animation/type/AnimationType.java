package com.alvorio.dailyhoroscope.components.pageindicatorview.animation.type;

/**
 * Indicator animation kind. IndicatorParams treats an unset value as NONE.
 */
public enum AnimationType {
    NONE
}
