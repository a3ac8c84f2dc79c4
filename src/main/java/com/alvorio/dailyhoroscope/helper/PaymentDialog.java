/*
 * Dialog offering two ways to pay for a report identified by sku, requestId and reportLanguage.
 * Choosing Google Play starts the InAppBilling activity with those three values and closes the
 * dialog. Choosing PayU toggles a phone entry form, whose submit button starts a PayUMoneyHelper
 * payment. The signed-in Firebase user, if any, supplies the id, the email and a pre-filled phone
 * number for that payment.
 */
package com.alvorio.dailyhoroscope.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.InAppBilling;
import com.google.firebase.auth.FirebaseAuth;

public class PaymentDialog extends AppCompatDialog implements View.OnClickListener {

    public Activity activity;
    public TextView phoneCodeLabel;
    public EditText phoneInput;
    Button submitButton;
    LinearLayout googlePlayOption;
    LinearLayout payUContainer;
    LinearLayout payUOption;
    String requestId;
    String reportLanguage;
    String sku;
    String userId = "";
    String userEmail = "";
    String userPhone = "";

    public PaymentDialog(Activity activity, String sku, String requestId, String reportLanguage) {
        super(activity);
        this.activity = activity;
        this.sku = sku;
        this.requestId = requestId;
        this.reportLanguage = reportLanguage;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pg_selection_dialog);


        payUOption = findViewById(R.id.layPayU);
        googlePlayOption = findViewById(R.id.layGooglePlay);
        payUContainer = findViewById(R.id.payUParent);
        phoneCodeLabel = findViewById(R.id.phoneNoIni);
        phoneInput = findViewById(R.id.phoneNo);
        submitButton = findViewById(R.id.donePayU);

        payUOption.setOnClickListener(this);
        googlePlayOption.setOnClickListener(this);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // With no signed-in user, id, email and phone stay empty strings and the phone field
        // starts blank.
        if (firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().getUid() != null) {
            userId = firebaseAuth.getCurrentUser().getUid();
            userEmail = firebaseAuth.getCurrentUser().getEmail();
            userPhone = firebaseAuth.getCurrentUser().getPhoneNumber();
            phoneInput.setText(userPhone);
        }

        submitButton.setOnClickListener (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        submitPhone(v);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layPayU: {

                // The PayU row works as a toggle. While the Google Play option is visible, a tap
                // shows the phone field, its prefix label and the submit button, leaves the Google
                // Play option hidden and opens the keyboard. The next tap reverses this.
                if (googlePlayOption.getVisibility() == View.VISIBLE) {

                    phoneInput.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    phoneCodeLabel.setVisibility(View.VISIBLE);
                    googlePlayOption.setVisibility(View.VISIBLE);

                    googlePlayOption.setVisibility(View.GONE);

                    phoneInput.requestFocus();
                    InputMethodManager imgr=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(phoneInput,InputMethodManager.SHOW_IMPLICIT);

                } else {

                    // Restores the initial layout and closes the keyboard, using the phone field's
                    // window token.
                    phoneInput.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    phoneCodeLabel.setVisibility(View.GONE);
                    googlePlayOption.setVisibility(View.VISIBLE);

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                }
                break;
            }

            case R.id.layGooglePlay: {

                // The extras carry the purchase identity under the keys "sku", "reqid" and
                // "rptLang", and the dialog closes right after the activity is started.
                Intent billingIntent = new Intent(activity, InAppBilling.class);
                billingIntent.putExtra("sku", sku);
                billingIntent.putExtra("reqid", requestId);
                billingIntent.putExtra("rptLang", reportLanguage);
                activity.startActivity(billingIntent);
                dismiss();
            }


        }
    }
    public void submitPhone(View v) {
        PayUMoneyHelper helper = new PayUMoneyHelper();
        // Only the length is checked, so exactly 10 characters pass, e.g. 9876543210, while 12345
        // or an empty field gets the mobile_err message.
        if(!phoneInput.getText().toString().equals("") && phoneInput.getText().toString().length()==10) {

            if(phoneInput.getText().toString().length()==10) {

                // The typed number replaces any phone number taken from the Firebase user.
                userPhone = phoneInput.getText().toString();

                // Without a connection a snackbar is shown and the dialog stays open, keeping the
                // typed number.
                if(AppUtils.isNetworkConnected(activity)) {
                    try{
                        // The amount is the mapped value for sku when present and non-empty, else
                        // "0"; sku is passed in two argument positions. Any exception from
                        // startPayment is printed and the dialog still closes.
                        helper.startPayment(activity,
                                (AppUtils.getMapValue(sku)!=null && !AppUtils.getMapValue(sku).equals(""))?(AppUtils.getMapValue(sku)):"0",
                                userId,
                                userEmail,
                                sku,
                                userPhone,
                                sku,
                                requestId,
                                reportLanguage);
                    }
                    catch(Exception e){e.printStackTrace();}

                    dismiss();
                } else
                    AppUtils.showNoInternetSnackbar(activity,v);

            }
        } else {
            phoneInput.setError(activity.getResources().getString(R.string.mobile_err));
        }
    }
}
