/*
 * Shows a progress screen while the app session fetches shop info. When the fetch succeeds it
 * tells a registered CompletionListener; when it fails it switches to a no-network message with a
 * retry button. startLogin sets the flags on the LoginRunnable, resets the spinner and text, and
 * posts the runnable to the main looper. The fetch callback clears the flags and posts the outcome
 * back through the activity's main looper. The RegistrationViewModel is scoped to the host
 * activity, so onCreate must find an activity before onCreateView writes the hint into it.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.FragmentConsumerLoginBinding;

import callbacks.ActionCallback;

import core.AppSession;

import model.ApiResponse;

public class RegisteringFragment extends BaseRegistrationFragment {
    /**
     * Set by the host through setListener and may stay null, in which case a successful fetch ends
     * without any notification.
     */
    private CompletionListener listener;
    private FragmentConsumerLoginBinding binding;
    private RegistrationViewModel viewModel;
    private final LoginRunnable loginTask = new LoginRunnable();

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Retry simply reruns startLogin; the failure callback has already set finished, so the guard
     * lets the call through.
     */
    private void onRetryClick(View view) {
        startLogin();
    }

    private void showMessage(String message) {
        binding.progressLayout.progressErrorText.loadingText.setText(message);
        binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Turns on the failure state: message shown, spinner hidden, retry button visible. startLogin
     * reverses each of these steps.
     */
    private void showNoNetworkMessage() {
        showMessage(getResources().getString(R.string.startup_no_network_no_user_msg));
        binding.progressLayout.progressSpinner.progressBar.setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
    }

    void startLogin() {
        // Ignore the call while a login is still running
        if (this.loginTask.finished || !this.loginTask.loading) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The flags are set before posting, so a second call made before run() starts is
            // turned away by the guard.
            this.loginTask.loading = true;
            this.loginTask.finished = false;
            this.binding.progressLayout.progressErrorText.loadingText.setText(R.string.app_loading_login);
            this.binding.noNetworkRetryButton.setVisibility(View.GONE);
            this.binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
            this.binding.progressLayout.progressSpinner.progressBar.setVisibility(View.VISIBLE);
            // Posted rather than run directly, so run() happens on a later pass of the main loop,
            // after this UI reset has been applied.
            handler.post(this.loginTask);
        }
    }

    void setListener(CompletionListener completionListener) {
        this.listener = completionListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Activity scope lets this fragment share one RegistrationViewModel with anything else
            // that uses the same activity as owner; onCreateView relies on this field having been
            // set here.
            this.viewModel = new ViewModelProvider(activity).get(RegistrationViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = FragmentConsumerLoginBinding.inflate(layoutInflater, viewGroup, false);
        RelativeLayout rootView = this.binding.getRoot();
        // Writes the registration button label into the shared hint LiveData so observers of the
        // view model see it.
        this.viewModel.getHint().setValue(getResources().getString(R.string.login_btn_registration));
        this.binding.progressLayout.progressErrorText.loadingText.setText(R.string.app_loading_registering);
        this.binding.noNetworkRetryButton.setOnClickListener(view -> onRetryClick(view));
        return rootView;
    }

    @Override
    public void onPause() {
        Log.e("RegFragRegistering", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("RegFragRegistering", "onResume");
        super.onResume();
    }

    /**
     * Holds the two flags that make startLogin run one fetch at a time. Both are false at first,
     * loading is true while a fetch is pending, and after either outcome finished is true and
     * loading is false.
     */
    private class LoginRunnable implements Runnable {
        boolean finished;
        boolean loading;

        private LoginRunnable() {
            this.loading = false;
            this.finished = false;
        }

        @Override
        public void run() {
            AppSession.getInstance().fetchShopInfo(new ActionCallback() {
                @Override
                public void onSuccess() {
                    // The flags are reset before the activity check, so a later retry is accepted
                    // even when the fragment was detached and nothing got posted.
                    finished = true;
                    loading = false;
                    // A detached fragment has no activity, so it neither posts nor notifies the
                    // listener.
                    if (RegisteringFragment.this.getActivity() != null) {
                        new Handler(RegisteringFragment.this.getActivity().getMainLooper()).post(() -> notifyListener());
                    }
                }

                private void notifyListener() {
                    if (RegisteringFragment.this.listener != null) {
                        RegisteringFragment.this.listener.onComplete();
                    }
                }

                @Override
                public boolean onFailure(ApiResponse apiResponse) {
                    finished = true;
                    loading = false;
                    if (getOuter().getActivity() != null) {
                        RegisteringFragment fragment = RegisteringFragment.this;
                        new Handler(RegisteringFragment.this.getActivity().getMainLooper()).post(() -> showNoNetwork(fragment));
                    }
                    return true;
                }

                private static void showNoNetwork(RegisteringFragment registeringFragment) {
                    registeringFragment.showNoNetworkMessage();
                }
            });
        }

        final RegisteringFragment getOuter() {
            return RegisteringFragment.this;
        }
    }
}
