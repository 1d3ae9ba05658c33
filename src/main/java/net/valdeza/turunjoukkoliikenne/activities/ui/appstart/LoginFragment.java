/*
 * Runs the username/password login form of the app-start flow and requests screen changes by
 * setting integer codes on the shared AppStartViewModel's navigation value. onCreateView builds
 * the validators, wires the buttons, the Enter key and the logo layout listeners, and sets
 * fileName and the region label from the shop configs. Each time the fragment becomes active after
 * its view exists, onActiveChanged resets the form and refills the username. A login click
 * validates the fields and stores a LoginRequest. It then either applies a shop config looked up
 * by username and waits for onLoginResult, or navigates at once.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ticket.dialog.AlertDialogs;
import app.ui.binding.FragmentLoginBinding;

import base.BaseFragment;
import model.LoginRequest;

import model.ApiResponse;
import auth.AuthManager;
import config.FeatureFlags;
import core.AppSession;

import validation.EmptyFieldValidator;
import validation.EmailValidator;
import validation.ValidatorGroup;

import util.EnterKeyListener;
import util.ErrorDialogHandler;
import util.FormatUtils;
import util.KeyboardUtils;
import util.ShopConfigManager;

import java.util.ArrayList;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.oulunjoukkoliikenne.R;

public class LoginFragment extends BaseFragment {
    private AppStartViewModel viewModel;
    private FragmentLoginBinding binding;
    private EmptyFieldValidator emptyFieldValidator;
    /**
     * Two checks in one group, email format first and then non-empty; onLoginClick runs it on the
     * login field.
     */
    private ValidatorGroup emailValidator;
    private EditText emailInput;
    private EditText passwordInput;
    private ImageView logoImage;
    /**
     * Region file name used for the region label; it starts empty and is set only in onCreateView,
     * from the session's region file or a config's "filename" property.
     */
    private String fileName = "";
    /**
     * True between onCreateView and onDestroy; onActiveChanged touches the views only while it is
     * set.
     */
    private boolean viewCreated = false;

    /**
     * The view model's saved username wins. If it is null or empty, the session's consumer id is
     * used, unless the session's last username is present and not rejected by AuthManager.
     * Example: saved name empty, consumer id "c1" and last username "u@x" accepted gives "u@x";
     * the same last username rejected keeps "c1".
     */
    private void restoreUsername() {
        String savedUsername = viewModel.savedUsername();

        if (savedUsername == null || savedUsername.isEmpty()) {
            // Fall back to the identifiers kept by the service client.
            savedUsername = AppSession.getInstance().getConsumerId();
            String lastUsername = AppSession.getInstance().getLastUsername();

            if (lastUsername != null) {
                if (!AuthManager.getInstance().isInvalidUsername(lastUsername)) {
                    savedUsername = lastUsername;
                } else if (savedUsername == null) {
                    // Reached when the last username is rejected and there is no consumer id, so
                    // the field gets an empty string instead of null.
                    savedUsername = "";
                }
            }
        }
        emailInput.setText(savedUsername);
    }

    /**
     * Puts focus and the soft keyboard on the email field when it is empty, otherwise on the
     * password field.
     */
    private void focusEmptyField() {
        if (emailInput.getText().toString().isEmpty()) {
            emailInput.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), emailInput);
        } else {
            passwordInput.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), passwordInput);
        }
    }

    /**
     * Shared end of a successful login: hides the keyboard, then requests navigation code 6.
     */
    private void navigateAfterLogin() {
        KeyboardUtils.hideKeyboard(getActivity(), binding.edPasswordInput);
        viewModel.getNavigation().setValue(6);
    }

    /**
     * The config is applied and the session re-initialised with its api_url, shop_id and
     * shop_password before the server and shop info are fetched with "force_skip_cache". The reply
     * goes to onLoginResult.
     */
    private void applyShopConfig(Properties config) {
        ShopConfigManager.getInstance().apply(config);
        String apiUrl = config.getProperty("api_url");
        String shopId = config.getProperty("shop_id");
        String shopPassword = config.getProperty("shop_password");
        AppSession.getInstance().initWithCredentials(apiUrl, shopId, shopPassword);
        AppSession.getInstance().loadServerAndShopInfo(response -> onLoginResult(response), "force_skip_cache");
    }

    /**
     * The button is disabled first, so repeated taps or Enter presses don't submit twice. It is
     * re-enabled here on a validation error and in onLoginResult on a refused reply; otherwise it
     * stays disabled until onActiveChanged.
     */
    synchronized private void onLoginClick(View v) {

        binding.btnLogin.setEnabled(false);

        boolean hasError = !emailValidator.validate(binding.edLoginInput);
        // Short-circuit: once the email has failed, the password is not checked, so a bad email
        // plus an empty password shows only the email error.
        hasError = hasError || !emptyFieldValidator.validate(binding.edPasswordInput);

        if (!hasError) {

            String username = "";
            String password = "";
            if (emailInput != null) {
                username= emailInput.getText().toString();
            }

            if (passwordInput != null) {
                password = passwordInput.getText().toString();
            }
            LoginRequest loginRequest = LoginRequest.create(username, password, 1);

            viewModel.loginRequest().setValue(loginRequest);

            // Without a context neither branch runs, so the request stays stored and the button
            // stays disabled until onActiveChanged.
            Context context = getContext();
            if (context != null) {
                Properties config = ShopConfigManager.getInstance()
                        .loadConfig(context.getAssets(), username);

                // A config found for this username means a server round trip ending in
                // onLoginResult; with none, navigation happens at once.
                if (config != null) {
                    applyShopConfig(config);
                } else {
                    navigateAfterLogin();
                }
            }
        } else {
            binding.btnLogin.setEnabled(true);
        }
    }

    /**
     * Starts the lost-password screen for result with request code 819, passing the typed username
     * as the "email" extra only when it is non-empty.
     */
    private void onLostPasswordClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(getContext(), LostPasswordActivity.class);
            if (binding.edLoginInput.getEditText() != null) {
                String username = emailInput.getText().toString();
                if (!username.isEmpty()) {
                    intent.putExtra("email", username);
                }
            }
            activity.startActivityForResult(intent, 819);
        }
    }

    private synchronized void onVirtualLoginClick(View v) {
        viewModel.getNavigation().setValue(9);
    }

    /**
     * The logo hides itself when it is shorter than before, oldBottom - oldTop being
     * the previous height. Example: the logo was 600 px tall and is now 400 px, so it is hidden.
     */
    private void hideLogoIfSmall(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view.getHeight() < (oldBottom - oldTop)) {
            logoImage.setVisibility(View.GONE);
        }
    }

    /**
     * Registered on rootView, so view here is the root. Example: the root was 1100 px tall and is
     * now 1700 px, so the logo becomes VISIBLE again; equal heights change nothing.
     */
    private void showLogoIfLarge(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view.getHeight() > (oldBottom - oldTop)) {
            logoImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts HelpActivity on the "login" topic with the SINGLE_TOP and CLEAR_TASK flags;
     * openLoginHelpFromIcon builds the same intent for the help image.
     */
    private void openLoginHelp(View view) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "login");
        startActivity(intent);
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", "login");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For an account login the field gets the session consumer id. Otherwise it gets the
     * preferences' last username, but only while relogin is required, and the relogin message is
     * shown. Without relogin the message is hidden and restoreUsername decides. An empty source
     * leaves the field as it was.
     */
    private void refreshUsername()
    {
        final String username;

        if (AuthManager.getInstance().isAccountLogin()) {
            username = AppSession.getInstance().getConsumerId();
            if (username == null || username.isEmpty()) {
                return;
            }
        } else {
            // A null LiveData value counts as no relogin required.
            final boolean reloginRequired = viewModel.reloginRequired().getValue() == Boolean.TRUE;
            if (!reloginRequired) {
                binding.messageReloginTxt.setVisibility(View.GONE);
                restoreUsername();
                return;
            }
            binding.messageReloginTxt.setVisibility(View.VISIBLE);
            username = AppSession.getInstance().getPreferences().getLastUsername();
            if (username.isEmpty()) {
                return;
            }
        }
        emailInput.setText(username);
    }

    /**
     * Scoped to the activity, so this fragment and LoginSelectFragment share one view model
     * instance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void openLoginHelpFromIcon(View view) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "login");
        startActivity(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        Context context = getContext();
        if (context != null) {
            emptyFieldValidator = new EmptyFieldValidator(context.getResources().getString(R.string.text_validator_field_empty));
        }

        emailValidator = new ValidatorGroup();
        emailValidator.add(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        emailValidator.add(new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty)));

        // Read once here; an account login hides the region label at the end of this method,
        // whatever the config count.
        final boolean accountUsedForLogin = AuthManager.getInstance().isAccountLogin();
        final String regionFile = AppSession.getInstance().getRegionFile();

        // fileName starts as the region file in use. With at most one config it is replaced by
        // that config's "filename". With several configs, the region file is used to look up the
        // region name.
        if (regionFile.length() > 0) {
            fileName = regionFile;
        }

        binding.btnLostPassword.setOnClickListener(this::onLostPasswordClick);
        binding.btnLogin.setOnClickListener(this::onLoginClick);
        binding.btnRegistration.setOnClickListener(this::onVirtualLoginClick);

        if (context != null) {
            FormatUtils.tintDrawables(binding.btnLostPassword.getCompoundDrawablesRelative(), ContextCompat.getColor(context, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(binding.btnLogin.getCompoundDrawablesRelative(), ContextCompat.getColor(context, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(binding.btnRegistration.getCompoundDrawablesRelative(), ContextCompat.getColor(context, R.color.app_button_icon_color));
        }

        // The EditTexts inside the two input layouts; the form methods and onActiveChanged all
        // work on these references.
        emailInput = binding.edLoginInput.getEditText();
        passwordInput = binding.edPasswordInput.getEditText();

        logoImage = binding.getRoot().findViewById(R.id.imageView);

        // The two listeners work as a pair: the logo hides itself when its own height drops, and
        // the root view's growth shows it again.
        logoImage.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> hideLogoIfSmall(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        binding.rootView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> showLogoIfLarge(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        LinearLayout helpbutton = root.findViewById(R.id.help_button);
        if (helpbutton != null) {
            helpbutton.setVisibility(View.VISIBLE);
            helpbutton.setOnClickListener(this::openLoginHelp);
        }

        ImageView helpImage = binding.helpImage;
        if (helpImage != null) {
            helpImage.setOnClickListener(this::openLoginHelpFromIcon);
        }

        binding.btnLostPassword.setEnabled(true);
        String hint = getResources().getString(R.string.login_title_password);
        binding.edPasswordInput.setHint(hint);
        emailInput.setEnabled(true);

        emailInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryTextColor));

        // Enter in the password field runs the same synchronized path as the login button, while
        // the button is enabled.
        binding.edPasswordInput.setOnKeyListener(new EnterKeyListener() {
            @Override
            public void onEnter(View view) {

                if (binding.btnLogin.isEnabled())
                    onLoginClick(view);
            }
        });


        ArrayList<Properties> configs = ShopConfigManager.getInstance().getConfigFiles();
        // One config: the label is hidden and fileName becomes that config's "filename". No
        // config: the default config's "filename" is used if a default exists; otherwise fileName
        // keeps the region file value or stays empty.
        if (configs.size() <= 1) {

            binding.txtRegion.setVisibility(View.GONE);
            if (configs.size() == 1) {
                Properties config = configs.get(0);
                fileName = config.getProperty("filename");
            } else {

                Properties config = ShopConfigManager.getInstance().getDefaultConfig();
                if (config != null) {
                    fileName = config.getProperty("filename");
                }
            }
        } else {
            // With several configs the label shows the region name for fileName in the current
            // language; an empty fileName leaves the layout text.
            String language =  AppSession.getInstance().getCurrentLanguage();

            if (fileName.length() > 0) {
                String regionTitle = ShopConfigManager.getInstance().getRegionName(getContext(), fileName, language);
                binding.txtRegion.setText(regionTitle);
            }
        }

        if (accountUsedForLogin) {
          binding.txtRegion.setVisibility(View.GONE);
        }

        // onActiveChanged does nothing until the view exists; onDestroy clears this flag again.
        viewCreated = true;
        return root;
    }

    @Override
    public void onActiveChanged(boolean isActive) {
        if (isActive && viewCreated) {
            // Clears the flag that onBack here and LoginSelectFragment.onBack set to TRUE.
            viewModel.loginSelectDone().setValue(Boolean.FALSE);
            passwordInput.getText().clear();

            // Ends the disabled state that onLoginClick leaves after a navigation.
            binding.btnLogin.setEnabled(true);

            // refreshUsername may overwrite what restoreUsername wrote, so focus is computed again
            // afterwards. Example: restoreUsername leaves the field empty and focus goes to email;
            // refreshUsername then sets the consumer id, so the second call moves focus to the
            // password.
            restoreUsername();
            focusEmptyField();
            refreshUsername();

            focusEmptyField();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    /**
     * Success navigates with the button still disabled; a failure re-enables it and shows an
     * error. It always returns false to the loadServerAndShopInfo callback.
     */
    private boolean onLoginResult(ApiResponse response) {
        if (response.isSuccess()) {
            navigateAfterLogin();
        } else {
            binding.btnLogin.setEnabled(true);
            showLoginError(response);
        }
        return false;
    }

    /**
     * Error code 5 gets the fixed login-failed dialog; every other error goes to
     * ErrorDialogHandler with the full response. Without an activity nothing is shown.
     */
    private void showLoginError(ApiResponse response) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (response.getErrorCode() == 5) {
                AlertDialogs.showMessage(activity.getSupportFragmentManager(),
                        R.string.dlg_login_failed_title,
                        R.string.dlg_login_failed_message);
            } else {
                ErrorDialogHandler.show(activity.getSupportFragmentManager(),
                        activity,
                        response);
            }
        }
    }

    /**
     * Clears the pending login and the relogin flag, then picks a navigation code. Relogin
     * required gives 18; an activity intent with the "loginLostPasswordUsed" extra gives -2;
     * anything else gives 7.
     */
    @Override
    public void onBack() {

        if (FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN")) {
            if (viewModel != null) {
                viewModel.loginSelectDone().setValue(Boolean.TRUE);
            }
        }

        viewModel.getLoginPending().setValue(false);

        // Read before the next line resets it, because the target below depends on the old value.
        final boolean reloginRequired = viewModel.reloginRequired().getValue() == Boolean.TRUE;
        viewModel.reloginRequired().setValue(false);

        int targetId;

        if (reloginRequired) {
            targetId = 18;
        }

        else if (getActivity() != null && getActivity().getIntent() != null) {

            Bundle extras = getActivity().getIntent().getExtras();

            if (extras != null && extras.containsKey("loginLostPasswordUsed")) {
                targetId = -2;
                }
            else {
                targetId = 7;
            }
        } else {
            targetId= 7;
        }

        viewModel.getNavigation().setValue(targetId);
    }
}
