package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's receiving service (stubs/, see README): a MESSAGING_EVENT
 * intent, as the device's push service would send, becomes a RemoteMessage handed to
 * onMessageReceived on a worker thread.
 */
public class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                    stopSelf(startId);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
