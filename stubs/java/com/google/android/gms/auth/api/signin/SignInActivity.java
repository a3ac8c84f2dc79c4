/*
 * Returns the tapped com.google account's email and the text before its @ as the display name,
 * whereas real Google sign-in gives the account's profile name.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Stand-in account picker of the Google sign-in stand-in (stubs/, see README): lists the device's
 * Google accounts (AccountManager, type com.google); a tap returns that account, Back cancels.
 */
public class SignInActivity extends Activity {
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "displayName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String email = accounts[position].name;
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_EMAIL, email)
                        .putExtra(EXTRA_NAME, email.split("@")[0]));
                finish();
            }
        });
        setContentView(list);
        setResult(RESULT_CANCELED);
    }
}
