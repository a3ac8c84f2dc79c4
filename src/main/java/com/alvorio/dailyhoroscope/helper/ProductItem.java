package com.alvorio.dailyhoroscope.helper;

import android.app.Activity;

import java.util.ArrayList;

/**
 * One add-on product card as PRODUCT_ENTRY / TRANSIT_ENTRY describe it, with the screen that
 * shows it. A null title and sku mark the loading placeholder.
 */
public class ProductItem {
    public final String title;
    public final String subTitle;
    public final String actionButtonText;
    public final String sampleReportUrl;
    public final String sampleReportButtonText;
    public final String sku;
    public final String imageUrl;
    public final Activity context;
    public final ArrayList<String> languages;

    /** The price is kept by AddOnProducts in AppUtils' price map, keyed by sku. */
    public ProductItem(String title, String subTitle, String actionButtonText, String sampleReportUrl,
                       String sampleReportButtonText, String sku, String price, String imageUrl,
                       Activity context, ArrayList<String> languages) {
        this.title = title;
        this.subTitle = subTitle;
        this.actionButtonText = actionButtonText;
        this.sampleReportUrl = sampleReportUrl;
        this.sampleReportButtonText = sampleReportButtonText;
        this.sku = sku;
        this.imageUrl = imageUrl;
        this.context = context;
        this.languages = languages;
    }
}
