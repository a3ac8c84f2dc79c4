/*
 * Collects a support query, or feedback when the FEEDBACK_MODE extra is set, and posts it to the
 * callback URL. onCreate chooses the visible layout and which text field holds the message. It
 * wires the submit button to check name, email, phone and message in that order before sending.
 * onResume prefills name and email from stored user details. handleResponse turns the server reply
 * into either a dialog that leads to MainActivity or a toast with the server's message.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GetSupportActivity extends BaseUserActivity {

    EditText nameField;
    EditText emailField;
    EditText queryField;
    EditText phoneField;
    Button submitButton;
    ProgressDialog progressDialog;

    View queryLayout;
    View feedbackLayout;

    private HoroscopeReport profile;

    /**
     * Set once in onCreate from the intent; it decides the layout, title, message field and
     * request type.
     */
    boolean feedbackMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_support_activity);

        feedbackMode = getIntent().getBooleanExtra("FEEDBACK_MODE", false);

        queryLayout = findViewById(R.id.iquery);
        feedbackLayout = findViewById(R.id.ifeed);

        if (feedbackMode) {
            queryLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.VISIBLE);
        }

        nameField = findViewById(R.id.name);
        emailField = findViewById(R.id.email);
        // The feedback and query layouts each have their own message field, and only the one for
        // the current mode is read.
        queryField = findViewById(feedbackMode ? R.id.feed : R.id.query);
        phoneField = findViewById(R.id.phone);
        submitButton = findViewById(R.id.btn_submit);
        progressDialog = new ProgressDialog(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(feedbackMode ? getString(R.string.give_feedback) : getString(R.string.get_support));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);

        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetSupportActivity.this.finish();
                        GetSupportActivity.this.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                    }
                });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString();
                String email = emailField.getText().toString();
                String query = queryField.getText().toString();
                String phone = phoneField.getText().toString();
                // Checks stop at the first failure, which gets an error and focus; the network is
                // checked only after every field is valid.
                if (name.length() < 1) {
                    nameField.setError(getString(R.string.name_error));
                    nameField.requestFocus();
                } else if (!isValidEmail(email)) {
                    emailField.setError(getString(R.string.email_not_valid));
                    emailField.requestFocus();
                } else if (!AppUtils.isValidPhoneNumber(phone)) {
                    phoneField.setError(getString(R.string.err_phone_not_valid));
                    phoneField.requestFocus();
                } else if (query.length() < 1) {
                    queryField.setError(getString(R.string.on_empty_txt) + (feedbackMode ? getString(R.string.your_feedback) : getString(R.string.your_query)));
                    queryField.requestFocus();
                } else if (AppUtils.isNetworkConnected(GetSupportActivity.this)) {
                    showProgress();
                    String url = AppConstants.callbackUrl;
                    HashMap<String, String> params = new HashMap<>();
                    // The request type is the hashed FEEDBACK or SUPREQ label, matching the mode.
                    if (feedbackMode) {
                        params.put("rt", AppUtils.md5Hash("FEEDBACK"));
                    } else {
                        params.put("rt", AppUtils.md5Hash("SUPREQ"));
                    }
                    params.put("name", name);
                    params.put("email", email);
                    params.put("phone", phone);
                    params.put("query", query);
                    // Both outcomes hide the progress dialog; only a response is parsed, and after
                    // an error the form stays as filled.
                    ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            hideProgress();
                            handleResponse(response);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            hideProgress();
                        }
                    });
                    profileRequester.sendProfileRequest(GetSupportActivity.this, url, params);
                } else {
                    AppUtils.showNoInternetSnackbar(GetSupportActivity.this, v);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the stored email and profile name replace whatever was
        // typed in those two fields.
        profile = AppUtils.loadUserDetails(this);
        String emailId = AppUtils.getEmailId(this);
        emailField.setText(emailId);
        nameField.setText(profile.getName());
    }

    /**
     * An error value of 0 means success; any other value shows the server's message as a long
     * toast. A reply that fails to parse is only logged.
     */
    void handleResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int error = object.getInt("error");
            if (error == 0) {
                // A screen the user has already left shows no dialog.
                if (!isFinishing())
                AppUtils.createOkDialog(this, object.getString("message"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent mainIntent = new Intent(GetSupportActivity.this,
                                MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }).show();
            } else {
                String message = object.getString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the one dialog created in onCreate, which Back can cancel.
     */
    void showProgress() {
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Blank or whitespace-only input is rejected first; otherwise the whole untrimmed string must
     * match. That means a local part of letters, digits, underscore, hyphen or plus with optional
     * dot-separated parts, then an @, then domain labels ending in one of two or more letters. A
     * domain ending in a one-letter label fails, and leading or trailing spaces also make the
     * match fail.
     */
    public static boolean isValidEmail(String email) {
        if (email.trim().equals(""))
            return false;
        else
            return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$").matcher(email).matches();
    }

}
