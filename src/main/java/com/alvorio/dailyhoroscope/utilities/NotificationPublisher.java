/*
 * Receives a scheduled broadcast and posts a prediction notification whose tap opens the daily
 * horoscope screen above the main screen. It posts only when both flags read through
 * HoroscopeReport are true. The intent must also carry a non-zero int under the key held in
 * notificationId. The title, message and heading each come from string resources unless the intent
 * supplies its own extra. Errors while building or posting are printed and otherwise ignored.
 */
package com.alvorio.dailyhoroscope.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.DailyHoroscopeTab;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * This is the extra key for the request code that gates posting, not the id of the posted
     * notification.
     */
    public static String notificationId = "1001";
    /**
     * This is the extra key under which a Notification may travel in the broadcast intent.
     */
    public static String delayedNotifExtra = "delayed_notif";

    @Override
    public void onReceive(final Context context, Intent intent) {

        boolean isSwitchActive = HoroscopeReport.isShowNotifications(context);
        boolean isAlarmActive = HoroscopeReport.isActiveNotification(context);
        if (isAlarmActive && isSwitchActive) {
            // Starts at 0 and is used as the default, so an intent without the extra leaves it 0
            // and nothing is posted.
            int requestCode = 0;
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                final Notification notification = intent.getParcelableExtra(delayedNotifExtra);
                requestCode = intent.getIntExtra(notificationId, requestCode);
                if (requestCode != 0) {

                    /*Notification show*/
                    try {
                        Bitmap bigImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                        String title= context.getString(R.string.app_name);
                        if (intent.hasExtra("notification_title"))
                        {
                            title = intent.getStringExtra("notification_title");
                        }
                        String message = context.getString(R.string.hi) + context.getString(R.string.prediction_ready_txt);

                        if (intent.hasExtra("notification_message"))
                        {
                            message = intent.getStringExtra("notification_message");
                        }

                        String contextTitle = context.getString(R.string.dp_notif_text);

                        if (intent.hasExtra("contextTitle"))
                        {
                            contextTitle = intent.getStringExtra("contextTitle");
                        }


                        // The heading extra shows as the notification title and the title extra as
                        // its single line; the message shows only in the expanded big-text view.
                        // On Android 8 and later the notification appears only if a channel with
                        // this id exists.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "dh_channel_id")
                                .setContentTitle(contextTitle)
                                .setContentText(title)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.notif_small)
                                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                                .setLargeIcon(bigImage)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


                        Intent parentIntent = new Intent(context, MainActivity.class);
                        Intent childIntent = new Intent(context, DailyHoroscopeTab.class);

                        // The back stack holds MainActivity's declared parents, then MainActivity,
                        // then DailyHoroscopeTab. Back from the opened tab therefore lands on the
                        // main screen.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addParentStack(MainActivity.class);
                        stackBuilder.addNextIntent(parentIntent);
                        stackBuilder.addNextIntent(childIntent);
                        // With request code 0 and FLAG_UPDATE_CURRENT, every post reuses one
                        // PendingIntent and only refreshes its extras.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                        // The notification is then posted under the fixed id 201, so a later
                        // broadcast replaces one still showing rather than adding another.
                        mBuilder.setContentIntent(resultPendingIntent);

                            /*Notification*/
                        manager.notify(201, mBuilder.build());
                    } catch (Exception e) {
                        // Failures while building or posting, such as a missing resource, are
                        // printed and the broadcast ends silently.
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
