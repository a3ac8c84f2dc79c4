package com.alvorio.dailyhoroscope.components.pageindicatorview.animation.value.type;

import com.alvorio.dailyhoroscope.components.pageindicatorview.animation.value.AnimationValue;

/**
 * The selected indicator's span along the axis, from the centre of its start dot to the centre of
 * its end dot.
 */
public class WormAnimationValue implements AnimationValue {

    private int rectStart;
    private int rectEnd;

    public int getRectStart() {
        return rectStart;
    }

    public void setRectStart(int rectStart) {
        this.rectStart = rectStart;
    }

    public int getRectEnd() {
        return rectEnd;
    }

    public void setRectEnd(int rectEnd) {
        this.rectEnd = rectEnd;
    }
}
