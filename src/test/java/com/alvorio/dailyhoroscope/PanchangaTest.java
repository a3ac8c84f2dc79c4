/*
 * Robolectric tests of the daily almanac screen, opened from main tile 2 after signing in and
 * adding a profile. The first test follows one screen through two server requests, today's and
 * then a picked date's, checking each request's "dob" and the weekday on the first card, and then
 * opens a card's detail. The second test feeds an answer that is not an array to the static parser
 * and expects the shown list to end up empty.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.Panchanga;
import com.alvorio.dailyhoroscope.Activity.PanchangaDetail;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import av.app.timetravel.lite.R;

/** The day's almanac for today, then for a picked date, and a card's help. */
public class PanchangaTest extends AppTestBase {

    /**
     * Returns null while that position has no bound view, so callers first wait for the list to
     * fill.
     */
    private static RecyclerView.ViewHolder card(Panchanga panchanga, int position) {
        return ((RecyclerView) panchanga.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(position);
    }

    private Panchanga openPanchanga() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        Panchanga panchanga = Robolectric.buildActivity(Panchanga.class, tapMainTile(2)).setup().get();
        // The 14 cards come from the server's answer, so card lookups before this holds would find
        // nothing.
        waitFor(() -> ((RecyclerView) panchanga.findViewById(R.id.cardList)).getAdapter().getItemCount() == 14);
        return panchanga;
    }

    @Test
    public void todaysCardsThenAPickedDateAndACardsHelp() {
        Panchanga panchanga = openPanchanga();
        // Same "dd-MM-yyyy" form that the request's "dob" carries, e.g. "15-01-2024".
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertTrue(server.receivedOf("ASTRO-DAY").get(0).params.get("input").contains("\"dob\":\"" + today + "\""));
        // "EEEE" with an English locale gives the full weekday name, such as "Monday", whatever
        // the device locale is.
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()),
                ((TextView) card(panchanga, 0).itemView.findViewById(R.id.value)).getText().toString());

        panchanga.findViewById(R.id.date_layout).performClick();
        // The picker is added as a fragment; without running pending transactions the lookup by
        // tag "Date" finds nothing.
        panchanga.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) panchanga.getFragmentManager().findFragmentByTag("Date");
        // Months are zero-based here: 0 is January, so this picks 15 Jan 2024, a Monday, sent as
        // "15-01-2024".
        picker.onDayOfMonthSelected(2024, 0, 15);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitFor(() -> server.receivedOf("ASTRO-DAY").size() == 2);
        // The card text changes only after the second answer arrives, so this waits instead of
        // asserting at once.
        waitFor(() -> "Monday".equals(((TextView) card(panchanga, 0).itemView.findViewById(R.id.value)).getText().toString()));
        assertTrue(server.receivedOf("ASTRO-DAY").get(1).params.get("input").contains("\"dob\":\"15-01-2024\""));

        card(panchanga, 1).itemView.performClick();
        Intent detail = shadowOf(panchanga).getNextStartedActivity();
        assertEquals(PanchangaDetail.class.getName(), detail.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of passing.
        assertEquals(1, detail.getIntExtra("position", -1));
        Robolectric.buildActivity(PanchangaDetail.class, detail).setup();
    }

    @Test
    public void answerThatIsNotAnArrayLeavesTheListEmpty() {
        Panchanga panchanga = openPanchanga();
        Panchanga.parseResults("{\"error\":1}");
        RecyclerView list = panchanga.findViewById(R.id.cardList);
        assertEquals(0, list.getAdapter().getItemCount());
        // The adapter count drops at once, but the views leave the list only on a later layout
        // pass.
        waitFor(() -> list.getChildCount() == 0);
    }
}
