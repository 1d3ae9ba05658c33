package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.milafen.oulunjoukkoliikenne.R;

import callbacks.RequestCallback;
import core.AppSession;
import core.UserSession;
import model.ApiResponse;
import model.LoginRequest;
import model.LoginResult;
import storage.PreferenceStore;

/**
 * State shared by AppStartActivity and its pages. The pages post navigation codes, which the
 * activity turns into the next page (see AppStartActivity.navigate). The state is 1 when loading
 * or logging in failed for lack of a connection, 2 when the server and shop info is loaded and -1
 * when a login answer is in loginResult.
 */
public class AppStartViewModel extends ViewModel {

    /** Navigation code of the consumer login page; the other codes come from the pages. */
    public static final int NAV_CONSUMER_LOGIN = 5;

    private static final String KEY_WELCOME_SHOWN = "app_start_welcome_shown";

    private final MutableLiveData<Integer> navigation = new MutableLiveData<>();
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loginPending = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> loginSelectDone = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> reloginRequired = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> needsLogin = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> showWelcome = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> requestLocation = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> permissionResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> closeRequest = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> termsChoice = new MutableLiveData<>();
    private final MutableLiveData<Integer> loginAction = new MutableLiveData<>();
    /** Location, and from Android 13 on the ticket notification too. */
    private final MutableLiveData<List<String>> requiredPermissions = new MutableLiveData<>(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.POST_NOTIFICATIONS)
                    : Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
    private final MutableLiveData<ArrayList<String>> features = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<String> phoneNumber = new MutableLiveData<>();
    private final MutableLiveData<ApiResponse> activationResult = new MutableLiveData<>();
    private final MutableLiveData<ApiResponse> phoneNumberResult = new MutableLiveData<>();
    private final MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private final MutableLiveData<LoginRequest> loginRequest = new MutableLiveData<>();

    private String fragmentTag = "";
    private String loginType = null;
    private boolean registrationFlow = false;
    private boolean regionChange = false;
    private String savedUsername = null;
    private String activationCode = "";
    private String errorMessage = "";
    private GoogleSignInAccount googleAccount = null;

    public AppStartViewModel() {
        showWelcome.setValue(store() != null && !store().getBoolean(KEY_WELCOME_SHOWN, false));
    }

    private static PreferenceStore store() {
        return AppSession.getInstance().getPreferences().getStore();
    }

    private static UserSession session() {
        return AppSession.getInstance().getPreferences();
    }

    // ---- live data

    public MutableLiveData<Integer> getNavigation() {
        return navigation;
    }

    public MutableLiveData<Integer> getState() {
        return state;
    }

    public MutableLiveData<Boolean> getLoginPending() {
        return loginPending;
    }

    public MutableLiveData<Boolean> loginSelectDone() {
        return loginSelectDone;
    }

    public MutableLiveData<Boolean> reloginRequired() {
        return reloginRequired;
    }

    public MutableLiveData<Boolean> needsLogin() {
        return needsLogin;
    }

    public MutableLiveData<Boolean> getShowWelcome() {
        return showWelcome;
    }

    /**
     * True while the location permission still has to be asked for.
     */
    public MutableLiveData<Boolean> getRequestLocation() {
        return requestLocation;
    }

    public MutableLiveData<Boolean> getPermissionResult() {
        return permissionResult;
    }

    public MutableLiveData<Boolean> getCloseRequest() {
        return closeRequest;
    }

    public MutableLiveData<Integer> getTermsChoice() {
        return termsChoice;
    }

    public MutableLiveData<Integer> getLoginAction() {
        return loginAction;
    }

    public MutableLiveData<List<String>> getRequiredPermissions() {
        return requiredPermissions;
    }

    /**
     * The verifications the server still waits for ("smsverify", "emailverify").
     */
    public MutableLiveData<ArrayList<String>> getFeatures() {
        return features;
    }

    public MutableLiveData<String> getPhoneNumber() {
        return phoneNumber;
    }

    public MutableLiveData<ApiResponse> getActivationResult() {
        return activationResult;
    }

    public MutableLiveData<ApiResponse> getPhoneNumberResult() {
        return phoneNumberResult;
    }

    public MutableLiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public MutableLiveData<LoginRequest> loginRequest() {
        return loginRequest;
    }

    // ---- page and flow

    /**
     * The tag of the page shown. A new page starts without a state, so it does not act on the
     * state of the page before it.
     */
    public String getFragmentTag() {
        return fragmentTag;
    }

    void setFragmentTag(String tag) {
        fragmentTag = tag;
        state.setValue(null);
    }

    /**
     * "consuLogin", "virtuLogin" or null.
     */
    public String getLoginType() {
        return loginType;
    }

    void setLoginType(String type) {
        loginType = type;
        googleAccount = null;
    }

    public boolean isRegistrationFlow() {
        return registrationFlow;
    }

    void setRegistrationFlow(boolean registration) {
        registrationFlow = registration;
    }

    public boolean isRegionChange() {
        return regionChange;
    }

    void setRegionChange(boolean change) {
        regionChange = change;
    }

    public boolean isClosing() {
        return closeRequest.getValue() == Boolean.TRUE;
    }

    void setWelcomeShown() {
        showWelcome.setValue(false);
        if (store() != null) {
            store().putBoolean(KEY_WELCOME_SHOWN, true);
        }
    }

    /**
     * True while the login still waits for the SMS code.
     */
    boolean needsActivation() {
        ArrayList<String> list = features.getValue();
        return list != null && list.contains("smsverify");
    }

    /**
     * The e-mail typed on the lost password page, or null.
     */
    public String savedUsername() {
        return savedUsername;
    }

    void setSavedUsername(String username) {
        savedUsername = username;
    }

    // ---- loading

    /**
     * Loads the server and shop info: state 2 when it is in, else 1.
     */
    public void startLoading() {
        AppSession.getInstance().loadServerAndShopInfo(this::onShopInfo, "force_skip_cache");
    }

    /**
     * Loads the server and shop info again, after a failure.
     */
    public void resetLoading() {
        startLoading();
    }

    private boolean onShopInfo(ApiResponse response) {
        state.setValue(response.isSuccess() ? 2 : 1);
        return true;
    }

    // ---- login

    /**
     * Starts the consumer login page, which logs in with what the user gave.
     */
    public void startConsumerLogin() {
        loginType = "consuLogin";
        navigation.setValue(NAV_CONSUMER_LOGIN);
    }

    public void loginWithGoogle(GoogleSignInAccount account) {
        loginType = "consuLogin";
        googleAccount = account;
        navigation.setValue(NAV_CONSUMER_LOGIN);
    }

    /**
     * Logs in: a virtual user for "virtuLogin", else with the Google account or the e-mail and
     * password given, else checks the login kept from before. The answer goes to loginResult with
     * state -1, or state 1 without a connection.
     */
    public void requestLogin() {
        UserSession session = session();
        LoginRequest request = loginRequest.getValue();
        if ("virtuLogin".equals(loginType)) {
            session.loginVirtual(this::onLoginAnswer);
        } else if (googleAccount != null) {
            session.loginWithGoogle(googleAccount.getIdToken(), googleAccount.getEmail(),
                    googleAccount.getDisplayName(), this::onLoginAnswer);
        } else if (request != null) {
            session.login(request.getUsername(), request.getPassword(), this::onLoginAnswer);
        } else if (session.hasLoginUser()) {
            session.queryConsumerDetails(new RequestCallback() {
                @Override
                public boolean onSuccess(ApiResponse response) {
                    return onLoginAnswer(response);
                }

                @Override
                public boolean onError(ApiResponse response) {
                    return onLoginAnswer(response);
                }
            }, null, "force_skip_cache", true);
        } else {
            errorMessage = getString(R.string.dlg_login_failed_message);
            loginResult.setValue(new LoginResult(5));
            state.setValue(-1);
        }
    }

    private boolean onLoginAnswer(ApiResponse response) {
        if (response.getErrorCode() == 1) {
            // no connection
            state.setValue(1);
            return true;
        }
        boolean ok = response.isSuccess() || response.isAccepted();
        ArrayList<String> verifications = response.getVerifications();
        features.setValue(verifications != null ? new ArrayList<>(verifications) : new ArrayList<>());
        String phone = response.getJson().optString("pending_phone", "");
        if (phone.isEmpty()) {
            phone = response.getJson().optString("phone", "");
        }
        if (!phone.isEmpty()) {
            phoneNumber.setValue(phone);
        }
        if (ok) {
            errorMessage = "";
        } else if (response.getErrorCode() == 5) {
            errorMessage = getString(R.string.dlg_login_failed_message);
        } else if (!response.getMessage().isEmpty()) {
            errorMessage = response.getMessage();
        } else {
            errorMessage = getString(R.string.app_start_login_error);
        }
        loginResult.setValue(new LoginResult(ok ? 0 : response.getErrorCode()));
        state.setValue(-1);
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatusMessage() {
        return getString(R.string.startup_no_network_no_user_msg);
    }

    /**
     * The user id of the login kept for this device (the user made a PIN), or null.
     */
    public String getStoredAccountId() {
        return session().isTicketsEnabled() ? session().getUserId() : null;
    }

    /**
     * True when the kept login may be used without the server.
     */
    public boolean canProceed() {
        return session().isTicketsEnabled();
    }

    // ---- phone activation

    public void setActivationCode(String code) {
        activationCode = code != null ? code : "";
    }

    /**
     * Sends the SMS code typed or received; the answer goes to activationResult.
     */
    void sendActivationCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("verifyid", activationCode);
        session().postConsumerRequest(this::onActivationAnswer, params, "force_skip_cache");
    }

    private boolean onActivationAnswer(ApiResponse response) {
        if (response.isSuccess() || response.isAccepted()) {
            ArrayList<String> list = new ArrayList<>();
            JSONArray values = response.getJson().optJSONArray("features");
            if (values != null) {
                for (int i = 0; i < values.length(); i++) {
                    list.add(values.optString(i));
                }
            }
            features.setValue(list);
        }
        activationResult.setValue(response);
        return true;
    }

    /**
     * Changes the phone number; the server sends a new SMS code to it. The number is kept only
     * when the server takes it; its answer goes to phoneNumberResult.
     */
    public void setPhoneNumber(String number) {
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_telephone", number);
        session().postConsumerRequest(response -> onPhoneNumberAnswer(number, response), params, "force_skip_cache");
    }

    private boolean onPhoneNumberAnswer(String number, ApiResponse response) {
        if (response.isSuccess()) {
            phoneNumber.setValue(number);
        }
        phoneNumberResult.setValue(response);
        return true;
    }

    private static String getString(int id) {
        Context context = AppSession.getInstance().getContext();
        return context != null ? context.getString(id) : "";
    }
}
