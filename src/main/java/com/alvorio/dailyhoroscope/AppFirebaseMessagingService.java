/*
 * Turns each incoming push message into a local notification, a server report and an analytics
 * event. The message's data is first copied into a Bundle so the Facebook notifications library
 * can check for its own card format; if it takes the message, nothing else runs. Otherwise a
 * non-empty data payload has its optional picture downloaded and is passed to showNotification,
 * the stored receipt count is bumped, and the message fields are posted to the server. An
 * analytics event is logged last for every message that was not a card. showNotification picks one
 * of two layouts and makes a tap open either NotificationActionActivity or an activity named in
 * the payload.
 */
package com.alvorio.dailyhoroscope;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.Activity.NotificationActionActivity;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.facebook.notifications.NotificationsManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reassigned on every message and read only inside onMessageReceived.
     */
    private FirebaseAnalytics analytics;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Log.d("AppFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // NotificationsManager works on a Bundle, so the string map is copied key by key before
        // the card check.
        final Bundle dataBundle = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            dataBundle.putString(entry.getKey(), entry.getValue());
        }

        // This check comes first, and its early return skips the local notification, the count,
        // the server report and the analytics event.
        if (NotificationsManager.canPresentCard(dataBundle)) {
            NotificationsManager.presentNotification(this, dataBundle, new Intent(getApplicationContext(), MainActivity.class));
            return;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Log.d("AppFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            String notificationTitle = remoteMessage.getData().get("title");
            String notificationBody = remoteMessage.getData().get("message");
            String notificationInfo = remoteMessage.getData().get("info");
            String notificationBigPic = remoteMessage.getData().get("bigpic");
            String notificationAction = remoteMessage.getData().get("notification_action_text");
            String nativeIntent = remoteMessage.getData().get("intent");
            String intentExtras = remoteMessage.getData().get("intentExtras");

            Bitmap bigIcon = null;
            // The picture is fetched only when "bigpic" looks like a web URL, and the download
            // finishes before the notification is built, so a slow fetch delays it. If bigIcon
            // stays null, showNotification falls back to the big-text layout or shows nothing.
            if(notificationBigPic != null && Patterns.WEB_URL.matcher(notificationBigPic).matches()){
                bigIcon = AppUtils.downloadBitmap(notificationBigPic);
            }
            // The notification is posted before any tracking, so a failure in the tracking steps
            // below cannot stop it from appearing.
            showNotification(notificationTitle, notificationBody, bigIcon, notificationInfo,
                    notificationAction, nativeIntent, intentExtras);

            /**
             * Track notification count here
             */
            SharedPreferences appsharedpreferences = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = appsharedpreferences.edit();
            // The first receipt stores 1. Later receipts read the stored value and add one, so a
            // stored 4 becomes 5. apply() writes asynchronously.
            if (appsharedpreferences.contains("notification_count")) {
                int count = appsharedpreferences.getInt("notification_count", 0);
                int notificationCount = count + 1;
                editor.putInt("notification_count", notificationCount); // increment count on notification received
            } else {
                editor.putInt("notification_count", 1); // first notification received
            }
            editor.apply();

            /**
             * Track push notifications if entered here
             */
            HashMap<String, String> nParams = new HashMap<>();
            // Only the fields that are present go into the report. An absent field is left out
            // instead of being sent as null.
            if (notificationInfo != null) {
                nParams.put("info", notificationInfo); // info
            }
            if (notificationTitle != null) {
                nParams.put("title", notificationTitle); // title
            }
            if (nativeIntent != null) {
                nParams.put("intent", nativeIntent); // intent
            }
            // The "rt" entry is the only one always sent, with this fixed value.
            nParams.put("rt", "30f3cbbf37f75821f877e2c9f382f4b5"); // RT

            // Both callbacks are empty, so the server's reply and any network error are ignored.
            ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            profileRequester.sendProfileRequest(this, AppConstants.appControllerUrl, nParams);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged here; this method never displays it.
            Log.d("AppFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Runs for every message that got past the card check, even one with an empty data
        // payload.
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CAMPAIGN, "Push Notification");
        analytics.logEvent("NOTIFICATION_RECEIVED", bundle);
    }

    /**
     * Uses the big-picture layout when a bitmap is present. Otherwise it uses the big-text layout
     * with an action button, but only if the action text is non-null and not "bigpic". Any other
     * case posts nothing.
     */
    private void showNotification(String notificationTitle, String notificationBody, Bitmap notificationBigPic,
                                  String notificationInfo, String notificationAction,
                                  String nativeIntent, String intentExtras) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Both layouts decode the launcher icon as the large icon.
        Bitmap mLargeIconForNotification = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        if (notificationBigPic != null) {
            /**
             * Big Image notification configurations
             */
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "dh_channel_id");
            mBuilder.setSmallIcon(R.drawable.notif_small);
            mBuilder.setLargeIcon(mLargeIconForNotification);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(notificationTitle); // HEADER
            mBuilder.setContentText(notificationBody); // MESSAGE
            mBuilder.setColor(ContextCompat.getColor(AppFirebaseMessagingService.this, R.color.colorAccent));
            mBuilder.setSound(defaultSoundUri);

            /**
             * Image Notification style configuration
             */
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(notificationBigPic);
            // The summary line under the expanded picture repeats the body text.
            bigPictureStyle.setSummaryText(notificationBody);

            mBuilder.setStyle(bigPictureStyle);

            /**
             * Builder notification here...
             */
            Intent mintent = new Intent(AppFirebaseMessagingService.this, NotificationActionActivity.class);
            // This is the default tap target, and it carries only the "info" value.
            mintent.putExtra("info", notificationInfo);

            /**
             * Check if has nativeIntent
             */
            if(nativeIntent != null && !nativeIntent.equals("") && !nativeIntent.isEmpty()
                    && nativeIntent.length() > 1) {
                // Reached when the intent name has at least two characters. Building a new Intent
                // drops the "info" extra set just above.
                mintent = new Intent(AppFirebaseMessagingService.this, MainActivity.class);
                mintent.putExtra("intent", nativeIntent);
                // This replaces the MainActivity component, so the activity launched is the class
                // whose full name is in nativeIntent, looked up in this app's package.
                // MainActivity only serves as a placeholder.
                mintent.setClassName(getPackageName(), nativeIntent);

                /**
                 * intent extras
                 */
                if(intentExtras != null && !intentExtras.equals("")){
                    try {
                        // Each top-level JSON key becomes a string extra, and getString coerces
                        // non-string values, so {"id":5} gives the extra "id" = "5". Malformed
                        // JSON is only logged, and the notification is still posted without those
                        // extras.
                        JSONObject json = new JSONObject(intentExtras);
                        for(Iterator<String> iter = json.keys(); iter.hasNext();) {
                            String key = iter.next();
                            String value = json.getString(key);
                            mintent.putExtra(key, value);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Build notification here...
             */
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(AppFirebaseMessagingService.this);
            // The parents declared for MainActivity are stacked below the target, so pressing Back
            // leads into the app instead of leaving it.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(mintent);
            // Request code 11221 is combined with FLAG_UPDATE_CURRENT, so each new big-picture
            // notification reuses the existing PendingIntent and replaces its extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(11221, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) AppFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id matches the request code, so a new picture notification replaces the one
            // already shown instead of adding a second one.
            notificationManager.notify(11221, mBuilder.build());
        }

        else if(notificationAction != null && !notificationAction.equals("bigpic")) {
            /**
             * Big text Notifications set here
             */
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "dh_channel_id");
            // This branch has no picture and an action text that is not "bigpic". Its builder
            // setup mirrors the picture branch apart from the style and the action button.
            notificationBuilder.setSmallIcon(R.drawable.notif_small);
            notificationBuilder.setLargeIcon(mLargeIconForNotification);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentTitle(notificationTitle);
            notificationBuilder.setContentText(notificationBody);
            notificationBuilder.setColor(ContextCompat.getColor(AppFirebaseMessagingService.this, R.color.colorAccent));
            notificationBuilder.setSound(defaultSoundUri);

            /**
             * Big Text Style for Notification
             */
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // When expanded, the notification shows the full body instead of one truncated line.
            bigTextStyle.bigText(notificationBody);
            bigTextStyle.setBigContentTitle(notificationTitle);
            notificationBuilder.setStyle(bigTextStyle);

            /**
             * Builder notification here...
             */
            Intent notificationIntent = new Intent(AppFirebaseMessagingService.this, NotificationActionActivity.class);
            notificationIntent.putExtra("info", notificationInfo);

            /**
             * Check if has nativeIntent
             */
            if(nativeIntent != null && !nativeIntent.equals("") && !nativeIntent.isEmpty()
                    && nativeIntent.length() > 1) {
                notificationIntent = new Intent(AppFirebaseMessagingService.this, MainActivity.class);
                notificationIntent.putExtra("intent", nativeIntent);
                notificationIntent.setClassName(getPackageName(), nativeIntent);

                /**
                 * intent extras
                 */
                if(intentExtras != null && !intentExtras.equals("")){
                    try {
                        JSONObject json = new JSONObject(intentExtras);
                        for(Iterator<String> iter = json.keys(); iter.hasNext();) {
                            String key = iter.next();
                            String value = json.getString(key);
                            notificationIntent.putExtra(key, value);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Build notification here...
             */
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(AppFirebaseMessagingService.this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            // 11222 is kept apart from the picture branch's 11221, so the two layouts never
            // overwrite each other's notification or PendingIntent.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(11222, PendingIntent.FLAG_UPDATE_CURRENT);

            /**
             * Set Notification action for the notification
             */
            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_notification_play, notificationAction, resultPendingIntent);
            // The button is labelled with the action text and fires the same PendingIntent as
            // tapping the notification body.
            notificationBuilder.addAction(action);

            /**
             * Set Notification to open for notification
             */
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationBuilder.setAutoCancel(true);

            /**
             * Send notifications
             */
            NotificationManager notificationManager = (NotificationManager) AppFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing id 11222 keeps at most one big-text notification on screen, and the latest
            // one wins.
            notificationManager.notify(11222, notificationBuilder.build());
        }
    }
}
