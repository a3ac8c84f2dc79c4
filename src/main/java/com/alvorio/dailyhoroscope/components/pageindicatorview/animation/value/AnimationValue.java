package com.alvorio.dailyhoroscope.components.pageindicatorview.animation.value;

/**
 * One frame of an indicator animation, handed to IndicatorDrawer.draw.
 */
public interface AnimationValue {
}
