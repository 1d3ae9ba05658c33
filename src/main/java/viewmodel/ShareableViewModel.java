package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.AppSession;
import model.ApiResponse;

/**
 * Redeems a share code for ShareableActivity. States: 3 while the request runs, 4 when the shared
 * ticket was added to the user's tickets, -2 when the server refused the code (2118: unknown
 * code), -1 for no connection and any other error. getResponse holds the last answer.
 */
public class ShareableViewModel extends ViewModel {
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    private ApiResponse response = null;

    public LiveData<Integer> getState() {
        return state;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public void fetchSharedTicket(String code) {
        state.setValue(3);
        // A lambda gets the answers and the errors alike.
        AppSession.getInstance().getPreferences().redeemShareCode(code, answer -> {
            response = answer;
            if (answer.isSuccess()) {
                // The tickets are loaded again first, so the main screen's reload on state 4 finds
                // the shared ticket among them.
                AppSession.getInstance().getPreferences().requestTransactions(tickets -> {
                    state.setValue(4);
                    return true;
                }, null, "force_skip_cache");
            } else if (answer.getErrorCode() == 2118 || answer.getStatusName().equals("reject")) {
                state.setValue(-2);
            } else {
                state.setValue(-1);
            }
            return true;
        });
    }
}
