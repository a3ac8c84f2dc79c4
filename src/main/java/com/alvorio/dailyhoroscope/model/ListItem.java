package com.alvorio.dailyhoroscope.model;

/**
 * Plain holder for a label, detail text and an icon drawable; nothing is checked.
 */
public class ListItem {
    private String label;
    private String detail;
    private int icon;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
