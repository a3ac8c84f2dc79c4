/*
 * Shows a grid of eight horoscope sections, opens HoroscopeSubView with the tapped index, and
 * keeps the stored profile's horoscope current. Each onResume reloads the profile and calls
 * refreshHoroscope. That method either saves again a cached horoscope made in the app language or,
 * when online, posts the birth details to the verify URL. HoroListener stores the reply through
 * saveHoroscope, which also stamps the profile with the app language, and then plays a short
 * scroll over the grid. horoscopeResult and the dialog's dismiss listener together close the
 * screen if the dialog goes away before any reply arrives.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.adapter.HoroGridAdapter;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.model.ListItem;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Menu of horoscope sections; it also builds and stores the user's full horoscope from the server
 * when none is cached for the app language.
 */
public class Horoscope extends BaseUserActivity
{
    List<ListItem> items;

    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.horoscope);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getResources().getString(R.string.vedic_horoscope));
        }
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        // progress dialog
        progressDialog = new ProgressDialog(this);
        // Back cancels the dialog, but outside touches do not. Any dismissal, whether by back, by
        // HoroListener or on error, runs the listener below.
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // horoscopeResult stays the text "null" until HoroListener.onResponse stores a
                // reply, which it does before dismissing. A cancel while loading finishes the
                // screen, and so does an error, because onError dismisses without storing
                // anything; a dismiss after a reply does not.
                if (horoscopeResult.equals("null"))
                    finish();
            }
        });

        user = AppUtils.loadUserDetails(this);

        gridView = findViewById(R.id.gridview);
        items = new ArrayList<>();
        populateItems();

        gridView.setAdapter(new HoroGridAdapter(this, items));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
            {
                // A stored horoscope means one is cached, so sections open offline too.
                if (AppUtils.isNetworkConnected(Horoscope.this) || (user != null && user.getHoroscope() != null))
                {
                    openSubView(position);

                }
                else
                {
                    BaseUserActivity.showOfflineSnackbar();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloaded on every resume so the title and refreshHoroscope use the stored record, which
        // may have changed since onCreate, for instance through saveHoroscope.
        user = AppUtils.loadUserDetails(this);
        final TextView title = findViewById(R.id.user_title);
        title.setText(user.getName());

        refreshHoroscope();
    }

    /**
     * Example: a horoscope cached with language en while AppConfig.appLanguage is en is saved
     * again without any request. If the app language is now hi, or the stored language is null, a
     * fetch starts when online. Offline, a mismatched or missing horoscope is left as it is and no
     * dialog appears.
     */
    private void refreshHoroscope()
    {
        // An empty or missing horoscope means none has been generated yet; fetch only when
        // online.
        if (user.getHoroscope() == null || user.getHoroscope().equals(""))
        {
            if (AppUtils.isNetworkConnected(this))
            {
                fetchHoroscope();
            }
        }
        else
        {
            // A cached horoscope counts as current only if it was generated in the app language;
            // any other language forces a new fetch.
            if (user.getLanguage() != null && user.getLanguage().equals(AppConfig.appLanguage))
            {
                saveHoroscope(user.getHoroscope());
            }
            else if (AppUtils.isNetworkConnected(this))
            {
                fetchHoroscope();
            }
        }
    }

    /**
     * Storing the result also sets the profile's language to the app language, which is what
     * lets refreshHoroscope reuse it next time.
     */
    private void saveHoroscope(String result)
    {
        user.setHoroscope(result);
        user.setLanguage(AppConfig.appLanguage);

        DatabaseHandler db = new DatabaseHandler(this);

        // A return of 0 from updateUserDetails is treated as failure and reported with a toast.
        // The profile object in memory keeps the new horoscope and language either way.
        long ret = db.updateUserDetails(user);

        if(ret==0)
        {
            Toast.makeText(getApplicationContext(), "Horoscope generation failed!", Toast.LENGTH_LONG).show();
        }

        db.close();
    }

    void populateItems()
    {
        // Cleared first so repeated calls do not duplicate tiles. The order here is the grid
        // order, and the grid position is the only value sent to HoroscopeSubView, so moving an
        // entry changes the index its tile sends.
        items.clear();

        ListItem item = new ListItem();
        item.setLabel(getString(R.string.birth_details_capital));
        item.setDetail("sdf rfes ser sfdsf esrfes erfesdf");
        item.setIcon(R.drawable.dateofbirth);
        items.add(item);

        item = new ListItem();
        item.setLabel(getString(R.string.fav_preriods_capital));
        item.setDetail("sdf rfes ser sfdsf esrfes erfesdf");
        item.setIcon(R.drawable.favourable);
        items.add(item);

        item = new ListItem();
        item.setLabel(getString(R.string.bhava_predictions_capital));
        item.setDetail("sdf rfes ser sfdsf esrfes erfesdf");
        item.setIcon(R.drawable.bhava_predi);
        items.add(item);

        item = new ListItem();
        item.setLabel(getString(R.string.dasa_predictions_capital));
        item.setDetail("sdf rfes ser sfdsf esrfes erfesdf");
        item.setIcon(R.drawable.dasa_predi);
        items.add(item);

        item = new ListItem();
        item.setLabel(getString(R.string.kuja_dosha_capital));
        item.setDetail("sdf rfes ser sfdsf esrfes erfesdf");
        item.setIcon(R.drawable.kuja);
        items.add(item);

        item = new ListItem();
        item.setLabel(getString(R.string.remedies_capital));
        item.setDetail("sdf rfes ser sfdsf esrfes erfesdf");
        item.setIcon(R.drawable.remedies);
        items.add(item);

        item = new ListItem();
        item.setLabel(getString(R.string.yogas_capital));
        item.setDetail("sdf rfes ser sfdsf esrfes erfesdf");
        item.setIcon(R.drawable.yogas);
        items.add(item);

        item = new ListItem();
        item.setLabel(getString(R.string.transit_capital));
        item.setDetail("sdf rfes ser sfdsf esrfes erfesdf");
        item.setIcon(R.drawable.transit);
        items.add(item);
    }


    /**
     * Passes the tapped position as SUB-ITEM: 0 for birth details, in the order built by
     * populateItems, through 7 for transit.
     */
    void openSubView(int position)
    {
        final Intent intent = new Intent(this, HoroscopeSubView.class);
        intent.putExtra("SUB-ITEM", position);
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        finish();
    }

    HoroscopeReport user;
    ProgressDialog progressDialog;
    /**
     * Holds the text "null" as a marker that the dismiss listener checks, and the latest server
     * reply after one arrives.
     */
    String horoscopeResult = "null";
    private static String cachedUserId = null;

    /**
     * Shows the shared dialog only if it is not already up, then posts the profile's birth details
     * with the FULL-HORO label to the verify URL. The dialog stays up until a new HoroListener
     * handles the reply or the error.
     */
    void fetchHoroscope()
    {
        if (progressDialog != null && !progressDialog.isShowing())
        {
            progressDialog.show();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("input", user.getBirthDetails());
        params.put("rt", AppUtils.md5Hash("FULL-HORO"));

        String verifyUrl = AppConstants.verifyUrl;
        HoroListener listener = new HoroListener();
        ProfileRequester requester = new ProfileRequester(listener);
        requester.sendProfileRequest(this, verifyUrl, params);
    }

    /**
     * As an inner class, it writes horoscopeResult and uses the activity's dialog, grid and
     * saveHoroscope directly.
     */
    class HoroListener implements ResponseListener
    {
        @Override
        public void onResponse(String response)
        {
            // Stored before the dismiss below, so the dismiss listener sees a reply and keeps the
            // screen open.
            horoscopeResult = response;
            if (progressDialog != null && progressDialog.isShowing())
            {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached. Catching it lets the save still happen.
                try
                {
                    progressDialog.dismiss();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
            saveHoroscope(response);

            // The two delayed posts scroll down and back. The first starts at 300 ms and runs for
            // 1500 ms toward position 8, one past the eighth tile, with a large top offset. The
            // second runs at 1850 ms, 50 ms after the first ends, and scrolls back to position 1.
            gridView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    gridView.smoothScrollToPositionFromTop(8, 100000, 1500);
                }
            }, 300);

            gridView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    gridView.smoothScrollToPosition(1);
                }
            }, 1850);
        }

        @Override
        public void onError(VolleyError error)
        {
            // No retry happens here. Closing the dialog fires the dismiss listener, which finishes
            // the screen unless an earlier reply was already stored in horoscopeResult.
            if (progressDialog != null && progressDialog.isShowing())
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
