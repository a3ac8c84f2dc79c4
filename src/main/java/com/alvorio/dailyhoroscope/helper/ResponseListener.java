/*
 * A callback pair through which a request delivers its reply or its failure.
 */
package com.alvorio.dailyhoroscope.helper;

import com.android.volley.VolleyError;

public interface ResponseListener {

    void onResponse(String response);

    void onError(VolleyError error);

}
