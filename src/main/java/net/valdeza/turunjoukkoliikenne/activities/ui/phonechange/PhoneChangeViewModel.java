/*
 * Holds the state of the phone change flow, shared by the activity and both fragments. The first
 * getStateData call with no state queries the consumer details and maps the answer to the phone
 * step or the code step. setPhoneNumber posts a new number and submitActivationCode posts a code,
 * and each response handler sets the next state and may update the number. The number being
 * verified, the last API response and the server error info are kept here for the views to read.
 * setContext must run before the first getStateData, since the query's error handler reads the
 * context.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import model.ApiResponse;

import errors.ErrorParser;

import callbacks.RequestCallback;

import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONException;
import org.json.JSONObject;

import util.ErrorDialogHandler;

import core.AppSession;

public class PhoneChangeViewModel extends ViewModel {
    /**
     * Negative values are failures and positive values are steps; PhoneChangeActivity.handleState
     * has a case for each of them.
     */
    final static int STATE_ACTIVATION_ERROR = -2;
    final static int STATE_ERROR = -1;
    final static int STATE_ENTER_PHONE = 1;
    final static int STATE_OK = 2;
    final static int STATE_ENTER_CODE = 3;
    final static int STATE_LOADING = 4;
    final static int STATE_PHONE_CHANGED = 5;
    final static int STATE_WRONG_CREDENTIALS = 6;

    /**
     * Null until the first getStateData call, which treats that null as the signal to start the
     * consumer query.
     */
    private final MutableLiveData<Integer> stateData = new MutableLiveData<>();
    private final MutableLiveData<ErrorParser.ErrorInfo> errorData = new MutableLiveData<>();
    /**
     * The number shown and being verified; it starts empty and is set from server answers or by
     * setPhoneNumber.
     */
    private String phoneNumber = "";

    Context context;
    JsonParser jsonParser = new JsonParser();
    /**
     * The most recent response from any of the three requests, read by the views to build error
     * dialogs.
     */
    private ApiResponse lastResult = null;

    // Handle activation response
    //
    private boolean onActivationResponse(ApiResponse result) {
        lastResult = result;

        // Status 1 is the only success path (status 1 with code 1 is no connection, an error). An
        // empty parsed value means the code was accepted, and any other text counts as an
        // activation error.
        if (result.isSuccess()) {
            String text = null;
            try {
                JSONObject jsonBody = result.getJson();
                text = jsonParser.parseValue(jsonBody);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (text.isEmpty())
                stateData.setValue(STATE_PHONE_CHANGED);
            else
                stateData.setValue(STATE_ACTIVATION_ERROR);
        } else
            stateData.setValue(STATE_ERROR);
        return true;
    }

    // Handle the phone number validation response
    //
    private boolean onPhoneNumberResponse(ApiResponse result) {
        lastResult = result;
        // On success, a non-empty value is taken as the number to verify and leads to code entry.
        // An empty value means the number changed with no code needed. No connection (status 1
        // with code 1) goes to the error branch.
        if (result.isSuccess()) {
            JSONObject jsonBody = new JSONObject();
            String message = null;
            try {
                jsonBody = result.getJson();
                message = jsonParser.parseValue(jsonBody);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (message.isEmpty())
                stateData.setValue(STATE_PHONE_CHANGED);
            else {
                phoneNumber = message;
                stateData.setValue(STATE_ENTER_CODE);
            }
        } else if (result.getStatus()==64) {
            // Status 64 is still an error, but it also takes the number from the response with
            // parseNumber, falling back to the consumer number on file when that is empty or the
            // JSON can't be read.
            stateData.setValue(STATE_ERROR);
            // Both fragments observe the error data to show the server's message.
            getErrorData().setValue(result.getError());
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody = result.getJson();
                String message = jsonParser.parseNumber(jsonBody);
                if (message.isEmpty())
                    message = AppSession.getInstance().getPreferences().getConsumer().getPhoneNumber();
                phoneNumber = message;
            } catch (JSONException e) {
                e.printStackTrace();
                phoneNumber = AppSession.getInstance().getPreferences().getConsumer().getPhoneNumber();
            }
        } else {
            stateData.setValue(STATE_ERROR);
            getErrorData().setValue(result.getError());
        }
        return false;
    }

    // Proceed to next state, asking for phone number
    //
    private void requestPhoneVerification(final Context context) {
        // LOADING is set first so the activity shows the progress dialog while the query runs.
        stateData.setValue(STATE_LOADING);
        AppSession.getInstance().getPreferences().queryConsumerDetails(new RequestCallback() {
            @Override
            public boolean onSuccess(ApiResponse result) {
                int opStatus = result.getStatus();
                lastResult = result;
                switch (opStatus) {
                    // Status 1: an empty parsed value asks for a phone number, and any other value
                    // is taken as the number to verify and leads to the code step.
                    case 1:
                        // Parse the phone number from the response
                        JSONObject jsonBody = new JSONObject();
                        try {
                            jsonBody = result.getJson();
                            String phoneNumber = jsonParser.parseValue(jsonBody);
                            if (phoneNumber.isEmpty())
                                stateData.setValue(STATE_ENTER_PHONE);
                            else {
                                PhoneChangeViewModel.this.phoneNumber = phoneNumber;
                                stateData.setValue(STATE_ENTER_CODE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // A missing verification list, or one that names neither "smsverify" nor
                    // "emailverify", means the number is asked for. Otherwise "smsverify" leads to
                    // the number or code step and "emailverify" to the phone step.
                    case 16: // Review required user details
                        // Determine what we need to ask from the user
                        ArrayList<String> requirements = result.getVerifications();
                        boolean needsEmail = false;
                        boolean needsCode = false;
                        boolean needsNumber = true;
                        // For example, ["smsverify"] gives needsCode true and needsNumber false,
                        // so the parsed value picks the phone or code step; ["emailverify"] gives
                        // only the phone step; ["other"] keeps needsNumber true.
                        if (requirements!=null) {
                            needsEmail= requirements.contains("emailverify");
                            needsCode= requirements.contains("smsverify");
                            needsNumber = !needsEmail && !needsCode;
                        }
                        if (needsNumber || needsCode) {
                            jsonBody = new JSONObject();
                            String text = null;
                            try {
                                jsonBody = result.getJson();
                                text = jsonParser.parseValue(jsonBody);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(text==null || text.isEmpty())
                                stateData.setValue(STATE_ENTER_PHONE);
                            else {
                                phoneNumber = text;
                                stateData.setValue(STATE_ENTER_CODE);
                            }
                        }
                        // When both verifications are listed, this runs after the parse branch
                        // above, so STATE_ENTER_PHONE is the last value set.
                        if (needsEmail)
                            stateData.setValue(STATE_ENTER_PHONE);
                        break;
                    default:
                        // Any other status is an error, with the server message logged.
                        Log.e("PhoneChangeViewModel", "onComplete: ERROR "
                                + result.getMessage());
                        stateData.setValue(STATE_ERROR);
                        break;
                }
                return false;
            }
            @Override
            public boolean onError(ApiResponse result) {
                ErrorParser.ErrorInfo errorInfo = result.getError();
                lastResult = result;
                int nextState = STATE_ERROR;

                // Wrong credentials are recognised by the user-facing error text containing the
                // wrong_credentials string, so the match follows the context's language.
                if (ErrorDialogHandler.getErrorMessage(errorInfo, context).contains(context.getString(R.string.wrong_credentials)))
                    nextState = STATE_WRONG_CREDENTIALS;

                stateData.setValue(nextState);
                return false;
            }
        }, new HashMap<>(), "force_skip_cache", Boolean.FALSE);
    }

    String getPhoneNumber() {
        return phoneNumber;
    }

    public ApiResponse getLastResult() {
        return lastResult;
    }

    /**
     * Every read goes through here, so the first caller, whichever it is, starts the consumer
     * query; later calls just return the same LiveData.
     */
    public MutableLiveData<Integer> getStateData() {
        Integer state = stateData.getValue();
        if (state==null) {
            stateData.setValue(STATE_LOADING);
            requestPhoneVerification(context);
        }
        return stateData;
    }

    MutableLiveData<ErrorParser.ErrorInfo> getErrorData() {
        ErrorParser.ErrorInfo info = errorData.getValue();
        // Defaults to an empty ErrorInfo so observers first receive a non-null value.
        if (info==null)
            errorData.setValue(new ErrorParser.ErrorInfo());
        return errorData;
    }

    // Process the pin code submit if it looks like potentially valid
    //
    void submitActivationCode(String activationCode) {
        // A null or empty code sends nothing and leaves the state unchanged.
        if (activationCode==null)
            return;
        if (activationCode.isEmpty())
            return;
        HashMap<String, String> params = new HashMap<>();
        // The code goes out as "verifyid", and onActivationResponse turns the answer into
        // PHONE_CHANGED, ACTIVATION_ERROR or ERROR.
        params.put("verifyid", activationCode);
        stateData.setValue(STATE_LOADING);
        AppSession.getInstance().getPreferences().postConsumerRequest(this::onActivationResponse, params,null);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPhoneNumber(String phoneNumber) {
        // Null is ignored and an empty number is stored but not sent; the number already on file
        // is also stored without a request, so the state stays where it was.
        if (phoneNumber==null)
            return;
        this.phoneNumber = phoneNumber;
        if (phoneNumber.isEmpty())
            return;
        if (AppSession.getInstance().getPreferences().getConsumer().getPhoneNumber().equals(phoneNumber))
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_telephone", phoneNumber);
        // Setting LOADING before the post brings up the progress dialog, and onPhoneNumberResponse
        // sets the next state.
        stateData.setValue(STATE_LOADING);
        AppSession.getInstance().getPreferences().postConsumerRequest(this::onPhoneNumberResponse, params,null);
    }
}
