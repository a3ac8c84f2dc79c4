/*
 * Robolectric tests of support and feedback forms, the settings screen, the rating prompt and a
 * chained path animation. The support test checks field validation before any request, then the
 * sent fields and the thank-you dialog. The feedback test covers an empty field, a blank one the
 * server refuses, and a screen left before its answer arrives. The rating test shows the prompt
 * once on launch and again when a daily horoscope result asks for it, and the animation test
 * checks end angles and bounds after chained rotations.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.DailyHoroscopeTab;
import com.alvorio.dailyhoroscope.Activity.GetSupportActivity;
import com.alvorio.dailyhoroscope.Activity.PrivacyPolicy;
import com.alvorio.dailyhoroscope.Activity.SettingsActivity;
import com.alvorio.dailyhoroscope.Activity.TermsServices;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.raltaria.AnimationChain;
import com.richpath.RichPath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import av.app.timetravel.lite.R;

/** Support and feedback, settings, the rating prompt, the path animation. */
public class SupportSettingsTest extends AppTestBase {

    /**
     * Replaces the whole field text, so earlier input is gone.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void supportRequestIsCheckedSentAndAnswered() {
        GetSupportActivity support = Robolectric.buildActivity(GetSupportActivity.class, drawerEntry(2, GetSupportActivity.class)).setup().get();
        // The name field arrives filled with the signed-in profile's name.
        assertEquals("Ravi", ((EditText) support.findViewById(R.id.name)).getText().toString());
        // An address without a domain suffix gets email_not_valid and nothing is sent.
        type(support, R.id.email, "ravi@example");
        support.findViewById(R.id.btn_submit).performClick();
        assertEquals(support.getString(R.string.email_not_valid), ((EditText) support.findViewById(R.id.email)).getError().toString());
        type(support, R.id.email, "ravi@example.com");
        // "98-765" fails the phone check; the hyphenated "98765-43210" below passes.
        type(support, R.id.phone, "98-765");
        support.findViewById(R.id.btn_submit).performClick();
        assertEquals(support.getString(R.string.err_phone_not_valid), ((EditText) support.findViewById(R.id.phone)).getError().toString());
        // Both refusals happen before any request is made.
        assertTrue(server.receivedOf("SUPREQ").isEmpty());

        type(support, R.id.phone, "98765-43210");
        type(support, R.id.query, "Where is my report?");
        support.findViewById(R.id.btn_submit).performClick();
        // The answer comes back as an AlertDialog, so the wait ends once one is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Where is my report?", server.receivedOf("SUPREQ").get(0).params.get("query"));
        // The phone is sent exactly as typed, hyphen included.
        assertEquals("98765-43210", server.receivedOf("SUPREQ").get(0).params.get("phone"));
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) answer.findViewById(android.R.id.message)).getText().toString().startsWith("Thank you, Ravi"));
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(support.isFinishing());
        started(support, MainActivity.class);
    }

    @Test
    public void emptyFeedbackIsAskedForAndOneTheServerRefusesShowsItsMessage() {
        GetSupportActivity feedback = Robolectric.buildActivity(GetSupportActivity.class, drawerEntry(3, GetSupportActivity.class)).setup().get();
        // Entry 3 opens the same screen as support, with the feedback field shown.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ifeed).getVisibility());
        type(feedback, R.id.email, "ravi@example.com");
        type(feedback, R.id.phone, "9876543210");
        feedback.findViewById(R.id.btn_submit).performClick();
        // An empty field is caught on the screen and gets an error, with no request sent.
        assertEquals("Please enter your feedback", ((EditText) feedback.findViewById(R.id.feed)).getError().toString());
        // Blank spaces pass the screen's check and are sent; the server's refusal then shows as a
        // toast.
        type(feedback, R.id.feed, "  ");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please give your query.", ShadowToast.getTextOfLatestToast());
        // Only the blank feedback reached the server; the empty one never did.
        assertEquals(1, server.receivedOf("FEEDBACK").size());
        assertFalse(feedback.isFinishing());

        // Sent, then left before the answer: no dialog comes up on the closed screen.
        type(feedback, R.id.feed, "Lovely app");
        feedback.findViewById(R.id.btn_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Finishing before the answer arrives: the progress dialog is dismissed, and the check
        // below shows no newer dialog appeared.
        feedback.finish();
        waitFor(() -> !progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsShowTheAppAndSaveTheSwitch() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, drawerEntry(4, SettingsActivity.class)).setup().get();
        assertEquals("DHU1", ((TextView) settings.findViewById(R.id.app_id)).getText().toString());
        Switch reminders = settings.findViewById(R.id.enable_notification);
        // Reminders start on, so one click turns them off, both for isShowNotifications and in the
        // NOTIF_PREF store.
        assertTrue(reminders.isChecked());
        reminders.performClick();
        assertFalse(HoroscopeReport.isShowNotifications(context));
        assertFalse(context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).getBoolean("showNotifications", true));

        settings.findViewById(R.id.privacy).performClick();
        PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class, started(settings, PrivacyPolicy.class)).setup().get();
        // The privacy screen shows the privacy_policy string in its terms view.
        assertEquals(settings.getString(R.string.privacy_policy), ((TextView) privacy.findViewById(R.id.terms)).getText().toString());
        settings.findViewById(R.id.terms).performClick();
        TermsServices terms = Robolectric.buildActivity(TermsServices.class, started(settings, TermsServices.class)).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.terms)).getText().toString().startsWith("Terms of service"));
    }

    @Test
    public void ratingIsAskedOnceAndOpensTheStore() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        // Asks the next main screen to show the rating prompt at launch.
        MainActivity.setRatingRequested(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store;
        // Skips the other intents the main screen started, up to the store's ACTION_VIEW intent.
        do {
            store = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(store.getAction()));
        // The store link is built from the app's package name.
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());

        // Cleared so that any dialog on the next launch would show up as the latest one.
        ShadowDialog.reset();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // The prompt has been answered, so a fresh launch does not show it again.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) again.get().findViewById(R.id.grid)).performItemClick(null, 0, 0);
        Intent daily = started(again.get(), DailyHoroscopeTab.class);
        // The daily horoscope screen's result with SHOW_RATING true asks for the prompt again, and
        // it shows on the following resume.
        shadowOf(again.get()).receiveResult(daily, Activity.RESULT_OK, new Intent().putExtra("SHOW_RATING", true));
        again.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chainedRotationsEndAtTheirLastAngles() {
        RichPath bar = new RichPath(rectangle(40, 20));
        RichPath square = new RichPath(rectangle(20, 20));
        // Both paths animate together: the bar through 0, 45 and 90 degrees, the square from 0 to
        // 180.
        AnimationChain.animate(bar).rotate(0, 45, 90).with(square).rotate(0, 180).play();
        // One second of looper time lets both animations finish, so each rests at its last angle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(90f, bar.getRotation(), 0.01f);
        assertEquals(180f, square.getRotation(), 0.01f);
        RectF bounds = new RectF();
        bar.computeBounds(bounds, true);
        // Turned 90 degrees, the 40 by 20 bar has bounds 20 wide and 40 tall.
        assertEquals(20f, bounds.width(), 0.01f);
        assertEquals(40f, bounds.height(), 0.01f);
    }

    private static Path rectangle(float width, float height) {
        Path path = new Path();
        // A rectangle from the origin, traced clockwise, width by height in path units.
        path.addRect(0, 0, width, height, Path.Direction.CW);
        return path;
    }
}
