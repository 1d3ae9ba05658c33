/*
 * The default onFailure forwards to onSuccess. A single lambda therefore sees failures too and has
 * to check the response itself.
 */
package callbacks;

import model.ApiResponse;

/**
 * Gets the answer of a request on the main thread. A lambda gets every response through
 * onSuccess; a class may also override onFailure, which gets errors and no connection. The return
 * value tells whether the callback handled the response.
 */
public interface ResponseCallback {
    boolean onSuccess(ApiResponse response);

    default boolean onFailure(ApiResponse response) {
        return onSuccess(response);
    }
}
