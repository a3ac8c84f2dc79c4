/*
 * Signs the user in with a Google account, then registers that account with the app's server
 * before opening MainActivity. A tap on the sign-in layout checks the network and launches the
 * Google sign-in screen. Its result arrives in onActivityResult, which starts a Firebase
 * credential sign-in and, when the account has a display name, logs the login, stores name and
 * email and calls registerUser. registerUser posts the email and messaging token to the status
 * URL, and handleLoginResponse saves the returned user id and moves on. The progress dialog opened
 * by startSignIn is closed by the Firebase completion, the server reply or a failed pick.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin extends BaseUserActivity implements GoogleApiClient.OnConnectionFailedListener
{
    String logTag = "GoogleActivity";
    /**
     * Request code that ties the sign-in screen's result back to onActivityResult; results with
     * any other code are ignored there.
     */
    int signInRequestCode = 9001;

    // google login
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    private GoogleApiClient apiClient;

    LinearLayout signInLayout;
    ProgressDialog progressDialog;
    /**
     * Public and static, so these values outlive this activity and can be read from any class.
     * displayName and userEmail are set in onActivityResult, while userId is set only after the
     * server reply reports no error.
     */
    public static String userEmail = "";       //only for google account sign-in
    public static String userId = "";
    public static String displayName = "";
    private FirebaseAnalytics analytics;

    public static void setDisplayName(String displayName)
    {
        GoogleLogin.displayName = displayName;
    }
    public static String getDisplayName()
    {
        return displayName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        //make full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the no-title request above, this makes the layout full screen. The feature
        // request must come before setContentView, because Android rejects feature requests once
        // content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.google_login);
        // The ID token requested with the web client id is what firebaseAuthWithGoogle later
        // exchanges for a Firebase credential, and requestEmail makes the account's address
        // available for registerUser.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Connection failures are delivered to onConnectionFailed below, which ignores them.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The sign-in control is a LinearLayout. A tap starts sign-in only when online; otherwise
        // it shows a snackbar and nothing else happens.
        signInLayout = findViewById(R.id.sign_in_button);
        signInLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(AppUtils.isNetworkConnected(GoogleLogin.this))
                {
                    startSignIn();
                }
                else
                {
                    AppUtils.showNoInternetSnackbar(GoogleLogin.this, view);
                }
            }
        });

        firebaseAuth = FirebaseAuth.getInstance();

        authStateListener = new FirebaseAuth.AuthStateListener()
        {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth)
            {
                firebaseAuth.getCurrentUser();
            }
        };
    }



    /**
     * The dialog is shown before the Google client builds the account-picker intent. It stays up
     * across the external sign-in screen until one of the result paths closes it.
     */
    private void startSignIn()
    {
        showProgressDialog();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, signInRequestCode);
    }

    /**
     * On success, the Firebase sign-in and the server registration start side by side, and either
     * may close the dialog first. A failed or cancelled pick shows a toast, closes the dialog and
     * logs an analytics event. A NullPointerException anywhere in this handling, for example from
     * a null result, is printed and swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if (requestCode == signInRequestCode)
            {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess())
                {
                    GoogleSignInAccount account = result.getSignInAccount();
                    firebaseAuthWithGoogle(account);


                    if (account != null)
                    {
                        try
                        {
                            // Logging, storing the name and email, and registration all depend on
                            // a non-null display name. Without one, only the Firebase sign-in
                            // above runs, and this screen stays open.
                            if (account.getDisplayName() != null)
                            {
                                displayName = account.getDisplayName();
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Google Account");
                                analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                                setDisplayName(displayName);

                                userEmail = account.getEmail();
                                AppUtils.saveEmailId(this, userEmail);
                                registerUser(userEmail);
                            }
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                } else
                {
                    // Google Sign In failed, update UI appropriately
                    AppUtils.showToast(this, getString(R.string.select_account), Toast.LENGTH_LONG);

                    hideProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("account_not_selected", "Google account not selected by user");
                    analytics.logEvent("account_not_selected", bundle);
                }
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null response while online sends the same request again, with no limit on attempts. A null
     * response while offline, or a Volley error, only closes the dialog. The email parameter is
     * final so the listener can resend it.
     */
    void registerUser(final String email)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("registration_token", FirebaseInstanceId.getInstance().getToken());
        // rt is md5Hash of a fixed label, here REG-USER. It separates this request from the
        // FULL-HORO and HORO_CAP requests sent through the same helper on the other screens.
        params.put("rt", AppUtils.md5Hash("REG-USER"));

        String statusUrl = AppConstants.statusUrl;

        ProfileRequester requester = new ProfileRequester(new ResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                // The dialog closes before the response is examined, so a retry below runs with no
                // dialog showing.
                hideProgressDialog();
                if(response != null)
                {
                    handleLoginResponse(response);
                }
                else if(AppUtils.isNetworkConnected(GoogleLogin.this))
                {
                    registerUser(email);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                hideProgressDialog();
            }
        });
        requester.sendProfileRequest(this, statusUrl, params);
    }

    /**
     * Expects JSON with an integer error field. Only error 0 reads userid, saves it, opens
     * MainActivity and finishes this activity, so back does not return here. Any other value, a
     * missing field or unparseable text leaves the user on this screen with no message.
     */
    void handleLoginResponse(String response)
    {
        try
        {
            JSONObject output = new JSONObject(response);
            int error = output.getInt("error");
            if (error == 0)
            {
                userId = output.getString("userid");
                AppUtils.saveServerUserId(this, userId);

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct)
    {
        // The second argument is the access token, passed as null; the ID token alone makes the
        // credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The listener is bound to this activity, so it is removed if the activity stops first. A
        // failure logs a warning and shows a toast, but the server registration started alongside
        // goes on regardless.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
                {

                    @Override
                    public void onComplete(Task<AuthResult> task)
                    {
                        Log.d(logTag, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful())
                        {
                            Log.w(logTag, "signInWithCredential", task.getException());

                            Toast.makeText(GoogleLogin.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }

                        hideProgressDialog();
                    }
                });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
    }

    /**
     * Each call creates a new dialog and replaces the field, so hideProgressDialog can reach only
     * the latest one. Back cancels it, but touches outside do not.
     */
    void showProgressDialog()
    {
        progressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    void hideProgressDialog()
    {
        // Does nothing when no dialog exists or it is already closed, so each completion path can
        // call it without checking.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed()
    {
        // super finishes this screen. The home intent then takes the user to the launcher instead
        // of any activity below, after the exit is logged as a sign-up event.
        super.onBackPressed();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Back from Google Login");
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
