package com.alvorio.dailyhoroscope.model;

/**
 * Plain holder for one horoscope entry: a daily prediction's dates and text, a purchase feature's
 * name, or a panchanga card's caption and value. The dates are kept as text and never parsed
 * here, and every field starts as null.
 */
public class HoroscopeDetails {

    private String name;
    private String fromDate;
    private String description;
    private String tillDate;
    private String caption;
    private String value;

    public HoroscopeDetails(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTillDate() {
        return tillDate;
    }

    public void setTillDate(String tillDate) {
        this.tillDate = tillDate;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
