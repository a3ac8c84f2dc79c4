/*
 * Runs as the app's home screen after two gates in onCreate. A missing server user id redirects to
 * GoogleLogin, and zero stored profiles redirects to UserAddNew; each gate finishes this screen.
 * Past both gates, it builds two parallel lists (tile data and the Intent each tile opens), adds
 * the drawer entries and starts network watching. The grid adapter is attached only after layout.
 * onResume refreshes the products tile's text and shows a pending rating prompt. That prompt is
 * requested either through the static setter or when a tile screen returns SHOW_RATING to
 * onActivityResult.
 */
package com.alvorio.dailyhoroscope;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.AddOnProducts;
import com.alvorio.dailyhoroscope.Activity.BaseUserActivity;
import com.alvorio.dailyhoroscope.Activity.DailyHoroscopeTab;
import com.alvorio.dailyhoroscope.Activity.GetSupportActivity;
import com.alvorio.dailyhoroscope.Activity.GoogleLogin;
import com.alvorio.dailyhoroscope.Activity.Horoscope;
import com.alvorio.dailyhoroscope.Activity.LanguageList;
import com.alvorio.dailyhoroscope.Activity.MatchMaking;
import com.alvorio.dailyhoroscope.Activity.MatchMakingProfile;
import com.alvorio.dailyhoroscope.Activity.Panchanga;
import com.alvorio.dailyhoroscope.Activity.SettingsActivity;
import com.alvorio.dailyhoroscope.Activity.UserAddNew;
import com.alvorio.dailyhoroscope.adapter.SignGridAdapter;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.model.ListItem;
import com.alvorio.dailyhoroscope.utilities.ConnectivityCallback;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.alvorio.dailyhoroscope.utilities.NetworkCheckerService;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: sends a user without a server id to GoogleLogin and a user without a profile to
 * UserAddNew; otherwise shows the tile grid and a drawer whose header names the signed-in email
 * and the current profile.
 */
public class MainActivity extends BaseUserActivity {

    /**
     * Static, so code outside this activity can reach the drawer header of the latest instance;
     * they are assigned in onCreate before the profile check, so they exist even on a start that
     * redirects to UserAddNew.
     */
    public static TextView headerTitle, userTitle;
    public static ImageView headerImage;
    /**
     * Pixel height of the grid, written in the post() callback just before the adapter is
     * attached; it stays 0 until the first layout of the grid.
     */
    public static int gridHeight;
    /**
     * Static so a request survives across instances; onResume reads and clears it, so each request
     * shows the prompt at most once.
     */
    private static boolean ratingRequested;

    /**
     * Request code for every tile launch; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int TILE_REQUEST = 2002;
    /**
     * Index of the add-on products tile in tiles: it is the fifth addTile call in onCreate, so
     * index 4. Reordering the calls must keep this in step.
     */
    private static final int PRODUCTS_TILE = 4;
    /**
     * tiles and tileTargets stay index-aligned: grid position n shows tiles[n] and starts
     * tileTargets[n].
     */
    private final List<ListItem> tiles = new ArrayList<>();
    private final List<Intent> tileTargets = new ArrayList<>();

    public static void setRatingRequested(boolean requested) {
        ratingRequested = requested;
    }

    /**
     * Appends to both lists together to keep them aligned, and returns the stored Intent so a
     * caller can add extras that the tile will carry when tapped.
     */
    private Intent addTile(int label, int detail, int icon, Class<?> screen) {
        ListItem tile = new ListItem();
        tile.setLabel(getString(label));
        tile.setDetail(getString(detail));
        tile.setIcon(icon);
        tiles.add(tile);
        Intent target = new Intent(this, screen);
        tileTargets.add(target);
        return target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish() skips setContentView and everything below, so the tile
        // lists stay empty on this path.
        if (AppUtils.getServerUserId(this).isEmpty()) {
            startActivity(new Intent(this, GoogleLogin.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigation = findViewById(R.id.nav_view);
        View header = navigation.getHeaderView(0);
        headerTitle = header.findViewById(R.id.header_title);
        userTitle = header.findViewById(R.id.user_title);
        headerImage = header.findViewById(R.id.header_image);
        // The header views are set first: AppUtils.saveUserDetails fills them when a profile is
        // saved on a later screen.
        DatabaseHandler db = new DatabaseHandler(this);
        // Only the count is needed, so the handler is closed at once.
        long profiles = db.getProfilesCount();
        db.close();
        if (profiles == 0) {
            startActivity(new Intent(this, UserAddNew.class).putExtra("from", "start"));
            finish();
            return;
        }
        // Reads the stored user details and saves them back, which by the comment above fills the
        // header views just assigned.
        AppUtils.saveUserDetails(this, AppUtils.loadUserDetails(this));

        // Call order fixes grid positions: daily predictions 0, horoscope 1, panchanga 2, matching
        // 3, products 4, transit 5.
        addTile(R.string.daily_predictions, R.string.daily_predictions_detail, R.drawable.tile_daily, DailyHoroscopeTab.class);
        addTile(R.string.vedic_horoscope, R.string.vedic_horoscope_detail, R.drawable.tile_horoscope, Horoscope.class);
        addTile(R.string.panchanga, R.string.panchanga_detail, R.drawable.tile_panchanga, Panchanga.class);
        addTile(R.string.horoscope_matching, R.string.horoscope_matching_detail, R.drawable.tile_match, MatchMakingProfile.class);
        addTile(R.string.addon_activity_title, R.string.addon_detail, R.drawable.tile_products, AddOnProducts.class);
        // Opens the same screen as the products tile; the extra is set on the Intent already kept
        // in tileTargets, so a tap on position 5 sends PRODUCT_CATEGORY=TRANSIT.
        addTile(R.string.premium_transit_predictions, R.string.transit_detail, R.drawable.tile_transit, AddOnProducts.class)
                .putExtra("PRODUCT_CATEGORY", "TRANSIT");
        // A drawer entry with an intent starts it when tapped.
        navigation.getMenu().add(R.string.match_by_details).setIntent(new Intent(this, MatchMaking.class));
        navigation.getMenu().add(R.string.app_language)
                .setIntent(new Intent(this, LanguageList.class).putExtra("sku", "app_language_selection"));
        navigation.getMenu().add(R.string.get_support).setIntent(new Intent(this, GetSupportActivity.class));
        navigation.getMenu().add(R.string.give_feedback)
                .setIntent(new Intent(this, GetSupportActivity.class).putExtra("FEEDBACK_MODE", true));
        navigation.getMenu().add(R.string.action_settings).setIntent(new Intent(this, SettingsActivity.class));
        // Both clear the offline snackbar once the network is back.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // mustSchedule throws if the dispatcher cannot schedule the job, rather than returning a
        // failure code.
        dispatcher.mustSchedule(dispatcher.newJobBuilder().setService(NetworkCheckerService.class).setTag("network-checker").build());
        // ConnectivityCallback runs only on API 21 and above; older devices rely on the scheduled
        // job alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new ConnectivityCallback().checkConnectivity(this);
        }
        final GridView grid = findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes tileTargets directly; starting for a result lets the
                // tile screen ask for the rating prompt.
                startActivityForResult(tileTargets.get(position), TILE_REQUEST);
            }
        });
        // The runnable runs after the grid's layout pass, so getHeight has a real value before the
        // adapter is attached. Until then the grid has no adapter.
        grid.post(new Runnable() {
            @Override
            public void run() {
                gridHeight = grid.getHeight();
                grid.setAdapter(new SignGridAdapter(MainActivity.this, tiles));
            }
        });
    }

    /**
     * The products tile tells how many pushes came since the products screen was last opened; a
     * requested rating prompt shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list has six entries only when onCreate got past both gates; otherwise index 4 would
        // be out of range.
        if (tiles.size() > PRODUCTS_TILE) {
            int unread = getSharedPreferences("AppSettings", MODE_PRIVATE).getInt("notification_count", 0);
            // With notification_count 3, the detail becomes addon_unread formatted with 3. With 0
            // or an absent key, it is the plain addon_detail text.
            tiles.get(PRODUCTS_TILE).setDetail(unread > 0 ? getString(R.string.addon_unread, unread) : getString(R.string.addon_detail));
            GridView grid = findViewById(R.id.grid);
            // The first onResume usually runs before the post() callback, so the adapter can still
            // be null here.
            if (grid.getAdapter() != null) {
                ((SignGridAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        }
        if (ratingRequested) {
            // Cleared before the dialog is shown, so a later resume does not prompt again for the
            // same request.
            ratingRequested = false;
            askForRating();
        }
    }

    /** Asks once for a rating; rating opens the app's page in the store. */
    private void askForRating() {
        new AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market: URI names this app's own package. When no app can open
                            // it, the exception is only logged and no dialog or fallback follows.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the tile screen finishes without setting a result Intent; only an
        // explicit SHOW_RATING=true flags the prompt.
        if (requestCode == TILE_REQUEST && data != null && data.getBooleanExtra("SHOW_RATING", false)) {
            setRatingRequested(true);
        }
    }
}
