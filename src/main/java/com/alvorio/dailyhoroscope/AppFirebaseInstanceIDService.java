package com.alvorio.dailyhoroscope;

import android.util.Log;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        //Getting registered token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // GETTING NEW TOKEN
        Log.d("MyFirebaseIIDService", "Refreshed token received");
        AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendTokenToServer(refreshedToken);
    }

    // Update the registered token to server
    private void sendTokenToServer(String token) {

        /**
         * SteP 1 : Update server if Unique Id is not null
         */
        if (token != null && !token.equals("") && AppUtils.getServerUserId(AppFirebaseInstanceIDService.this) != null) {

            /**
             * Step 2 : Update server if FirebaseUser is not null
             */
            if (FirebaseAuth.getInstance() != null &&
                    FirebaseAuth.getInstance().getCurrentUser() != null) {

                HashMap<String, String> postParam = new HashMap<>();
                postParam.put("rt", AppUtils.md5Hash("REFRESH_TOKEN")); // RT
                postParam.put("token", token); // TOKEN

                String requestUrl = AppConstants.verifyUrl;
                ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });

                try {
                    profileRequester.sendProfileRequest(this, requestUrl, postParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
