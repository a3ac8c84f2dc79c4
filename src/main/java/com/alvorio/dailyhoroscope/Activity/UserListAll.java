/*
 * Lists every stored profile and leads to the add-profile form. onCreate saves the "CONTEXT" extra
 * in the static contextType, loads all profiles into the static users list and binds
 * UserProfileAdapter to it. users, cardList and userAdapter are static so that loadUsers and
 * removeUserAt can be called without an instance. Any result from a child screen closes this one.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.adapter.UserProfileAdapter;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class UserListAll extends BaseUserActivity {

    public static List<HoroscopeReport> users;
    RecyclerView.LayoutManager layoutManager;
    public static UserProfileAdapter userAdapter;
    public static RecyclerView cardList;
    private View addButton;
    private static int contextType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);

        android.support.v7.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.user_profiles));
        }
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        Intent intent = getIntent();
        // contextType is static, so every instance shares it. It is 0 when the extra is missing.
        setContextType(intent.getIntExtra("CONTEXT", 0));

        addButton = findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddUser();
            }
        });
        users = new ArrayList();
        cardList = findViewById(R.id.cardList);
        cardList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        cardList.setLayoutManager(layoutManager);
        // This must run before the adapter is built, because it replaces the static users list.
        // The empty list created just above is discarded.
        loadUsers(this);
        userAdapter = new UserProfileAdapter(this, users);
        cardList.setAdapter(userAdapter);
        // This one-column grid replaces the linear manager set earlier and is the layout in
        // effect.
        cardList.setLayoutManager(new GridLayoutManager(this, 1));
        // Opened from the user button (1005) with exactly one profile, the screen skips straight
        // to the add form.
        if(UserListAll.getContextType() ==  1005 && userAdapter.getItemCount() == 1){
            openAddUser();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter's shared context, the adapter and the list go with the screen they belong to.
        if (UserProfileAdapter.context == this) {
            UserProfileAdapter.context = null;
            userAdapter = null;
            cardList = null;
        }
        super.onDestroy();
    }

    private void openAddUser() {
        Intent addUser = new Intent(this, UserAddNew.class);
        addUser.putExtra("CONTEXT", getContextType());
        // Request code 1005 and the PICK_PROFILE extra mark the add as part of the pick flow.
        addUser.putExtra("PICK_PROFILE", 1005);
        startActivityForResult(addUser, 1005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on every result, including cancel. The caller gets RESULT_OK only when the
        // child returned OK with CONTEXT 1005; otherwise it gets the default cancelled result.
        if(resultCode == Activity.RESULT_OK && data.getIntExtra("CONTEXT", 0) == 1005) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Replaces the static users list with a fresh copy from the database and shows a toast when it
     * is empty.
     */
    public static void loadUsers(Context context){
        DatabaseHandler db = new DatabaseHandler(context);
        users = db.ListAllUsers();
        if (users.size()<1) {
            Toast.makeText(context, R.string.no_user, Toast.LENGTH_LONG).show();
        }
        db.close();
    }

    /**
     * Removes the row from the data and from the view.
     */
    public static void removeUserAt(Context context, int position) {
        users.remove(position);
        cardList.removeView(cardList.getLayoutManager().findViewByPosition(position));
        // Needs cardList and userAdapter from a live instance and a position within users.
        // Example: with 5 users, removing position 1 leaves 4, and the range (1, 4) rebinds the
        // rows that moved up.
        userAdapter.notifyItemRemoved(position);
        userAdapter.notifyItemRangeChanged(position, users.size());
    }

    public static int getContextType() {
        return contextType;
    }

    public static void setContextType(int contextType) {
        UserListAll.contextType = contextType;
    }
}
