package com.alvorio.dailyhoroscope.model;

/**
 * Plain holder for a label, detail text and an integer count; nothing is checked.
 */
public class ListItem {
    private String label;
    private String detail;
    private int count;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
