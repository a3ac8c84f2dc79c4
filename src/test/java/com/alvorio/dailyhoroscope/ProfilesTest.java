/*
 * Robolectric tests of the profile list opened from the main screen's user action, after two
 * profiles are added, Meena first and then Ravi. Tapping a row makes that profile current and
 * closes the list with RESULT_OK; a long press opens a profile's view; the options dialog of each
 * row leads to delete, edit or view. Each change is checked in the database through
 * DatabaseHandler, and the edit test also waits for the daily prediction request that a save
 * triggers.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.UserEdit;
import com.alvorio.dailyhoroscope.Activity.UserListAll;
import com.alvorio.dailyhoroscope.Activity.UserView;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import av.app.timetravel.lite.R;

/** The profile list from the main screen's user action, then edit and view. */
public class ProfilesTest extends AppTestBase {
    /**
     * Kept so a test can check that the main screen's title follows the profile made current in
     * the list.
     */
    private MainActivity main;
    private HoroscopeReport ravi, meena;

    /**
     * Meena is added first and shows as row 0, Ravi as row 1.
     */
    private UserListAll openList() {
        signIn("ravi@example.com");
        meena = addProfile("Meena", "Female");
        ravi = addProfile("Ravi", "Male");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_action).performClick();
        // The main screen starts the list for a result, so the intent is taken from the for-result
        // queue.
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UserListAll.class, list).setup().get();
    }

    private static RecyclerView.ViewHolder row(UserListAll list, int position) {
        return ((RecyclerView) list.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(position);
    }

    /** Opens the options dialog of a row (Meena's is the first) and taps one of its actions. */
    private static void chooseOption(UserListAll list, int position, int action) {
        row(list, position).itemView.findViewById(R.id.user_profile_options).performClick();
        // The latest dialog is the options dialog that the click just opened.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(action).performClick();
    }

    @Test
    public void tapMakesProfileCurrent() {
        UserListAll list = openList();
        TextView name = (TextView) row(list, 0).itemView.findViewById(R.id.username);
        assertEquals("Meena", name.getText().toString());
        row(list, 0).itemView.findViewById(R.id.holder_layout).performClick();
        // The tap saves the chosen profile as current; the main screen's title below shows it too.
        assertEquals(meena.getUserId(), AppUtils.loadUserDetails(list).getUserId());
        assertEquals("Meena", ((TextView) main.findViewById(R.id.user_title)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }

    @Test
    public void otherProfileIsDeletedButDefaultOpensItsView() {
        UserListAll list = openList();
        // Row 1 is Ravi; a long press opens his view screen.
        row(list, 1).itemView.findViewById(R.id.holder_layout).performLongClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(UserView.class.getName(), view.getComponent().getClassName());

        chooseOption(list, 0, R.id.delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the database and list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new DatabaseHandler(list).getProfilesCount());
        // Deleting row 0 leaves Ravi as the only entry of the static user list.
        assertEquals("Ravi", UserListAll.users.get(0).getName());
    }

    @Test
    public void profileFarDownTheScrolledListIsDeleted() {
        signIn("ravi@example.com");
        // Twelve guests plus Ravi make 13 profiles, more than fit on the screen.
        for (int n = 1; n <= 12; n++) {
            addProfile("Guest " + n, "Female");
        }
        addProfile("Ravi", "Male");
        UserListAll list = Robolectric.buildActivity(UserListAll.class).setup().get();
        RecyclerView cards = list.findViewById(R.id.cardList);
        cards.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        // With fewer than 12 bound children, some rows exist only in the adapter, and row 11 is
        // bound only because of the scroll.
        assertTrue(cards.getChildCount() < 12);

        // Deletes a row near the end of the scrolled list.
        chooseOption(list, 11, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, cards.getAdapter().getItemCount());
        // Ravi, at the last position 12, moves up to position 11 once the row above him is gone.
        assertEquals("Ravi", ((TextView) row(list, 11).itemView.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void editSavesChangesAndRefreshesDailyPredictions() {
        UserListAll list = openList();
        chooseOption(list, 0, R.id.edit);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        UserEdit edit = Robolectric.buildActivity(UserEdit.class, editIntent).setup().get();
        // Month 7 is zero-based August, so the date saved below is "14-08-1991".
        pickDate(edit, R.id.user_dob, 1991, 7, 14);
        // Saved as "09:30:00", with seconds added.
        pickTime(edit, R.id.user_time, 9, 30);

        ((EditText) edit.findViewById(R.id.user_name)).setText("");
        // An empty name is refused: the screen stays open and the stored name is still "Meena".
        edit.findViewById(R.id.save).performClick();
        assertFalse(edit.isFinishing());
        assertEquals("Meena", new DatabaseHandler(edit).getUserDetails(meena.getUserId()).getName());

        ((EditText) edit.findViewById(R.id.user_name)).setText("Meenakshi");
        edit.findViewById(R.id.save).performClick();
        HoroscopeReport saved = new DatabaseHandler(edit).getUserDetails(meena.getUserId());
        assertEquals("Meenakshi", saved.getName());
        assertEquals("14-08-1991", saved.getDate());
        assertEquals("09:30:00", saved.getTime());
        assertEquals("ENG", saved.getLanguage());
        // A save sends a daily prediction request, and the screen closes after it.
        waitFor(() -> !server.receivedOf("DAILY-HORO").isEmpty());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void viewShowsTheProfilesFields() {
        UserListAll list = openList();
        chooseOption(list, 0, R.id.view);
        UserView view = Robolectric.buildActivity(UserView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Meena", ((EditText) view.findViewById(R.id.user_name)).getText().toString());
        assertEquals("05-03-1990", ((TextView) view.findViewById(R.id.user_dob)).getText().toString());
        // The view shows the stored time in 12-hour form.
        assertEquals("7:30 AM", ((TextView) view.findViewById(R.id.user_time)).getText().toString());
        assertEquals("Kochi, Kerala, India", ((TextView) view.findViewById(R.id.user_place)).getText().toString());
        assertTrue(((RadioButton) view.findViewById(R.id.radio_female)).isChecked());
    }
}
