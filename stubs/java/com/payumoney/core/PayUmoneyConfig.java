package com.payumoney.core;

/**
 * Stand-in for the PayUmoney SDK's look settings (stubs/, see README): the flow screen's title
 * and done button text.
 */
public class PayUmoneyConfig {

    private static final PayUmoneyConfig instance = new PayUmoneyConfig();
    String doneButtonText;
    String activityTitle;

    public static PayUmoneyConfig getInstance() {
        return instance;
    }

    public void setDoneButtonText(String text) {
        doneButtonText = text;
    }

    public void setPayUmoneyActivityTitle(String title) {
        activityTitle = title;
    }
}
