/*
 * Builds the account tab from a view binding. The account section gets the PIN, user info,
 * change-user and language controls. The about section gets the consumer number and links to the
 * app info and terms of use. Every button starts another activity, except changing user: that
 * first asks in a confirmation dialog and then drops the login in startOver. Choosing another
 * language saves it in the session's preferences and restarts MainActivity in a fresh task, and
 * the binding exists only between onCreateView and onDestroyView.
 */
package fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

import app.ticket.dialog.AlertDialogs;
import app.ui.binding.NativeSettingsVirtualUserBinding;
import app.ui.binding.SettingsAboutBinding;
import app.ui.binding.SettingsAccountBinding;
import core.AppSession;
import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;

/**
 * The account tab of a registered user: the consumer number, the user info, the app PIN, the app's language,
 * switching user (after a confirmation the login is dropped and the app starts over), the app's
 * info and the terms of use. A new language restarts the main screen in it.
 */
public class SettingsFragment extends BaseFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView; the fragment can outlive its view, so
     * holding the binding longer would keep the old view tree alive.
     */
    protected NativeSettingsVirtualUserBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NativeSettingsVirtualUserBinding.inflate(inflater, container, false);
        SettingsAccountBinding account = binding.settingsVirtualUserOptions;
        SettingsAboutBinding about = binding.settingsVirtualUserOtherOptions;

        binding.viewLogo.setImageResource(R.drawable.logo_full);
        binding.logoImage.setImageResource(R.drawable.logo_compact);
        binding.registeredFeatures.setVisibility(View.GONE);

        // The e-mail entry here and the feedback entry below are always hidden on this tab.
        account.addEmail.setVisibility(View.GONE);
        // Each listener calls requireContext when clicked, not when set up, so it uses the context
        // the fragment is attached to at that moment.
        account.changePinButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePinActivity.class)));
        account.userInfoButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), SettingsUserInfoActivity.class)));
        account.changeUser.setOnClickListener(v -> confirmChangeUser());
        setupLanguages(account);

        String consumerNumber = AppSession.getInstance().getPreferences().getConsumerNumber();
        about.consumerNumber.setText(consumerNumber);
        // A null or empty number hides both the number and its heading, so no heading shows
        // without a value.
        int numberVisibility = consumerNumber == null || consumerNumber.isEmpty() ? View.GONE : View.VISIBLE;
        about.consumerNumber.setVisibility(numberVisibility);
        about.consumerNumberHeading.setVisibility(numberVisibility);
        about.feedbackButton.setVisibility(View.GONE);
        about.appInfoButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), AboutActivity.class)));
        about.termsOfUseButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), TermsOfUseActivity.class)));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void setupLanguages(SettingsAccountBinding account) {
        // The names array and the codes array must have the same length and order: the spinner
        // shows names, and a chosen position is looked up in codes.
        List<String> codes = Arrays.asList(getResources().getStringArray(R.array.settings_language_codes));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.settings_language_names));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        account.languageSpinner.setAdapter(adapter);
        // indexOf gives -1 when the current language is not a listed code; Math.max then shows the
        // first entry.
        int current = codes.indexOf(AppSession.getInstance().getCurrentLanguage());
        account.languageSpinner.setSelection(Math.max(current, 0));
        // Android also calls onItemSelected for the initial selection; for a listed current
        // language changeLanguage ignores it because the code equals the current one.
        account.languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeLanguage(codes.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void changeLanguage(String language) {
        // Re-choosing the current language does nothing, which keeps the spinner's first callback
        // from restarting the app.
        if (language.equals(AppSession.getInstance().getCurrentLanguage())) {
            return;
        }
        AppSession.getInstance().getPreferences().setLanguage(language);
        Intent restart = new Intent(requireContext(), MainActivity.class);
        restart.putExtra("LANGUAGE_CHANGE_RESTART", true);
        // NEW_TASK together with CLEAR_TASK removes every activity of the old task, so no screen
        // drawn in the old language stays on the back stack.
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(restart);
    }

    private void confirmChangeUser() {
        AlertDialogs.showConfirmDialog(getParentFragmentManager(), R.string.settings_change_user,
                R.string.settings_change_user_message, (dialog, which) -> {
                    // Only the confirming button drops the login; any other button leaves the
                    // session as it is.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startOver();
                    }
                });
    }

    /**
     * Drops the login and opens the app's start screen.
     */
    private void startOver() {
        AppSession.getInstance().setRememberMe(false);
        AppSession.getInstance().clearSession();
        // The launch intent of this package, so the user lands on the app's start screen; when the
        // package has none, nothing is started, though the login is already cleared.
        Intent start = requireContext().getPackageManager().getLaunchIntentForPackage(requireContext().getPackageName());
        if (start != null) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(start);
        }
    }
}
