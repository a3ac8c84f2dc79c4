/*
 * Drives the GoogleLogin screen under Robolectric. A tap on the sign-in button starts the account
 * picker for a result, and the test feeds the picker's result back into the login activity by
 * hand. A successful pick must end with a REG-USER request, the returned user id saved, Firebase
 * signed in and MainActivity started. Being offline or cancelling the picker must stop before any
 * registration is sent. Each test uses the context and the request-recording server from
 * AppTestBase.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvorio.dailyhoroscope.Activity.GoogleLogin;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.server.AppServer;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import av.app.timetravel.lite.R;

/** Sign in with Google through the stand-ins and REG-USER to a saved server user id. */
public class GoogleLoginTest extends AppTestBase {

    /**
     * Runs the activity through create, start and resume, so its sign-in button is laid out and
     * responds to clicks.
     */
    private GoogleLogin openLogin() {
        return Robolectric.buildActivity(GoogleLogin.class).setup().get();
    }

    @Test
    public void pickedAccountIsRegisteredAndMainScreenOpens() {
        // Adds the account to the device before the activity starts, so the picker has exactly one
        // row to offer.
        addGoogleAccount("ravi@example.com");
        GoogleLogin login = openLogin();
        login.findViewById(R.id.sign_in_button).performClick();
        // The sign-in tap must start an activity for result. The recorded intent is used twice
        // below: to build the picker, and to route its result back to the login screen.
        ShadowActivity.IntentForResult picking = shadowOf(login).getNextStartedActivityForResult();

        SignInActivity picker = Robolectric.buildActivity(SignInActivity.class, picking.intent).setup().get();
        // The picker's content view holds the account list as its first child. Clicking row 0
        // picks the only account added above.
        ListView accounts = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        // Robolectric does not pass results between these activities on its own, so the picker's
        // result code and data are delivered to the login screen here.
        shadowOf(login).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Registration completes asynchronously. An empty saved id means the server reply has not
        // been stored yet.
        waitFor(() -> !AppUtils.getServerUserId(context).isEmpty());
        AppServer.Received registration = server.receivedOf("REG-USER").get(0);
        assertEquals("ravi@example.com", registration.params.get("email"));
        assertFalse(registration.params.get("registration_token").isEmpty());
        // The saved id must be the one the server issued for this email.
        assertEquals(server.userIds.get("ravi@example.com"), AppUtils.getServerUserId(context));
        assertEquals("ravi@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // After registering, the login screen hands over to MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void offlineTapShowsSnackbarInsteadOfPicker() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app's connectivity check reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GoogleLogin login = openLogin();
        login.findViewById(R.id.sign_in_button).performClick();
        // While offline, the tap starts no picker and instead shows or queues the shared snackbar
        // held in AppUtils.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertTrue(AppUtils.snackbar.isShownOrQueued());
    }

    @Test
    public void cancelledPickerAsksToSelectAccount() {
        GoogleLogin login = openLogin();
        login.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled result with no data must produce the select-account toast and send nothing
        // to the server.
        shadowOf(login).receiveResult(picking.intent, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.select_account), ShadowToast.getTextOfLatestToast());
        assertTrue(server.receivedOf("REG-USER").isEmpty());
    }
}
