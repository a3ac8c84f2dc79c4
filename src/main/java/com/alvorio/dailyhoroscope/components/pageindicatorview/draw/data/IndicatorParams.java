/*
 * Holds the indicator's configuration and drawing state as plain mutable fields with getters and
 * setters. ConnectorDrawer reads it, and whoever configures the indicator writes it. No setter
 * checks its value, so ranges and consistency, such as a selected position below count, are up to
 * callers. Three enum getters replace a null field with a default and store it, so getOrientation,
 * getAnimationType and getRtlMode never return null. Every int starts at 0 and every boolean at
 * false, except savedPosition, which starts at -1, and visibleCount, which starts at 3.
 */
package com.alvorio.dailyhoroscope.components.pageindicatorview.draw.data;

import com.alvorio.dailyhoroscope.components.pageindicatorview.animation.type.AnimationType;

/**
 * Data class for all the drawing config saved.
 */
public class IndicatorParams {

    private boolean interactive;

    private int strokeWidth;

    private int lastSelectedPosition;

    /**
     * Starts at -1 rather than 0, the only int field here with a negative initial value.
     */
    private int savedPosition = -1;

    private int animationDuration;

    /**
     * The only fractional field; it is stored as given, with no clamping to any range.
     */
    private float progress;

    private int count;

    private boolean dynamicCount;

    /**
     * A long, unlike animationDuration, which is an int.
     */
    private long animationInterval;

    private int maxVisibleCount;

    private int minVisibleCount;
    private int spacing;
    private int padding;
    /**
     * ConnectorDrawer uses this as the radius of the circle it draws and also as the connector's
     * half height and corner radius.
     */
    private int unselectedRadius;
    private int selectedRadius;
    private int selectedPosition;
    private int scaleFactor;
    /**
     * ConnectorDrawer passes this straight to Paint.setColor, so it holds an Android packed ARGB
     * color int; the zero default is fully transparent.
     */
    private int unselectedColor;
    /**
     * ConnectorDrawer paints this over the unselected circle as the connector's fill.
     */
    private int selectedColor;
    private boolean autoVisibility;
    /**
     * Defaults to 3 rather than 0.
     */
    private int visibleCount = 3;
    private Orientation orientation;
    private AnimationType animationType;
    private RtlMode rtlMode;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getUnselectedRadius() {
        return unselectedRadius;
    }

    public void setUnselectedRadius(int unselectedRadius) {
        this.unselectedRadius = unselectedRadius;
    }

    public int getSelectedRadius() {
        return selectedRadius;
    }

    public void setSelectedRadius(int selectedRadius) {
        this.selectedRadius = selectedRadius;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isAutoVisibility() {
        return autoVisibility;
    }

    public void setAutoVisibility(boolean autoVisibility) {
        this.autoVisibility = autoVisibility;
    }

    public boolean isDynamicCount() {
        return dynamicCount;
    }

    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public long getAnimationInterval() {
        return animationInterval;
    }

    public void setAnimationInterval(long animationInterval) {
        this.animationInterval = animationInterval;
    }

    public int getMaxVisibleCount() {
        return maxVisibleCount;
    }

    public void setMaxVisibleCount(int maxVisibleCount) {
        this.maxVisibleCount = maxVisibleCount;
    }

    public int getMinVisibleCount() {
        return minVisibleCount;
    }

    public void setMinVisibleCount(int minVisibleCount) {
        this.minVisibleCount = minVisibleCount;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public Orientation getOrientation() {
        // Lazy default: a null field, whether never set or set to null through setOrientation, is
        // replaced by HORIZONTAL and stored, so later reads return that stored value.
        if (orientation == null) {
            orientation = Orientation.HORIZONTAL;
        }

        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public AnimationType getAnimationType() {
        // Same lazy default as getOrientation, with NONE as the fallback animation type.
        if (animationType == null) {
            animationType = AnimationType.NONE;
        }
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public RtlMode getRtlMode() {
        // Same lazy default, with Off as the fallback when no mode was set.
        if (rtlMode == null) {
            rtlMode = RtlMode.Off;
        }

        return rtlMode;
    }

    public void setRtlMode(RtlMode rtlMode) {
        this.rtlMode = rtlMode;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }
}
