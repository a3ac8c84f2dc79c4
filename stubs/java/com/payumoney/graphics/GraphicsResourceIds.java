package com.payumoney.graphics;

import av.app.timetravel.lite.R;

/** Stand-in for the PayUmoney SDK's graphics resource table (stubs/, see README): stubs/res. */
public final class GraphicsResourceIds {
    public static final class drawable {
        public static final int default_bank = R.drawable.default_bank;
        public static final int default_card = R.drawable.default_card;
    }
}
