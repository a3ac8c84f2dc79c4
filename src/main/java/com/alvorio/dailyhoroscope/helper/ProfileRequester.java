/*
 * Posts profile requests through the app's shared Volley queue and passes the reply text or the
 * error to a ResponseListener. When Volley builds the body, getParams adds the stored server user
 * id, the saved profile id, the app language and fixed version fields to the caller's map.
 * sendProfileRequest returns the url at once; the reply comes later through the listener.
 */
package com.alvorio.dailyhoroscope.helper;

import android.content.Context;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvorio.dailyhoroscope.Activity.GoogleLogin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequester {


    /**
     * Holds the latest reply body once a response arrives, and starts as "data".
     */
    String responseData = "data";
    private ResponseListener listener;

    public ProfileRequester(ResponseListener listener){
        this.listener=listener;
    }

    public String sendProfileRequest(final Context context, final String url, final Map<String, String> params) {

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The listener gets the raw text before the JSON parse, so a malformed body
                    // still reaches it and the parse's JSONException is ignored.
                    responseData=response;
                    listener.onResponse(responseData);
                    JSONObject json = new JSONObject(response);
                } catch (JSONException e) {
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
                error.printStackTrace();
                // On failure the listener is told first, then a network-error toast is shown.
                Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Also copies the stored server user id into GoogleLogin.userId.
                GoogleLogin.userId = AppUtils.getServerUserId(context);
                // Needs a saved profile, because loadUserDetails must return a report here.
                String profileId = String.valueOf(AppUtils.loadUserDetails(context).getUserId());
                params.put("userid", GoogleLogin.userId);
                params.put("profile", profileId);
                params.put("lang", AppUtils.getAppLanguage(context));
                params.put("versionCode", "24");
                params.put("versionName", "1.0.0.10");
                return params;
            }
        };

        // Each attempt times out after 6 seconds, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyApplication.getInstance().addToRequestQueue(request);
        return url;
    }

}
