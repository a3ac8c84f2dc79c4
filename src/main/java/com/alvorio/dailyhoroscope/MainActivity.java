package com.alvorio.dailyhoroscope;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.BaseUserActivity;
import com.alvorio.dailyhoroscope.Activity.GoogleLogin;
import com.alvorio.dailyhoroscope.Activity.UserAddNew;
import com.alvorio.dailyhoroscope.adapter.SignGridAdapter;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.model.ListItem;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: sends a user without a server id to GoogleLogin and a user without a profile to
 * UserAddNew; otherwise shows the tile grid and a drawer whose header names the signed-in email
 * and the current profile.
 */
public class MainActivity extends BaseUserActivity {

    public static TextView headerTitle, userTitle;
    public static ImageView headerImage;
    public static int gridHeight;
    private static boolean ratingRequested;

    private final List<ListItem> tiles = new ArrayList<>();

    public static void setRatingRequested(boolean requested) {
        ratingRequested = requested;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.getServerUserId(this).isEmpty()) {
            startActivity(new Intent(this, GoogleLogin.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        headerTitle = (TextView) header.findViewById(R.id.header_title);
        userTitle = (TextView) header.findViewById(R.id.user_title);
        headerImage = (ImageView) header.findViewById(R.id.header_image);
        // The header views are set first: AppUtils.saveUserDetails fills them when a profile is
        // saved on a later screen.
        DatabaseHandler db = new DatabaseHandler(this);
        long profiles = db.getProfilesCount();
        db.close();
        if (profiles == 0) {
            startActivity(new Intent(this, UserAddNew.class).putExtra("from", "start"));
            finish();
            return;
        }
        AppUtils.saveUserDetails(this, AppUtils.loadUserDetails(this));

        final GridView grid = (GridView) findViewById(R.id.grid);
        grid.post(new Runnable() {
            @Override
            public void run() {
                gridHeight = grid.getHeight();
                grid.setAdapter(new SignGridAdapter(MainActivity.this, tiles));
            }
        });
    }
}
