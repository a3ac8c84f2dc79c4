package com.payumoney.sdkui.ui.navigation;

import android.support.v4.app.Fragment;

import com.payumoney.sdkui.ui.utils.ResultModel;

/**
 * Contract between the different implementations of the Navigator.
 * Provides methods for displaying a {@link Fragment}, and viewing the Result Screen
 */

public interface ScreenNavigator {

    /**
     * Shows the target {@link Fragment}
     * @param nextScreen the fragment to display
     * @param containerId the container in which the fragment is to be shown
     */
    void showFragment(Fragment nextScreen, int containerId);

    /**
     * Shows the result screen
     * @param result model containing the result of the payment
     * @param retry whether a retry is possible
     */
    void showResult(ResultModel result, boolean retry);
}
