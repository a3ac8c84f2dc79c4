/*
 * The two axes an indicator can be laid out on; ConnectorDrawer draws along x for HORIZONTAL and
 * along y for any other value.
 */
package com.alvorio.dailyhoroscope.components.pageindicatorview.draw.data;

public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
