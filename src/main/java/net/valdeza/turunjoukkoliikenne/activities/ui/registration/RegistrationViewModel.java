/*
 * Holds the registration form state as lazily created LiveData fields and sends the registration
 * request. submitRegistration builds a parameter map from the email, the password and an optional
 * telephone number. It passes the map and resultCallback to the register call on the session
 * preferences, and the reply is written into registrationResult for observers. The constructor
 * seeds email and password with empty strings and forceSkipCache with FALSE, so the first
 * submission finds FALSE and sets both forceSkipCache and inProgress to true.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import core.AppSession;

import callbacks.ResponseCallback;

import model.ApiResponse;

public class RegistrationViewModel extends ViewModel {
    private MutableLiveData<String> email;
    private MutableLiveData<Integer> errorCode;
    private MutableLiveData<Boolean> formValid;
    private MutableLiveData<Boolean> forceSkipCache;
    private MutableLiveData<String> hint;
    private MutableLiveData<Boolean> inProgress;
    private MutableLiveData<ApiResponse> registrationResult;
    private MutableLiveData<String> password;
    private MutableLiveData<String> telephone;
    private MutableLiveData<String> username;
    /**
     * Kept in a field so every register call is handed the same callback instance.
     */
    private final ResponseCallback resultCallback = apiResponse -> handleResponse(apiResponse);

    public RegistrationViewModel() {
        getEmail().setValue("");
        getPassword().setValue("");
        getForceSkipCache().setValue(Boolean.FALSE);
    }

    /**
     * A missing or empty email or password is logged and left out rather than rejected, so the map
     * may lack required keys; telephone is added only when non-empty and is omitted without a log.
     * Example: email "a@b", password "" and telephone null give a map holding only
     * consumer_str_email.
     */
    private HashMap<String, Object> buildConsumerParams() {
        HashMap<String, Object> map = new HashMap<>();
        String email = getEmail().getValue();
        if (email == null || email.isEmpty()) {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_email missing!");
        } else {
            map.put("consumer_str_email", email);
        }
        String password = getPassword().getValue();
        if (password == null || password.isEmpty()) {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_password missing!");
        } else {
            map.put("consumer_str_password", password);
        }
        String telephone = getTelephone().getValue();
        if (telephone != null && !telephone.isEmpty()) {
            map.put("consumer_str_telephone", telephone);
        }
        return map;
    }

    /**
     * Every response, success or not, is handed to registrationResult for observers.
     */
    private boolean handleResponse(ApiResponse apiResponse) {
        // LiveData.setValue must be called on the main thread, so the register callback has to be
        // delivered there.
        getRegistrationResult().setValue(apiResponse);
        return true;
    }

    /**
     * Each getter creates its LiveData on first use, so callers never receive null and later calls
     * return the same instance.
     */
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

    void submitRegistration() {
        // This compares by reference against Boolean.FALSE. The constructor stored that same
        // object, so the first call passes. After true is stored, later calls skip this block and
        // leave inProgress as it is.
        if (getForceSkipCache().getValue() == Boolean.FALSE) {
            getForceSkipCache().setValue(true);
            getInProgress().setValue(true);
        }
        HashMap<String, Object> params = buildConsumerParams();
        // The reply arrives through resultCallback and ends up in registrationResult.
        AppSession.getInstance().getPreferences().register(this.resultCallback, params, "force_skip_cache");
    }

    MutableLiveData<Boolean> getForceSkipCache() {
        if (this.forceSkipCache == null) {
            this.forceSkipCache = new MutableLiveData<>();
        }
        return this.forceSkipCache;
    }

    MutableLiveData<ApiResponse> getRegistrationResult() {
        if (this.registrationResult == null) {
            this.registrationResult = new MutableLiveData<>();
        }
        return this.registrationResult;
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
