/*
 * Shows the terms of use in a child web fragment and turns the user's accept or cancel into a
 * navigation value, a consumer login or a registration activity on the activity-scoped
 * AppStartViewModel. Each open resets the controls and puts a fresh TermsWebFragment into the
 * container. Its progress callback sets contentLoaded, which decides whether the agree checkbox
 * can enable OK. OK and cancel first write termsChoice, then call handleTermsResult, which reads
 * the registration flag, the login type and that choice. When a launched registration activity
 * returns, navigation value 7 is requested whatever its result.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.TermsBinding;

import core.AppSession;

import app.journey.WebPageFragment;

import util.LanguageUtils;

public class TermsFragment extends BaseFragment {

    private AppStartViewModel viewModel;

    private TermsBinding binding;

    private boolean contentLoaded = false;
    private boolean setUserLogin = false;
    private boolean viewCreated = false;

    private WebPageFragment termsWebFragment = null;

    private void handleTermsResult(boolean accepted) {
        // Decision order: registration flow first, then login type. A null login type and any type
        // other than the two named ones return without navigating. Example: with "virtuLogin",
        // cancel on a non-consumer account sets choice 1 and still navigates to 20. Cancel on a
        // consumer account sets 0 and falls through to 7.
        boolean isRegistration = viewModel.isRegistrationFlow();
        if (!isRegistration) {
            String mode = viewModel.getLoginType();
            if (mode == null)
                return;

            if (mode.equals("consuLogin")) {
                if (accepted)
                    viewModel.startConsumerLogin();
                else
                    viewModel.getNavigation().setValue(17);
                return;
            }
            if (!mode.equals("virtuLogin")) {
                return;
            }

            // Choice stays 0 if the value is null, and only 1 leads to 20.
            int choice = 0;
            try {
                choice = viewModel.getTermsChoice().getValue();
            }
            catch (Exception e) {
            }

            if (choice == 1) {
                viewModel.getNavigation().setValue(20);
                return;
            }
        }
        else {
            // A declined registration falls through to navigation value 7.
            if (accepted) {
                openRegistration();
                return;
            }
        }

        viewModel.getNavigation().setValue(7);
    }


    // Start an external activity for result
    private final ActivityResultLauncher<Intent> registrationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onRegistrationResult(result);
            });

    /**
     * The result code and data are not inspected; every return from registration leads to the same
     * navigation.
     */
    private void onRegistrationResult(ActivityResult result) {
        viewModel.getNavigation().setValue(7);
    }


    private void onCancelClick(View v) {
        // Cancel's choice depends on the stored account type, so what a cancel leads to can differ
        // by account.
        if (AppSession.getInstance().getPreferences().isConsumerAccount())
            viewModel.getTermsChoice().setValue(0);
        else
            viewModel.getTermsChoice().setValue(1);

        handleTermsResult(false);
    }

    private void onOkClick(View v) {
        viewModel.getTermsChoice().setValue(1);
        handleTermsResult(true);
    }

    private void onTermsCheckedChanged(CompoundButton v, boolean checked) {
        // Before the terms page has loaded, checking the box leaves OK as it is, so OK cannot be
        // enabled without loaded content.
        if (contentLoaded)
            binding.btnOk.setEnabled(checked);
    }

    private void onHelpClick(View v) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "registration");
        startActivity(intent);
    }

    public static TermsFragment newInstance() {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        args.putString("name", "terms");
        fragment.setArguments(args);
        return fragment;
    }

    private synchronized void openRegistration() {
        // A detached fragment has no context, so registration is not launched.
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), RegistrationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("askPhone", true);
        registrationLauncher.launch(intent);
    }

    private WebPageFragment.ProgressCallback createTermsCallback() {
        return new WebPageFragment.ProgressCallback() {
            @Override
            public void onLoadFinished(int progress) {
                binding.cbAgree.setVisibility(View.VISIBLE);
                contentLoaded = true;
                binding.cbAgree.setEnabled(true);
            }

            @Override
            public void onLoadFailed(int progress) {
                contentLoaded = false;
                binding.cbAgree.setEnabled(false);
            }
        };
    }

    @Override
    public void onActiveChanged(boolean isOpen) {
        FragmentTransaction transaction;
        if (isOpen) {
            Bundle args = getArguments();
            if (args != null)
                setUserLogin = args.getBoolean("set_user_login", false);

            if (viewCreated) {
                // Offline, the checkbox and text are hidden and OK is disabled. The web fragment
                // is still created below.
                if (!AppSession.getInstance().isOnline()) {
                    binding.btnOk.setEnabled(false);
                    binding.cbAgree.setVisibility(View.GONE);
                    binding.termsText.setVisibility(View.GONE);
                }
                else {
                    binding.btnOk.setText(getString(R.string.registration_btn_next));
                    binding.termsText.setVisibility(View.VISIBLE);
                    binding.btnCancel.setVisibility(View.VISIBLE);

                    binding.cbAgree.setChecked(false);
                    // contentLoaded may still be true from an earlier page load, so the checkbox
                    // can be enabled before the new page reports.
                    binding.cbAgree.setEnabled(contentLoaded);
                    binding.cbAgree.setVisibility(View.VISIBLE);

                    binding.btnOk.setEnabled(false);
                }
            }

            // A new instance on each open reloads the terms page and attaches a fresh callback;
            // replace drops any fragment already in the container.
            termsWebFragment = new TermsWebFragment();

            Bundle webArgs = new Bundle();
            webArgs.putString("command", "license");
            webArgs.putString("command_params", LanguageUtils.getLanguage());
            webArgs.putBoolean("set_user_login", setUserLogin);
            termsWebFragment.setArguments(webArgs);
            termsWebFragment.setProgressCallback(createTermsCallback());

            transaction = this.getChildFragmentManager().beginTransaction().replace(R.id.container, termsWebFragment, "TermsOfUseFragment");
            transaction.commit();

            return;
        }

        // Closing before any open has nothing to remove.
        if (termsWebFragment == null)
            return;

        transaction = this.getChildFragmentManager().beginTransaction().remove(termsWebFragment);
        transaction.commit();
    }

    @Override
    public void onBack() {
        // Back behaves exactly as cancel, including writing termsChoice and navigating.
        onCancelClick(binding.btnCancel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null)
            viewModel = new ViewModelProvider(getActivity()).get(AppStartViewModel.class);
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = TermsBinding.inflate(inflater, container, false);

        View view = binding.getRoot();
        binding.btnOk.setOnClickListener(this::onOkClick);
        binding.btnCancel.setOnClickListener(this::onCancelClick);

        binding.termsText.setText(getString(R.string.accept_terms_of_use));
        // Starts disabled until the progress callback reports a finished load.
        binding.cbAgree.setEnabled(false);
        binding.cbAgree.setOnCheckedChangeListener(this::onTermsCheckedChanged);

        // For the "ru" language the checkbox label is swapped for a different string resource.
        if (AppSession.getInstance().getCurrentLanguage().equals("ru"))
            binding.cbAgree.setText(R.string.loan_cb_agree);

        LinearLayout helpButton = view.findViewById(R.id.help_button);
        // The help button may be absent from the layout, so it is wired only when found.
        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(this::onHelpClick);
        }

        contentLoaded = false;
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so onActiveChanged skips view updates after destruction.
        viewCreated = false;
    }

    /**
     * Sends URLs containing the matched domain to an external viewer via ACTION_VIEW and returns
     * true for them. It returns false for every other URL, null included.
     */
    public static class TermsWebFragment extends WebPageFragment {

        @Override
        public boolean shouldOverrideUrl(String url) {

            if (url != null && url.contains("hsl.fi")) {
                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(url));
                startActivity(launchIntent);
                return true;
            }

            return false;
        }
    }
}
