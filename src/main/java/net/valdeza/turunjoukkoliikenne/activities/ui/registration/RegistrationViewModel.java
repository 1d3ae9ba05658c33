package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import core.AppSession;

import callbacks.ResponseCallback;

import model.ApiResponse;

/**
 * Holds registration form state shared across fragments. Each LiveData is created on first access
 * by its getter, so the getters never return null.
 */
public class RegistrationViewModel extends ViewModel {
    private MutableLiveData<String> email;
    private MutableLiveData<Integer> errorCode;
    private MutableLiveData<Boolean> formValid;
    private MutableLiveData<Boolean> forceSkipCache;
    private MutableLiveData<String> hint;
    private MutableLiveData<Boolean> inProgress;
    private MutableLiveData<ApiResponse> loginResult;
    private MutableLiveData<String> password;
    private MutableLiveData<String> telephone;
    private MutableLiveData<String> username;
    private final ResponseCallback resultCallback = apiResponse -> handleResponse(apiResponse);

    /**
     * Email and password are given empty strings and forceSkipCache is given Boolean.FALSE, which
     * is the value submitRegistration compares against.
     */
    public RegistrationViewModel() {
        getEmail().setValue("");
        getPassword().setValue("");
        getForceSkipCache().setValue(Boolean.FALSE);
    }

    /**
     * Null or empty email and password are only logged and left out of the map, so a request can
     * still be built without them. Telephone is optional. Example: email "a@b", password "",
     * telephone null gives a map holding only consumer_str_email.
     */
    private HashMap<String, Object> buildConsumerParams() {
        HashMap<String, Object> map = new HashMap<>();
        String strF = getEmail().getValue();
        if (strF == null || strF.isEmpty()) {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_email missing!");
        } else {
            map.put("consumer_str_email", strF);
        }
        String strF2 = getPassword().getValue();
        if (strF2 == null || strF2.isEmpty()) {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_password missing!");
        } else {
            map.put("consumer_str_password", strF2);
        }
        String strF3 = getTelephone().getValue();
        if (strF3 != null && !strF3.isEmpty()) {
            map.put("consumer_str_telephone", strF3);
        }
        return map;
    }

    /**
     * Every response, success or not, is handed to loginResult for observers.
     */
    private boolean handleResponse(ApiResponse apiResponse) {
        getLoginResult().setValue(apiResponse);
        return true;
    }

    MutableLiveData<Integer> getErrorCode() {
        if (this.errorCode == null) {
            this.errorCode = new MutableLiveData<>();
        }
        return this.errorCode;
    }

    MutableLiveData<Boolean> getFormValid() {
        if (this.formValid == null) {
            this.formValid = new MutableLiveData<>();
        }
        return this.formValid;
    }

    MutableLiveData<Boolean> getInProgress() {
        if (this.inProgress == null) {
            this.inProgress = new MutableLiveData<>();
        }
        return this.inProgress;
    }

    MutableLiveData<String> getUsername() {
        if (this.username == null) {
            this.username = new MutableLiveData<>();
        }
        return this.username;
    }

    MutableLiveData<String> getHint() {
        if (this.hint == null) {
            this.hint = new MutableLiveData<>();
        }
        return this.hint;
    }

    MutableLiveData<String> getTelephone() {
        if (this.telephone == null) {
            this.telephone = new MutableLiveData<>();
        }
        return this.telephone;
    }

    /**
     * The == compares references with Boolean.FALSE, so null or a separately created false Boolean
     * does not match. Only a match marks progress and flips the flag; the request is sent either
     * way.
     */
    void submitRegistration() {
        if (getForceSkipCache().getValue() == Boolean.FALSE) {
            getForceSkipCache().setValue(true);
            getInProgress().setValue(true);
        }
        HashMap<String, Object> mapBuildConsumerParams = buildConsumerParams();
        // The reply arrives through resultCallback and ends up in loginResult.
        AppSession.getInstance().getPreferences().register(this.resultCallback, mapBuildConsumerParams, "force_skip_cache");
    }

    MutableLiveData<Boolean> getForceSkipCache() {
        if (this.forceSkipCache == null) {
            this.forceSkipCache = new MutableLiveData<>();
        }
        return this.forceSkipCache;
    }

    MutableLiveData<ApiResponse> getLoginResult() {
        if (this.loginResult == null) {
            this.loginResult = new MutableLiveData<>();
        }
        return this.loginResult;
    }

    MutableLiveData<String> getEmail() {
        if (this.email == null) {
            this.email = new MutableLiveData<>();
        }
        return this.email;
    }

    MutableLiveData<String> getPassword() {
        if (this.password == null) {
            this.password = new MutableLiveData<>();
        }
        return this.password;
    }
}
