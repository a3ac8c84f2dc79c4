package com.alvorio.dailyhoroscope.model;

/**
 * Plain holder for one horoscope entry. The dates are kept as text and never parsed here, and
 * every field starts as null.
 */
public class HoroscopeDetails {

    private String name;
    private String imageUrl;
    private String description;
    private String startDate;
    private String endDate;
    private String sign;

    public HoroscopeDetails(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
