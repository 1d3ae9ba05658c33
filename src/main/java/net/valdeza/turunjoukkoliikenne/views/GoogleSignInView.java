/*
 * Wraps a wide SignInButton whose enabled state follows whether a result launcher is registered.
 * initializeView builds the client and registers the launcher. onDetachedFromWindow unregisters
 * the launcher and onAttachedToWindow registers it again, so the button works only while the view
 * is both initialized and attached. A click launches the client's sign-in intent, and the returned
 * intent is turned into an account for the listener.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;

/**
 * Google sign-in button. A click opens Google's account chooser through the result registry that
 * was given, and a chosen account is handed to the listener.
 * Call setResultRegistry and setOnGoogleSignInCompleteListener before initializeView.
 */
public class GoogleSignInView extends FrameLayout {
    private static final String TAG = "GoogleSignInView";
    private static final String RESULT_KEY = "google_sign_in";

    /**
     * Receives the account of a completed sign-in. A cancelled or failed sign-in is not reported.
     */
    public interface OnGoogleSignInCompleteListener {
        void onGoogleSignInComplete(GoogleSignInAccount account);
    }

    private final SignInButton signInButton;
    private ActivityResultRegistry resultRegistry;
    private ActivityResultLauncher<Intent> signInLauncher;
    private GoogleSignInClient signInClient;
    private OnGoogleSignInCompleteListener listener;

    public GoogleSignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        signInButton = new SignInButton(context);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // Starts disabled; only registerForResult turns it on, once a launcher exists.
        signInButton.setEnabled(false);
        addView(signInButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setResultRegistry(ActivityResultRegistry registry) {
        this.resultRegistry = registry;
    }

    public void setOnGoogleSignInCompleteListener(OnGoogleSignInCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the sign-in client and registers for the sign-in result. Without a result registry the
     * button stays disabled.
     */
    public void initializeView() {
        if (resultRegistry == null) {
            Log.w(TAG, "initializeView called without a result registry");
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(getContext(), options);
        signInButton.setOnClickListener(this::onSignInClick);
        registerForResult();
    }

    private void registerForResult() {
        // The null check keeps one launcher at a time. The other two checks make this do nothing
        // before initializeView, so onAttachedToWindow can call it at any time.
        if (signInLauncher == null && signInClient != null && resultRegistry != null) {
            signInLauncher = resultRegistry.register(RESULT_KEY,
                    new ActivityResultContracts.StartActivityForResult(), this::onSignInResult);
            signInButton.setEnabled(true);
        }
    }

    private void onSignInClick(View view) {
        if (signInLauncher != null && signInClient != null) {
            // The sign-in intent is built anew on every click, from the client that initializeView
            // created.
            signInLauncher.launch(signInClient.getSignInIntent());
        }
    }

    private void onSignInResult(ActivityResult result) {
        try {
            // getResult either yields the account or throws ApiException, so only a real account
            // ever reaches the listener.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(result.getData())
                    .getResult(ApiException.class);
            if (account != null && listener != null) {
                listener.onGoogleSignInComplete(account);
            }
        } catch (ApiException e) {
            // Failures are only logged with their status code; the listener never hears of them.
            Log.w(TAG, "Google sign-in failed, status " + e.getStatusCode());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerForResult();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (signInLauncher != null) {
            // Unregistering frees RESULT_KEY, and the null lets registerForResult register again
            // on the next attach. The button stays disabled in between.
            signInLauncher.unregister();
            signInLauncher = null;
            signInButton.setEnabled(false);
        }
        super.onDetachedFromWindow();
    }
}
