/*
 * Adds a shared user button to every screen that extends it. Each time a screen resumes, the
 * button with id user_action and its icon are looked up again, the icon is set from the stored
 * gender, and an indefinite snackbar is built and anchored to the button. Tapping the button opens
 * UserListAll for result with request code 1005 when the network is up; otherwise it shows that
 * snackbar. The button and snackbar live in static fields, so the static showOfflineSnackbar and
 * dismissSnackbar act on the most recently resumed screen. attachBaseContext applies the
 * configured app language before any resources load.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.LocaleHelper;

public class BaseUserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so the static snackbar helpers can reach it. Each onResume overwrites it, with null
     * when the current layout has no user_action view.
     */
    private static View userActionView;
    static Snackbar snackbar;
    String snackbarText, okText;
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
    @Override
    protected void onResume() {
        super.onResume();
        View action = findViewById(R.id.user_action);
        this.userActionView = action;
        ImageView userImage = findViewById(R.id.user_icon);
        snackbarText = getResources().getString(R.string.snackbar_text);
        okText = getResources().getString(R.string.ok);
        if(action != null) action.setOnClickListener(this);
        if(userImage != null) {
            // The icon picks the boy image only for a gender of exactly "Male"; anything else
            // shows the girl image.
            userImage.setImageResource(AppUtils.loadUserDetails(this).getGender().equals("Male") ?  R.drawable.boy_ac : R.drawable.girl_ac);
        }
        if(this.userActionView != null){
            // Rebuilt on every resume so it always targets the current button. It stays up until
            // dismissed, and its OK action adds nothing beyond the dismissal the action click
            // brings.
            snackbar = Snackbar.make(userActionView, snackbarText, Snackbar.LENGTH_INDEFINITE).setAction(okText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {

                }

                @Override
                public void onShown(Snackbar snackbar) {

                }
            });
        }

    }

    /**
     * Only the user_action id is handled, and clicks from any other view fall through. Request
     * code 1005 is what UserListAll's flow checks for.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.user_action:
                if(AppUtils.isNetworkConnected(this)){
                    startActivityForResult(new Intent(this, UserListAll.class), 1005);
                } else {
                    showOfflineSnackbar();
                }
                break;
        }
    }

   /**
    * Connectivity is checked again here, so nothing is shown once the network is back. snackbar is
    * set in onResume whenever userActionView is, and both are cleared together in onDestroy.
    */
   public static void showOfflineSnackbar() {
        if(userActionView != null){
            if(!AppUtils.isNetworkConnected(userActionView.getContext())) {
                snackbar.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The shared view and its snackbar go with the screen they belong to.
        if (userActionView != null && userActionView.getRootView() == getWindow().getDecorView()) {
            userActionView = null;
            snackbar = null;
        }
        super.onDestroy();
    }

    public static void dismissSnackbar() {
        if(userActionView != null){
                if(snackbar != null) snackbar.dismiss();
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before it is attached, so every resource lookup in the
        // screen uses AppConfig.appLanguage.
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.appLanguage));
    }
}
