package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Auth (stubs/, see README), kept in memory: signing in with a credential
 * from the Google sign-in stand-in succeeds and makes that account's email the current user; any
 * other token fails.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        if (token == null || !token.startsWith(GoogleSignInAccount.TOKEN_PREFIX)) {
            return new Task<>(null, new IllegalArgumentException("invalid Google ID token"));
        }
        final FirebaseUser user = new FirebaseUser(token.substring(GoogleSignInAccount.TOKEN_PREFIX.length()));
        currentUser = user;
        return new Task<AuthResult>(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        }, null);
    }

    public void signOut() {
        currentUser = null;
    }
}
