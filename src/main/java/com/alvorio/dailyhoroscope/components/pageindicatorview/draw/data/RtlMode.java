/*
 * Right-to-left handling modes; IndicatorParams.getRtlMode returns Off when no mode has been set.
 */
package com.alvorio.dailyhoroscope.components.pageindicatorview.draw.data;

public enum RtlMode {
    On,
    Off,
    Auto
}
