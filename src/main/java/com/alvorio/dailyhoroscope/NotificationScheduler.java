/*
 * Sets a one-shot wake-up alarm that, at a time given as text, broadcasts the
 * "NotificationPublisher" action inside this app's package, carrying a fixed id 201, a context
 * string, the title and the message.
 */
package com.alvorio.dailyhoroscope;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.utilities.NotificationPublisher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationScheduler {

    private static String TAG = NotificationScheduler.class.getSimpleName();
    private Context context;

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    /**
     * Request code 201 is used with FLAG_CANCEL_CURRENT, so a second call cancels the pending
     * broadcast from the first. Only the most recent schedule fires.
     */
    public void scheduleNotification(String notificationTitle, String notificationMessage, Intent notificationIntent, String date) {
        Intent notificationTrigger = new Intent("NotificationPublisher");
        notificationTrigger.setPackage(context.getPackageName());
        notificationTrigger.putExtra(NotificationPublisher.notificationId, 201);
        notificationTrigger.putExtra("contextTitle",
                context.getString(R.string.dp_notif_text));
        notificationTrigger.putExtra("notification_title", notificationTitle);
        notificationTrigger.putExtra("notification_message", notificationMessage);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 201, notificationTrigger, PendingIntent.FLAG_CANCEL_CURRENT);
        // A string that cannot be parsed yields 0 (the epoch). That time is already past, so the
        // alarm fires right away.
        long schedulerTime = parseDateToMillis(date);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, schedulerTime, pendingIntent);
    }

    public static long parseDateToMillis(String schedulerTime) {
        String CURRENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        // The date is parsed in the device's default time zone and must match the pattern, for
        // example a date, a space, then 24-hour time with seconds.
        SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_DATE_FORMAT);
        long schTime = 0;
        try {
            Date scheduleDate = sdf.parse(schedulerTime);
            schTime = scheduleDate.getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return schTime;
    }
}
