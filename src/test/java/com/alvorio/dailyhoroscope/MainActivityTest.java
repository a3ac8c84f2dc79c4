/*
 * Checks how MainActivity routes on launch, based on the saved sign-in state and profiles. With no
 * server user id it opens GoogleLogin, and a signed-in user with no profile goes to UserAddNew.
 * With both in place, it fills the drawer header and the main grid.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.GoogleLogin;
import com.alvorio.dailyhoroscope.Activity.UserAddNew;

import org.junit.Test;
import org.robolectric.Robolectric;

import av.app.timetravel.lite.R;

/** The launcher's routing and the main screen's drawer header. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void withoutServerUserIdOpensGoogleLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GoogleLogin.class.getName(), next.getComponent().getClassName());
        // After handing off to the login screen, the main screen finishes itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutProfileOpensUserAddNewFromStart() {
        signIn("asha@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserAddNew.class.getName(), next.getComponent().getClassName());
        // On this route UserAddNew receives the from extra set to start.
        assertEquals("start", next.getStringExtra("from"));
    }

    @Test
    public void mainScreenShowsSignedInEmailAndProfile() {
        signIn("asha@example.com");
        addProfile("Asha", "Female");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("asha@example.com", ((TextView) main.findViewById(R.id.header_title)).getText().toString());
        assertEquals("Asha", ((TextView) main.findViewById(R.id.user_title)).getText().toString());
        // A female profile shows the girl_ac drawable in the header image.
        assertEquals(R.drawable.girl_ac, shadowOf(((android.widget.ImageView) main.findViewById(R.id.header_image)).getDrawable()).getCreatedFromResId());
        // Tasks queued on the main looper are run before the grid's six tiles are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(6, ((android.widget.GridView) main.findViewById(R.id.grid)).getAdapter().getCount());
    }
}
