/*
 * Unlike ResponseCallback, both methods must be implemented, so it cannot be a lambda.
 * AppSession.refreshSession passes one to the consumer details query.
 */
package callbacks;

import model.ApiResponse;

/**
 * Gets the answer of a request on the main thread: onSuccess when it was answered (status 1, 16
 * or 64, or code 0), onError otherwise (also no connection). The return value tells whether the
 * callback handled the response.
 */
public interface RequestCallback {
    boolean onSuccess(ApiResponse response);

    boolean onError(ApiResponse response);
}
