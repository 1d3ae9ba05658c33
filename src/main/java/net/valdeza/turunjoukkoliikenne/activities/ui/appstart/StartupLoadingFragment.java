/*
 * Runs the startup page: a loading overlay while login runs, an error view with an OK button, or a
 * no-network message with a retry button. Each activation resets the login action to 0, shows
 * loading and asks the shared AppStartViewModel to log in. The state observer acts only while the
 * view model's fragment tag equals this fragment's tag. State 1 checks the stored account against
 * the current user, -1 handles the login result, and 2 restarts loading. Outcomes are posted as
 * navigation codes, 16 or 18. The error OK button and Back in state 1 both run startLogin, which
 * posts 13.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import auth.AuthManager;

import base.BaseFragment;
import model.LoginResult;

import app.ui.binding.ErrorLayoutBinding;
import app.ui.binding.FragmentConsumerLoginBinding;

import net.milafen.oulunjoukkoliikenne.R;

import core.AppSession;

import startup.AppBootstrapper;

import util.StatusBarHelper;

/**
 * Fragment startup layout
 * -----------------------
 * Shows the loading overlay, login status errors and the no-network state.
 */
public class StartupLoadingFragment extends BaseFragment {

    private AppStartViewModel viewModel;

    private ProgressBar progressBar = null;
    private TextView loadingText = null;
    /**
     * Set once loadingText and progressBar exist and cleared in onDestroy. showNoNetworkState and
     * retryLoading check it because those views are null before onCreateView.
     */
    private boolean viewReady = false;

    private FragmentConsumerLoginBinding binding;
    private ErrorLayoutBinding innerBinding;

    /**
     * Show status overlay with no-network message
     * and the retry button
     */
    private void showNoNetworkState() {

        final Context ctx = getContext();

        // getContext is null once the fragment is detached, and then nothing is shown.
        if (ctx != null && viewReady) {
            final String msg = ctx.getResources().getString(R.string.startup_no_network_no_user_msg);
            loadingText.setText(msg);
            loadingText.setVisibility(View.VISIBLE);
            // The no-network state hides the error view and spinner but keeps the overlay, message
            // and retry button visible.
            binding.errorView.getRoot().setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
            showOverlay();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // View model is shared with the activity so all startup pages see the same state
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentConsumerLoginBinding.inflate(inflater, container, false);
        innerBinding = binding.errorView;
        View root = binding.getRoot();

        StatusBarHelper.setStatusBarColor(getActivity(), R.color.statusBarColor);

        innerBinding.errorOkButton.setOnClickListener(this::onLoginClick);
        binding.noNetworkRetryButton.setOnClickListener(this::onRetryClick);

        loadingText = root.findViewById(R.id.loadingText);
        loadingText.setText(R.string.app_loading_login);

        progressBar = root.findViewById(R.id.progressSpinner);

        // The state observer below uses the view lifecycle owner, so it stops with the view, while
        // viewReady is cleared only in onDestroy.
        viewReady = true;
        hideOverlay();

        // setup status fetching callback
        viewModel.getState().observe(getViewLifecycleOwner(), this::onVmStateChanged);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewReady = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Callback of the error view button
     *
     * @param v
     */
    private void onLoginClick(final View v) {
        startLogin();
    }


    /**
     * Retry button clicked when no network
     *
     * @param v
     */
    private void onRetryClick(final View v) {
        retryLoading();
    }

    /**
     * State change can be an instant state change
     *
     * @param state
     */
    private void onVmStateChanged(final Integer state) {
        // getFragmentTag must not be null here. A non-matching tag means the state is for another
        // page.
        if (!(viewModel.getFragmentTag().equals(getTag()))) {
            // State is meant for another page
            return;
        }

        String status = null;

        if (state != null) {
            switch (state) {

                case 1: {

                    // With a logged-in session, state 1 always shows the no-network message.
                    if (AuthManager.getInstance().isLoggedIn()) {
                        showNoNetworkState();
                        return;
                    }

                    final String userId = AppSession.getInstance().getPreferences().getUserId();
                    final String storedUserID = viewModel.getStoredAccountId();

                    // If user present and match
                    if (storedUserID != null && (userId.equals(storedUserID) || storedUserID.isEmpty())) {
                        if(AppSession.getInstance().getPreferences().getAccounts() != null &&  AppSession.getInstance().getPreferences().getAccounts().size() > 0){
                            // With accounts present but canProceed false, the page is left as it
                            // is and nothing is shown.
                            if(!viewModel.canProceed()){
                                return;
                            }
                           viewModel.getNavigation().setValue(16);
                           return;
                        }else{
                            // No accounts are stored, so the view model's status message is shown
                            // in the error view after the switch.
                            status = viewModel.getStatusMessage();
                        }

                    }else {
                        showNoNetworkState();
                        // no last user found
                        return;
                    }

                }
                break;  // state

                case -1: {
                     // Process result
                    LoginResult result = viewModel.getLoginResult().getValue();
                    // A missing result or code 0 together with a logged-in session counts as
                    // success. Any other case shows the error message, and an empty message shows
                    // nothing.
                    if ((result == null || result.getCode() == 0) && AuthManager.getInstance().isLoggedIn()) {
                        viewModel.getNavigation().setValue(18);
                        return;
                    }
                    // Show error
                    status = viewModel.getErrorMessage();
                    if (status == null || status.isEmpty()) {
                        return;
                    }
                }
                break;  // state


                case 2:{
                    // State 2 returns before showStatus, so the error view stays hidden while
                    // login runs again.
                    showLoading();
                    viewModel.requestLogin();
                }
                return;

                default:
                    return;
            }

            showStatus(status);
        }

    }

    /**
     * Create fragment
     *
     * @return
     */
    public static StartupLoadingFragment newInstance() {

        final StartupLoadingFragment fragment = new StartupLoadingFragment();

        Bundle args = new Bundle();
        args.putString("name", "consuLogin");
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Start login process using user interaction
     */
    private synchronized void startLogin() {

        // Restarts the bootstrapper with the stored language. Both branches below post navigation
        // 13, so needsLogin does not change where it goes.
        AppBootstrapper.launch(getContext(), AppSession.getInstance().getPreferences().getLanguage());

        if (viewModel.needsLogin().getValue() == Boolean.TRUE
                && !AuthManager.getInstance().isLoggedIn()) {

          viewModel.getNavigation().setValue(13);
        }else {
            viewModel.getNavigation().setValue(13);
        }

    }


    /**
     * Show overlay with progressbar
     */
    private void showOverlay() {
        binding.loadingScreenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide overlay with progressbar
     */
    private void hideOverlay() {
        binding.loadingScreenLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the retry button and overlay, then shows the error view with the given text.
     */
    private void showStatus(final String status) {
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        hideOverlay();
        binding.errorView.getRoot().setVisibility(View.VISIBLE);
        innerBinding.errorDesc.setText(status);
    }


    /**
     * Show the loading state
     */
    private void showLoading() {
        binding.errorView.getRoot().setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        // Restores the loading text, since showNoNetworkState may have replaced it.
        loadingText.setText(R.string.app_loading_login);
        loadingText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        showOverlay();
    }

    /**
     * Retry login process
     */
    private void retryLoading() {
        if (viewReady) {
            showLoading();
            final AppStartViewModel vm = viewModel;
            if (vm != null) {
                // Only resets the view model. New states then reach the page through the observer.
                vm.resetLoading();
            }
        }
    }

    @Override
    public void onActiveChanged(boolean state) {
        if (state) {
            if (viewReady) {
                // The login action is set to 0 before login is requested.
                viewModel.getLoginAction().setValue(0);
                showLoading();
                viewModel.requestLogin();
            }
        }
    }

    @Override
    public void onBack() {
        try {
            // If the state holds no value, unboxing throws and the catch leaves Back doing
            // nothing. Only state 1 starts login.
            int state = viewModel.getState().getValue();
            if (state == 1) {
                startLogin();
            }
        } catch (Exception e) {
        }
    }
}
