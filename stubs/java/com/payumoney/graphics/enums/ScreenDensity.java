package com.payumoney.graphics.enums;

/** Stand-in for the PayUmoney SDK's logo densities (stubs/, see README). */
public enum ScreenDensity {
    MDPI, HDPI, XHDPI, XXHDPI
}
