package com.alvorio.dailyhoroscope;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.GridView;

import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.server.AppServer;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import av.app.timetravel.lite.R;

/** Starts the server stand-in for each test and helps drive the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;
    protected Context context;
    private final Locale startLocale = Locale.getDefault();

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new AppServer();
        server.pointAppAt();
        FirebaseAuth.getInstance().signOut();
        AppConfig.unlockedPredictions.clear();
        RewardedVideoAd.fill = true;
        HoroscopeReport.setPickedUserId(0);
        AppConfig.countryCode = "";
        AppConfig.appLanguage = AppConfig.DEFAULT_LANGUAGE;
    }

    @After
    public void stopServer() {
        server.stop();
        Locale.setDefault(startLocale);
    }

    /** The next screen started from anywhere that is the given one; screens started before it are passed over. */
    protected static Intent started(Activity from, Class<?> screen) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Makes the Play Store stand-in answer every purchase as paid, as only a test may. */
    protected static void payingStore() {
        PlayBillingStandIn.install(RuntimeEnvironment.getApplication(), new PlayBillingStandIn() {
            @Override
            protected Intent purchase(String sku, String developerPayload) {
                return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"developerPayload\":\""
                        + developerPayload + "\",\"purchaseToken\":\"token-1\"}").putExtra("INAPP_DATA_SIGNATURE", "signed");
            }
        });
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds, as replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date button and picks the day in the picker it opens, then OK, as a user does. */
    protected static void pickDate(Activity screen, int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        screen.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("dob");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** Taps a time button and sets the time in the picker it opens, then OK, as a user does. */
    protected static void pickTime(Activity screen, int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        screen.getFragmentManager().executePendingTransactions();
        Dialog picker = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("tob")).getDialog();
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** Signs Ravi in with his profile, opens the main screen's drawer entry at the given place and returns the screen it starts. */
    protected Intent drawerEntry(int position, Class<? extends Activity> screen) {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        ((MenuBuilder) drawer.getMenu()).performItemAction(drawer.getMenu().getItem(position), 0);
        return started(main, screen);
    }

    /** Opens the main screen, taps one of its tiles and returns the screen that tile starts. */
    protected Intent tapMainTile(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, position, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    protected void addGoogleAccount(String email) {
        shadowOf(AccountManager.get(context)).addAccount(new Account(email, "com.google"));
    }

    /** The state after GoogleLogin: a server user id and a Firebase user. */
    protected void signIn(String email) {
        AppUtils.saveServerUserId(context, "U1");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(GoogleSignInAccount.TOKEN_PREFIX + email, null));
    }

    /** Stores a profile and makes it the current one. */
    protected HoroscopeReport addProfile(String name, String gender) {
        HoroscopeReport report = new HoroscopeReport();
        report.setName(name);
        report.setGender(gender);
        report.setDate("05-03-1990");
        report.setTime("07:30:00");
        report.setBirthPlace("Kochi, Kerala, India");
        report.setLanguage("ENG");
        report.setRegion("3");
        report.setBirthDetails("{\"name\":\"" + name + "\",\"timeCorrection\":0,\"latitude_deg\":9,\"latitude_min\":58,"
                + "\"lat_dir\":\"N\",\"longitude_deg\":76,\"longitude_min\":16,\"long_dir\":\"E\",\"time_zone\":\"05.30E\"}");
        report.setUserId(new DatabaseHandler(context).addNewUser(report));
        context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putLong("userId", report.getUserId()).commit();
        return report;
    }
}
