/*
 * Two-outcome callback that AppSession's fetchShopInfo and refreshSession drive. Both methods pass
 * accepted responses, not only successful ones, to onSuccess.
 */
package callbacks;

import model.ApiResponse;

/**
 * Tells on the main thread whether an action (loading shop info, refreshing the session) worked;
 * a failure comes with its response. onFailure's return value tells whether it was handled.
 */
public interface ActionCallback {
    void onSuccess();

    boolean onFailure(ApiResponse response);
}
