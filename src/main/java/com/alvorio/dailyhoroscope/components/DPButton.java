package com.alvorio.dailyhoroscope.components;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import av.app.timetravel.lite.R;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date/Time button to pick up for Date or Time using {@link DatePickerDialog} and {@link TimePickerDialog}
 * Date format dd MMM yyyy
 * Time format hh:mm a
 * Can be set the Date/Time using {@link #setDate(int, int, int)} and {@link #setTime(int, int)}
 *
 */
public class DPButton extends AppCompatButton implements
        View.OnClickListener {

    private Calendar calendar;

    private FragmentManager fragmentManager;

    private boolean timeMode = false;


    public DPButton(Context context) {
        super(context);
        initialize();
    }

    public DPButton(Context context, AttributeSet set) {
        super(context, set);
        initialize();
    }

    public DPButton(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initialize();
    }

    /**
     * Initialization method
     * Sets the date/time initial and setup listener
     */
    private void initialize() {
        setOnClickListener(this);
        calendar = new GregorianCalendar();
        // Until setDate or setTime is called, the calendar holds the creation instant, so the
        // pickers open on today and now.
        Log.e("com.horoscope.init",calendar.getTime().toString());
    }

    /**
     * Sets Date and shows the date in a text
     * format dd MMM yyyy
     *
     * @param y year
     * @param m month
     * @param d date
     */
    public void setDate(int y, int m, int d) {
        // Month is zero-based as in Calendar, so 0 is January; hour, minute and second reset to
        // midnight, discarding any earlier time.
        calendar = new GregorianCalendar(y, m, d);
        Log.e("com.horoscope.date",calendar.getTime().toString());
        setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(calendar.getTime()));
        timeMode = false;
    }

    public void setType(int type){
        // Only 1 selects time mode; any other value selects date mode. setDate and setTime
        // overwrite this flag afterwards.
        timeMode = (type == 1);
    }

    /**
     * Sets time and shows the time in a text
     * format hh:mm a
     *
     * @param hour   hour
     * @param minute minutes
     */
    public void setTime(int hour, int minute) {
        // Rebuilt from the currently held date, so picking a time keeps the previously chosen day;
        // seconds are dropped and reset to zero.
        calendar = new GregorianCalendar(getYear(), getMonth(), getDate(), hour, minute);
        Log.e("com.horoscope.time",hour+":"+minute + "---"+calendar.getTime());
        setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.getTime()));
        timeMode = true;
    }

    /**
     * Returns the Calendar with selected Date and/or Time
     *
     * @return Calendar
     */
    public Calendar getCurrent() {
        // Returns the live instance, so changes made by the caller affect what the getters report.
        return calendar;
    }

    /**
     * Returns the hours
     *
     * @return hours
     */
    public int getHour() {
        // HOUR_OF_DAY gives 0-23, so 2 PM reads as 14 even though the text shows 02:00 PM.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the minutes
     *
     * @return minutes
     */
    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Returns the date
     *
     * @return date
     */
    public int getDate() {
        return calendar.get(Calendar.DATE);
    }

    /**
     * Returns the month
     *
     * @return month
     */
    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Returns the year
     *
     * @return year
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View view) {
        // Mode decides which picker opens; fragmentManager must be set beforehand or show cannot
        // attach the dialog.
        if (timeMode) {
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePickerDialog view1, int hour, int min, int sec) {
                    setTime(hour, min);
                }
            }, getHour(), getMinute(), false);
            timePickerDialog.setTitle(getResources().getString(R.string.time_of_birth));
            timePickerDialog.setAccentColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimaryLight));
            timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_1);
            timePickerDialog.setLocale(Locale.ENGLISH);
            timePickerDialog.show(fragmentManager, "tob");
        } else {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    setDate(year, monthOfYear, dayOfMonth);
                }
            }, getYear(), getMonth(), getDate());
            datePickerDialog.setTitle(getResources().getString(R.string.date_of_birth));
            datePickerDialog.setAccentColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimaryLight));
            datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
            // Latest selectable date is yesterday
            Calendar c = Calendar.getInstance();
            // Subtracting one day from now caps the selectable maximum, so today and future dates
            // cannot be picked.
            c.add(Calendar.DATE, -1);
            datePickerDialog.setMaxDate(c);
            datePickerDialog.setLocale(Locale.ENGLISH);
            datePickerDialog.show(fragmentManager, "dob");
        }
    }
}
