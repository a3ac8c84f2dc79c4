package com.payumoney.sdkui;

import av.app.timetravel.lite.R;

/** Stand-in for the PayUmoney SDK's resource table (stubs/, see README): its views in stubs/res. */
public final class SdkResourceIds {
    public static final class layout {
        public static final int fragment_bank_list = R.layout.fragment_bank_list;
    }

    public static final class id {
        public static final int enabled_bank_recycler_view = R.id.enabled_bank_recycler_view;
        public static final int bank_filter_search_view = R.id.bank_filter_search_view;
        public static final int img_dismiss_dialog = R.id.img_dismiss_dialog;
        public static final int sticky_index_container = R.id.sticky_index_container;
        public static final int layout_get_bank_list = R.id.layout_get_bank_list;
        public static final int quick_pay_balance = R.id.quick_pay_balance;
        public static final int r_amount_layout = R.id.r_amount_layout;
        public static final int l_convenience_fee = R.id.l_convenience_fee;
        public static final int subtotal_amount = R.id.subtotal_amount;
        public static final int convenience_fee_amount = R.id.convenience_fee_amount;
        public static final int total_amount = R.id.total_amount;
        public static final int show_button = R.id.show_button;
        public static final int hide_button = R.id.hide_button;
    }

    public static final class string {
        public static final int amount = R.string.amount;
        public static final int quick_pay_amount = R.string.quick_pay_amount;
    }
}
