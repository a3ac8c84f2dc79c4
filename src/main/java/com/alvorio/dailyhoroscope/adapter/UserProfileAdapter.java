/*
 * Lists saved user profiles and lets the UserListAll screen pick one, make one the default, or
 * view, edit or delete it. Rows are bound from the items list, but every click path indexes
 * UserListAll.users with the tapped layout position, so both lists must hold the same profiles in
 * the same order. Listeners first store that position in the static selectedPosition, and the
 * static helpers then read it together with the static context. When UserListAll.getContextType()
 * returns 1005, any tap returns the tapped user to the caller instead.
 */
package com.alvorio.dailyhoroscope.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.UserEdit;
import com.alvorio.dailyhoroscope.Activity.UserListAll;
import com.alvorio.dailyhoroscope.Activity.UserView;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class UserProfileAdapter extends RecyclerView.Adapter<UserProfileAdapter.UserProfileHolder> {
    List<HoroscopeReport> items;
    /**
     * Set by every tap and read by all the static helpers below; it keeps the last tapped row
     * until the next tap.
     */
    public static int selectedPosition=0;
    /**
     * Static and replaced by each new adapter, and dropped by UserListAll when its screen is
     * destroyed; the helpers below cast it to AppCompatActivity, so it must be that activity.
     */
    public static Context context;
    public UserProfileAdapter(Context context, List<HoroscopeReport> items) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * The saved user details are loaded again for each bound row and compared by user id. So after
     * setDefaultProfile saves a new profile and the list is refreshed, the marker moves to that
     * row.
     */
    @Override
    public void onBindViewHolder(UserProfileHolder holder, int position) {
        HoroscopeReport item = items.get(position);
        HoroscopeReport userDetails = AppUtils.loadUserDetails(context);
        String name=item.getName();
        // A profile is the default when its id equals the saved user's id.
        if( userDetails.getUserId()==item.getUserId()){
            // Any gender other than "Male", including a different case, shows the girl image.
            holder.defImage.setImageResource(userDetails.getGender().equals("Male") ? R.drawable.boy_ac : R.drawable.girl_ac);
            holder.defMarker.setVisibility(View.VISIBLE);
            // Only the default row hides its options; the other rows show them again when a
            // recycled row is bound.
            holder.profileOptions.setVisibility(View.INVISIBLE);
        }
        else {
            // Other rows use the plain boy and girl images and the row's own gender. The default
            // row above instead reads the gender from the saved details and uses the _ac images.
            holder.defImage.setImageResource(item.getGender().equals("Male") ? R.drawable.boy : R.drawable.girl);
            holder.defMarker.setVisibility(View.INVISIBLE);
            holder.profileOptions.setVisibility(View.VISIBLE);

        }
        holder.name.setText(name);
    }

    @Override
    public UserProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_recy_holder, parent, false);
        return new UserProfileHolder(v);
    }
    public static class UserProfileHolder extends RecyclerView.ViewHolder
    {
        protected TextView name;
        private final ImageView defImage;
        private final ImageView defMarker;
        RelativeLayout profileOptions,holderLayout;

        public UserProfileHolder(View itemView)
        {
            super(itemView);
            this.name=itemView.findViewById(R.id.username);
            this.defImage=itemView.findViewById(R.id.def_image);
            defMarker = itemView.findViewById(R.id.def_marker);
            profileOptions=itemView.findViewById(R.id.user_profile_options);
            holderLayout=itemView.findViewById(R.id.holder_layout);
            // A tap either makes the row the default and closes the screen through
            // setDefaultProfile, or, in 1005 mode, returns the row to the caller. Either way, an
            // analytics event tagged normal_click is logged afterwards.
            holderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's position as laid out on screen, which is
                    // the index the user saw when tapping.
                    selectedPosition = getLayoutPosition();
                    if(UserListAll.getContextType() == 1005) {
                        finishWithUser();
                    }else {
                        setDefaultProfile(selectedPosition);
                    }
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(v.getContext());
                    Bundle bundle = new Bundle();
                    bundle.putString("click_type", "normal_click");
                    firebaseAnalytics.logEvent("profile_list_item_click", bundle);
                }
            });
            // A long press opens UserView for the default profile and the action dialog for any
            // other profile. It returns true so the press is consumed and the plain click listener
            // does not also fire.
            holderLayout.setOnLongClickListener(new RelativeLayout.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectedPosition = getLayoutPosition();
                    if(UserListAll.getContextType() == 1005) {
                        finishWithUser();
                    }else {
                        long userId = UserListAll.users.get(selectedPosition).getUserId();
                        if (AppUtils.loadUserDetails(context).getUserId() == userId) {
                            Intent intent = new Intent(v.getContext(), UserView.class);
                            // The id is sent in its decimal String form rather than as a long
                            // extra.
                            intent.putExtra("userId", userId + "");
                            v.getContext().startActivity(intent);
                        } else {
                            showActionDialog();
                        }
                    }
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(v.getContext());
                    Bundle bundle = new Bundle();
                    bundle.putString("click_type", "long_click");
                    firebaseAnalytics.logEvent("profile_list_item_click", bundle);
                    return true;
                }
            });
            // The options button acts like a long press but logs no analytics event; binding makes
            // it invisible on the default row.
            profileOptions.setOnClickListener(new RelativeLayout.OnClickListener(){
                @Override
                public void onClick(View v) {
                    selectedPosition = getLayoutPosition();
                    if(UserListAll.getContextType() == 1005) {
                        finishWithUser();
                    }else {
                        long userId = UserListAll.users.get(selectedPosition).getUserId();
                        if (AppUtils.loadUserDetails(context).getUserId() == userId) {
                            Intent intent = new Intent(itemView.getContext(), UserView.class);
                            intent.putExtra("userId", userId + "");
                            itemView.getContext().startActivity(intent);
                        } else {
                            showActionDialog();
                        }
                    }
                }
            });
        }
    }
    /**
     * Saves the chosen profile as the user details, shows a toast, and refreshes the shared list
     * adapter so the marker moves. It then turns off the active notification and finishes the
     * hosting activity with RESULT_OK. The parameter shadows the static field, and the name lookup
     * below reads the field; both hold the same value because every caller passes the field.
     */
    private static void setDefaultProfile(int selectedPosition){
        AppUtils.saveUserDetails(context, UserListAll.users.get(selectedPosition));
        String name = UserListAll.users.get(UserProfileAdapter.selectedPosition).getName();
        Toast.makeText(context, context.getResources().getString(R.string.set_default_profile_toast_txt, name), Toast.LENGTH_SHORT).show();
        UserListAll.userAdapter.notifyDataSetChanged();
        HoroscopeReport.disableActiveNotification(context);
        ((AppCompatActivity)context).setResult(Activity.RESULT_OK);
        ((AppCompatActivity)context).finish();
    }
    /**
     * Returns RESULT_OK to the caller with an empty intent; the chosen user is passed through
     * HoroscopeReport.setPickedUserId, not the intent.
     */
    static void finishWithUser(){
        long userId = UserListAll.users.get(selectedPosition).getUserId();
        AppUtils.loadUserDetails(context);
        HoroscopeReport.setPickedUserId(userId);
        Intent intent = new Intent();
        ((AppCompatActivity)context).setResult(Activity.RESULT_OK, intent);
        ((AppCompatActivity)context).finish();
    }
    /**
     * Builds a dialog with a custom theme whose onCreate wires five buttons: close, edit, set
     * default, delete and view. Each handler dismisses the dialog first and reads selectedPosition
     * only when pressed. All of them therefore act on the row that opened the dialog, as long as
     * no other row is tapped in between.
     */
    static void showActionDialog(){
        final Dialog dialog=new Dialog(context, R.style.CustomDialogTheme){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.dialog_list);
                setCancelable(true);

                ((TextView)findViewById(R.id.title)).setText(context.getResources().getString(R.string.profile_choose_action, UserListAll.users.get(selectedPosition).getName()));
                findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        long userId = UserListAll.users.get(selectedPosition).getUserId();
                        // Edit and view both pass the id as a String extra under "userId", the
                        // same key the row listeners use.
                        Intent intent = new Intent(v.getContext(), UserEdit.class);
                        intent.putExtra("userId", userId+"");
                        v.getContext().startActivity(intent);
                    }
                });
                findViewById(R.id.default_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        setDefaultProfile(selectedPosition);
                    }
                });
                findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The default profile gets a warning instead of the delete confirmation.
                        // If the window manager throws BadTokenException because the dialog's
                        // window token is no longer valid, it is caught and its stack trace
                        // printed.
                        if (AppUtils.loadUserDetails(context).getUserId() == UserListAll.users.get(selectedPosition).getUserId()) {
                            try {
                                showDefaultWarning();
                            } catch (WindowManager.BadTokenException e1) {
                                e1.printStackTrace();
                            }
                        }else {
                            confirmDelete();
                        }
                    }
                });
                findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        long userId = UserListAll.users.get(selectedPosition).getUserId();
                        Intent intent = new Intent(v.getContext(), UserView.class);
                        intent.putExtra("userId", userId+"");
                        v.getContext().startActivity(intent);
                    }
                });
            }
        };
        dialog.show();
    }

    /**
     * Asks for confirmation with the profile name filled into the delete_alert string; only Yes
     * deletes anything.
     */
    static void confirmDelete(){
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        String name = UserListAll.users.get(selectedPosition).getName();
        ad.setMessage(context.getResources().getString(R.string.delete_alert, name))
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read again when Yes is pressed. The profile is deleted from
                        // the database first and then removed from UserListAll's list at the same
                        // position.
                        long userId = UserListAll.users.get(selectedPosition).getUserId();
                        new DatabaseHandler(context).deleteUser(userId);
                        UserListAll.removeUserAt(context, selectedPosition);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No cancels the dialog and leaves the profile in place.
                                dialog.cancel();
                            }
                        });

        AlertDialog ald = ad.create();
        ald.show();
    }
    /**
     * Shown in place of deletion when the selected profile is the default one. Its Ok handler is
     * empty, so pressing Ok only dismisses the dialog, as AlertDialog buttons do.
     */
    static void showDefaultWarning(){
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setMessage("Default profile cannot be deleted. Set another profile as default profile and continue to delete.")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog ald = ad.create();
        ald.show();
    }
}
