/*
 * Checks the daily predictions screen end to end against the local server. Most tests sign in, add
 * a profile, tap main tile 0 and wait until the pager holds five pages. Of those, pages 2 and 3
 * show predictions and page 4 is locked until unlocked by a rewarded video or by a purchase. The
 * test with malformed predictions builds the screen directly instead. firstFutureStart and
 * unlockKey compute the locked page's start, which every unlock request carries as reqid and which
 * the reminder alarm fires at. Cache tests count DAILY-HORO requests to tell reuse from refetch.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.DailyHoroPurchase;
import com.alvorio.dailyhoroscope.Activity.DailyHoroscopeTab;
import com.alvorio.dailyhoroscope.Activity.InAppBilling;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.server.AppServer;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

import av.app.timetravel.lite.R;

/** The daily predictions, unlocked by a rewarded video or a purchase, and the reminder. */
public class DailyHoroscopeTest extends AppTestBase {
    /**
     * Set by openPredictions; its user id keys the unlock and language preferences.
     */
    private HoroscopeReport profile;
    /**
     * Kept so the purchase test can pause and resume the same screen instance.
     */
    private ActivityController<DailyHoroscopeTab> controller;

    private DailyHoroscopeTab openPredictions() {
        signIn("ravi@example.com");
        profile = addProfile("Ravi", "Male");
        // Going through the main screen's tile 0 uses the Intent MainActivity builds for that
        // tile.
        return open(tapMainTile(0));
    }

    private DailyHoroscopeTab open() {
        return open(new Intent(context, DailyHoroscopeTab.class));
    }

    private DailyHoroscopeTab open(Intent screen) {
        controller = Robolectric.buildActivity(DailyHoroscopeTab.class, screen).setup();
        final DailyHoroscopeTab tab = controller.get();
        // Returns when the screen has finished itself or the pager reaches five pages; waitFor
        // fails after 10 seconds otherwise.
        waitFor(() -> tab.isFinishing() || pages(tab).getCount() == 5);
        return tab;
    }

    private static PagerAdapter pages(DailyHoroscopeTab tab) {
        return ((ViewPager) tab.findViewById(R.id.viewpager)).getAdapter();
    }

    /** What the page at a position shows on screen: its date (from_date), its end (till_date) or its text (content). */
    private static String shown(DailyHoroscopeTab tab, int position, int textId) {
        ViewPager pager = tab.findViewById(R.id.viewpager);
        // instantiateItem hands back the adapter's fragment for that position, so the text read is
        // what that page shows.
        Fragment page = (Fragment) pages(tab).instantiateItem(pager, position);
        return ((TextView) page.getView().findViewById(textId)).getText().toString();
    }

    /** Moves to the locked last page and returns the unlock overlay it shows. */
    private static Dialog lockedPageOverlay(DailyHoroscopeTab tab) {
        ((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(4);
        // Selecting page 4 is what shows the overlay, so it is the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** The first start of the server's predictions that lies in the future. */
    private static Date firstFutureStart() {
        // Starts at midnight three days back and steps 12 hours until strictly after now. At 14:00
        // this reaches today 12:00 and then midnight tonight, which is returned.
        LocalDateTime from = LocalDateTime.now().toLocalDate().atStartOfDay().minusDays(3);
        while (!from.isAfter(LocalDateTime.now())) {
            from = from.plusHours(12);
        }
        return Date.from(from.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** The locked page's key: its start as the screen formats it. */
    private static String unlockKey() {
        // Must match the screen's format, with English names, because the server requests carry
        // this text as reqid.
        return new SimpleDateFormat("EEEE, MMMM dd yyyy hh:mm a", Locale.ENGLISH).format(firstFutureStart());
    }

    @Test
    public void pagesLockedPageAndReminder() {
        DailyHoroscopeTab tab = openPredictions();
        // The request input is JSON carrying the profile's report language.
        assertTrue(server.receivedOf("DAILY-HORO").get(0).params.get("input").contains("\"reportLanguage\":\"ENG\""));
        // The screen opens on page 3, the last free page.
        assertEquals(3, ((ViewPager) tab.findViewById(R.id.viewpager)).getCurrentItem());
        for (int position = 2; position <= 3; position++) {
            assertTrue(shown(tab, position, R.id.from_date).length() > 0);
            assertTrue(shown(tab, position, R.id.content).startsWith("Prediction for Ravi"));
        }
        // A locked page has no date, and its text says when it opens.
        assertEquals("", shown(tab, 4, R.id.from_date));
        assertTrue(shown(tab, 4, R.id.content).contains("opens after"));
        assertEquals("Ravi", ((TextView) tab.findViewById(R.id.user_title)).getText().toString());
        Dialog launchOverlay = ShadowDialog.getLatestDialog();
        assertTrue(launchOverlay.isShowing() && launchOverlay.findViewById(R.id.ok_btn) != null);

        TextView overlayTitle = lockedPageOverlay(tab).findViewById(R.id.textView_overlay_title);
        // Drops the "Till " prefix so only the end time is compared with the overlay title.
        String lastFreeEnd = shown(tab, 3, R.id.till_date).substring("Till ".length());
        assertTrue(overlayTitle.getText().toString().contains(lastFreeEnd));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) tab.getSystemService(Context.ALARM_SERVICE));
        // The alarm is set asynchronously, so the test waits for it.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        // The reminder fires at the locked page's start.
        assertEquals(firstFutureStart().getTime(), reminder.getTriggerAtMs());
        alarms.fireAlarm(reminder);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(201) != null);
        assertEquals("dh_channel_id", shadowOf(notifications).getNotification(201).getChannelId());
        assertTrue(notifications.getNotificationChannel("dh_channel_id") != null);
    }

    @Test
    public void rewardedVideoUnlocksLockedPage() {
        DailyHoroscopeTab tab = openPredictions();
        String key = unlockKey();
        Button watch = lockedPageOverlay(tab).findViewById(R.id.buy_now);
        // The base test sets RewardedVideoAd.fill to true, so the button offers a video.
        assertEquals(tab.getString(R.string.watch_video), watch.getText().toString());
        watch.performClick();
        // Both the REWARD_DAILY request and the congratulations dialog with read_btn must appear.
        waitFor(() -> !server.receivedOf("REWARD_DAILY").isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.read_btn) != null);

        AppServer.Received reward = server.receivedOf("REWARD_DAILY").get(0);
        assertEquals("reward-1", reward.params.get("input"));
        assertEquals(key, reward.params.get("reqid"));
        Dialog congratulations = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) congratulations.findViewById(R.id.message)).getText().toString().contains(key));
        // Reading reloads the pager, which must again reach five pages. The unlocked page then
        // shows the key as its date and becomes current.
        congratulations.findViewById(R.id.read_btn).performClick();
        waitFor(() -> pages(tab).getCount() == 5);
        assertEquals(key, shown(tab, 4, R.id.from_date));
        assertTrue(shown(tab, 4, R.id.content).startsWith("Prediction for Ravi"));
        assertEquals(4, ((ViewPager) tab.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** Without a video the overlay's buy button goes through the purchase screen to Play billing. */
    private InAppBilling buyFromOverlay(DailyHoroscopeTab tab) {
        lockedPageOverlay(tab).findViewById(R.id.buy_now).performClick();
        // The overlay starts the purchase screen for a result; its sku must be the daily report.
        Intent purchase = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals("daily_horoscope_report", purchase.getStringExtra("sku"));
        DailyHoroPurchase plan = Robolectric.buildActivity(DailyHoroPurchase.class, purchase).setup().get();
        // The plan list fills asynchronously and must hold two entries before buying.
        waitFor(() -> ((android.widget.ListView) plan.findViewById(R.id.listView_premium)).getCount() == 2);
        plan.findViewById(R.id.btn_buy_premium).performClick();
        Intent billing = shadowOf(plan).getNextStartedActivityForResult().intent;
        InAppBilling store = Robolectric.buildActivity(InAppBilling.class, billing).setup().get();
        waitFor(() -> shadowOf(store).getLastIntentSenderRequest() != null);
        // Delivers the store's reply to the billing screen, a cancellation unless payingStore was
        // called first.
        PlayBillingStandIn.answer(store);
        return store;
    }

    @Test
    public void purchaseEndsUnpaidUnlessTheStorePaid() {
        // No video fill, so the overlay's button takes the purchase path.
        RewardedVideoAd.fill = false;
        DailyHoroscopeTab tab = openPredictions();
        String key = unlockKey();
        buyFromOverlay(tab);
        // A cancelled purchase reports PAY_FAIL with the key and sku, sends no BUY_DAILY and
        // leaves page 4 locked.
        waitFor(() -> !server.receivedOf("PAY_FAIL").isEmpty());
        AppServer.Received failure = server.receivedOf("PAY_FAIL").get(0);
        assertEquals("CANCELED", failure.params.get("status"));
        assertEquals(key, failure.params.get("reqid"));
        assertEquals("daily_horoscope_report", failure.params.get("sku"));
        assertTrue(server.receivedOf("BUY_DAILY").isEmpty());
        assertEquals("", shown(tab, 4, R.id.from_date));

        // From here on, each purchase returns purchase data for its sku and payload.
        payingStore();
        InAppBilling store = buyFromOverlay(tab);
        waitFor(() -> !server.receivedOf("BUY_DAILY").isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.read_btn) != null);
        assertEquals(key, server.receivedOf("BUY_DAILY").get(0).params.get("reqid"));
        // A paid unlock stores the key under the profile's user id in the daily preferences file.
        assertEquals(key, context.getSharedPreferences(context.getString(R.string.pref_daily_horo_file_key), Context.MODE_PRIVATE)
                .getString(String.valueOf(profile.getUserId()), null));
        ShadowDialog.getLatestDialog().findViewById(R.id.read_btn).performClick();
        waitFor(store::isFinishing);
        // Pausing and resuming the same screen makes it load again and show the unlocked page.
        controller.pause().resume();
        waitFor(() -> pages(tab).getCount() == 5);
        assertEquals(key, shown(tab, 4, R.id.from_date));
        assertTrue(shown(tab, 4, R.id.content).startsWith("Prediction for Ravi"));
    }

    /** A cached answer is reused only while its last prediction lies ahead and it is in the app's language. */
    @Test
    public void cachedPredictionsRefetchedWhenStaleOrInAnotherLanguage() {
        DailyHoroscopeTab tab = openPredictions();
        tab.finish();
        // A second open reuses the cached answer, so the request count stays at 1.
        open();
        assertEquals(1, server.receivedOf("DAILY-HORO").size());

        // The stored language no longer matches ENG, so the next open refetches.
        context.getSharedPreferences(context.getString(R.string.pref_daily_horo_file_key), Context.MODE_PRIVATE).edit()
                .putString("lang" + profile.getUserId(), "HIN").commit();
        open();
        assertEquals(2, server.receivedOf("DAILY-HORO").size());

        HoroscopeReport stored = new DatabaseHandler(context).getUserDetails(profile.getUserId());
        // Moves every cached "from" date to a day long past, so the last prediction lies behind
        // and the cache counts as stale.
        stored.setDailyHoroscope(stored.getDailyHoroscope().replaceAll("\"from\":\"[A-Za-z]+ \\d\\d, \\d{4}", "\"from\":\"January 01, 2001"));
        new DatabaseHandler(context).updateUserDetails(stored);
        open();
        assertEquals(3, server.receivedOf("DAILY-HORO").size());

        // Offline, the stale cached report is still shown rather than an empty screen.
        new DatabaseHandler(context).updateUserDetails(stored);
        server.stop();
        DailyHoroscopeTab offline = open();
        int current = ((ViewPager) offline.findViewById(R.id.viewpager)).getCurrentItem();
        assertTrue(shown(offline, current, R.id.content).startsWith("Prediction for Ravi"));
    }

    @Test
    public void malformedPredictionsCloseTheScreen() {
        signIn("ravi@example.com");
        profile = addProfile("Ravi", "Male");
        // A caption object with no predictions, stored with a matching language so the screen uses
        // it without fetching.
        profile.setDailyHoroscope("{\"caption\":{}}");
        new DatabaseHandler(context).updateUserDetails(profile);
        context.getSharedPreferences(context.getString(R.string.pref_daily_horo_file_key), Context.MODE_PRIVATE).edit()
                .putString("lang" + profile.getUserId(), "ENG").commit();
        DailyHoroscopeTab tab = Robolectric.buildActivity(DailyHoroscopeTab.class).setup().get();
        // Parsing that cache fails and the screen finishes itself.
        assertTrue(tab.isFinishing());
    }
}
