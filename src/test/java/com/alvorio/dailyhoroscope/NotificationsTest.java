/*
 * Delivers push data messages to AppFirebaseMessagingService the way the system does. It then
 * checks the notifications posted, the screen each tap opens, and the PUSH_RECEIVED and
 * PUSH_OPENED reports sent to the server. It also covers the token refresh service, and the
 * offline snackbar that NetworkCheckerService clears once a run finds the network back. Most steps
 * wait on recorded server requests, because the services report over the network off the test
 * thread.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.AddOnProducts;
import com.alvorio.dailyhoroscope.Activity.NotificationActionActivity;
import com.alvorio.dailyhoroscope.Activity.NotificationWebView;
import com.alvorio.dailyhoroscope.utilities.NetworkCheckerService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import av.app.timetravel.lite.R;

/** Push messages and their taps, the token refresh, the offline snackbar. */
public class NotificationsTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message as the device's push service does. */
    private void push(String... keyValues) {
        // The MESSAGING_EVENT action with an explicit class is what lets the service handle the
        // intent as an incoming data message.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(context, AppFirebaseMessagingService.class);
        // Arguments come as key and value pairs, so their count must be even.
        for (int i = 0; i < keyValues.length; i += 2) {
            message.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // Taking the count before delivery lets the wait below tell this message's report apart
        // from reports for earlier pushes.
        int received = server.receivedOf("PUSH_RECEIVED").size();
        // The command is started with no flags and start id 1.
        Robolectric.buildService(AppFirebaseMessagingService.class, message).create().startCommand(0, 1);
        waitFor(() -> server.receivedOf("PUSH_RECEIVED").size() > received);
    }

    /** The screen a notification's tap opens: the last intent of its task stack. */
    private static Intent tap(Notification notification) {
        // getSavedIntents returns the stack in order, so the last element is the screen on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void bigPicturePushOpensTheNamedScreenAndIsCounted() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        push("title", "New reports", "message", "Your year ahead", "bigpic", server.baseUrl() + "/push/offer.png",
                "notification_action_text", "Open", "intent", AddOnProducts.class.getName());
        // A big-picture push posts exactly one notification, under id 11221, with the picture in
        // its extras.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification posted = shadowOf(notifications()).getNotification(11221);
        assertNotNull(posted);
        assertEquals("New reports", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertNotNull(posted.extras.get(NotificationCompat.EXTRA_PICTURE));
        assertEquals("New reports", server.receivedOf("PUSH_RECEIVED").get(0).params.get("title"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid tiles are bound asynchronously, so six children means all are present. Tile 4
        // must then show the unread count of 1 from this push.
        waitFor(() -> ((GridView) main.findViewById(R.id.grid)).getChildCount() == 6);
        View productsTile = ((GridView) main.findViewById(R.id.grid)).getChildAt(4);
        assertEquals(main.getString(R.string.addon_unread, 1), ((TextView) productsTile.findViewById(R.id.content)).getText().toString());

        Intent opened = tap(posted);
        assertEquals(AddOnProducts.class.getName(), opened.getComponent().getClassName());
        // Opening the screen from the notification intent must report PUSH_OPENED with the class
        // name. It must also reset the stored count in AppSettings to 0, and the default of -1
        // makes a missing key fail.
        Robolectric.buildActivity(AddOnProducts.class, opened).setup();
        waitFor(() -> !server.receivedOf("PUSH_OPENED").isEmpty());
        assertEquals(AddOnProducts.class.getName(), server.receivedOf("PUSH_OPENED").get(0).params.get("intent"));
        assertEquals(0, context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("notification_count", -1));
    }

    @Test
    public void eachPushOpensItsOwnLinkOrScreenAndPlainDataPostsNothing() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        // A push with only a title and a message is still reported but posts no notification.
        push("title", "Panchanga", "message", "Today's almanac");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        String picturePage = server.baseUrl() + "/appcontroller.php?rt=x&t=pic";
        push("title", "Offer", "message", "See it", "bigpic", server.baseUrl() + "/push/offer.png", "info", picturePage);
        String page = server.baseUrl() + "/appcontroller.php?rt=x&t=por";
        push("title", "Offer", "message", "Read more", "notification_action_text", "Open", "info", page);
        // The action push is posted under 11222 and the picture push under 11221. Each keeps its
        // own info link.
        Notification posted = shadowOf(notifications()).getNotification(11222);
        assertEquals("Open", posted.actions[0].title.toString());
        assertEquals(picturePage, tap(shadowOf(notifications()).getNotification(11221)).getStringExtra("info"));
        Intent opened = tap(posted);
        assertEquals(NotificationActionActivity.class.getName(), opened.getComponent().getClassName());
        // NotificationActionActivity cancels its notification. It then starts a screen with the
        // info link as the uri extra and reports the opening.
        NotificationActionActivity action = Robolectric.buildActivity(NotificationActionActivity.class, opened).setup().get();
        assertNull(shadowOf(notifications()).getNotification(11222));
        assertEquals(page, shadowOf(action).getNextStartedActivity().getStringExtra("uri"));
        waitFor(() -> !server.receivedOf("PUSH_OPENED").isEmpty());
        assertEquals(page, server.receivedOf("PUSH_OPENED").get(0).params.get("info"));

        // An intent push names the activity class and passes intentExtras as JSON. It is posted
        // under 11222, which the cancel above left free, and the tapped screen loads webview_url.
        push("title", "Guide", "message", "How to read", "notification_action_text", "Read", "intent", NotificationWebView.class.getName(),
                "intentExtras", "{\"webview_url\":\"" + server.baseUrl() + "/guide\"}");
        Intent guide = tap(shadowOf(notifications()).getNotification(11222));
        NotificationWebView web = Robolectric.buildActivity(NotificationWebView.class, guide).setup().get();
        assertEquals(server.baseUrl() + "/guide", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void refreshedTokenIsSent() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        Robolectric.buildService(AppFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        waitFor(() -> !server.receivedOf("REFRESH_TOKEN").isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.receivedOf("REFRESH_TOKEN").get(0).params.get("token"));
    }

    /**
     * Walks the view tree depth first, looking for the support library's snackbar text view.
     * Finding it means a snackbar is attached.
     */
    private static boolean snackbarShown(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (snackbarShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void offlineSnackbarIsDismissedWhenTheJobRunsOnline() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Here offline is a disconnected Wi-Fi NetworkInfo rather than null. The online info saved
        // above is restored later.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent job;
        do { // facebook-core asks Play services for the advertising id first
            job = shadowOf(main).getNextStartedService();
        } while (job.getComponent() == null);
        assertEquals(NetworkCheckerService.class.getName(), job.getComponent().getClassName());
        // Tapping the user action while offline must bring up the snackbar.
        main.findViewById(R.id.user_action).performClick();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> snackbarShown(decor));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Running the queued job with the network back must dismiss the snackbar.
        Robolectric.buildService(NetworkCheckerService.class, job).create().startCommand(0, 1);
        waitFor(() -> !snackbarShown(decor));
    }
}
