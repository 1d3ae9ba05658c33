/*
 * Shows a loading splash or a retry panel, driven by the integer state of an activity-scoped
 * AppStartViewModel that other fragments also use. onAttach fetches the view model, and
 * onCreateView inflates the binding, creates the progress helper and starts observing state, so
 * the show methods only work after both have run. When opened, the fragment either requests
 * navigation value 4 at once, if the session can pay, or shows the splash and starts loading.
 * Pressing retry on the panel restarts loading.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import core.AppSession;

import app.ui.binding.FragmentSplashBinding;
import app.ui.binding.NoNetworkBinding;

import util.WebProgressHelper;

public class SplashFragment extends BaseFragment {

    private FragmentSplashBinding binding;
    private NoNetworkBinding contentBinding;
    private AppStartViewModel viewModel;
    /**
     * Created in onCreateView; showSplash and showContent call it without a null check.
     */
    private WebProgressHelper loader = null;
    /**
     * Set only at the end of onCreateView, so onActiveChanged never touches the binding or loader
     * before inflation; nothing here sets it back to false.
     */
    private boolean viewCreated = false;

    private void onContinueClick(View v) {
        viewModel.startLoading();
        showSplash();
    }

    private void onStateChanged(Integer state) {
        // The view model is shared, so a state change is ignored unless the view model's fragment
        // tag equals this fragment's manager tag.
        if (!viewModel.getFragmentTag().equals(getTag()))
            return;

        if (state != null) {
            switch (state) {
                // State 1 shows the retry panel; state 2 clears the pending login, shows the
                // splash and requests navigation value 4; null and all other values change
                // nothing.
                case 1:
                    showContent();
                    break;

                case 2:
                    viewModel.getLoginPending().setValue(false);
                    showSplash();
                    viewModel.getNavigation().setValue(4);
                    break;

                default:
                    break;
            }
        }
    }

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putString("name", "splash");
        fragment.setArguments(args);
        return fragment;
    }

    private void showSplash() {
        // The splash and the retry panel share rootFrame; only the loading layout, controls and
        // retry panel swap visibility.
        binding.rootFrame.setVisibility(View.VISIBLE);
        binding.controlsContainer.setVisibility(View.VISIBLE);

        binding.noNetworkLayout.getRoot().setVisibility(View.GONE);
        binding.loadingScreenLayout.setVisibility(View.VISIBLE);

        loader.show();
    }

    private void showContent() {
        binding.rootFrame.setVisibility(View.VISIBLE);
        loader.hide();

        binding.loadingScreenLayout.setVisibility(View.GONE);
        binding.controlsContainer.setVisibility(View.GONE);

        binding.noNetworkLayout.getRoot().setVisibility(View.VISIBLE);
    }

    @Override
    public void onActiveChanged(boolean isOpen) {
        if (isOpen && viewCreated) {
            // The pending login flag is cleared on every open, whichever branch follows.
            viewModel.getLoginPending().setValue(false);
            if (AppSession.getInstance().canPay()) {
                viewModel.getNavigation().setValue(4);
            }
            else {
                showSplash();
                viewModel.startLoading();
            }
        }
    }

    @Override
    public void onBack() {
        try {
            // A null state throws on unboxing to int; the empty catch swallows it, so back then
            // does nothing. Only state 1, the retry panel, marks a login as pending.
            int state = viewModel.getState().getValue();
            if (state == 1)
                viewModel.getLoginPending().setValue(true);
        }
        catch (Exception e) {
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping to the activity shares one view model instance with the other start-up
            // fragments; if no activity is present, viewModel stays null.
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentSplashBinding.inflate(inflater, container, false);
        contentBinding = binding.noNetworkLayout;

        FrameLayout view = binding.getRoot();
        loader = new WebProgressHelper(getContext(), binding.milafenProgress);
        contentBinding.noNetworkRetryButton.setOnClickListener(this::onContinueClick);

        // Bound to the view lifecycle, so the observer stops when the view is destroyed and is
        // registered again on each new view.
        viewModel.getState().observe(getViewLifecycleOwner(), this::onStateChanged);

        viewCreated = true;
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
