/*
 * Wraps a single untagged GET through RequestSender and narrows its outcome to a body or null.
 */
package api;

/**
 * One HTTP GET of a URL. start() runs it in the background; the listener gets the body on the
 * main thread (null when the request failed).
 */
public class NetworkRequest {
    private final String url;
    private final Listener listener;
    private boolean cacheEnabled = true;

    public interface Listener {
        boolean onResponse(String body);
    }

    public NetworkRequest(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * With false the answer always comes from the server, not from the HTTP cache.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public void start() {
        // With tag null, only RequestSender.clear(null) can drop this request.
        RequestSender.get(url, cacheEnabled, null, (status, body) -> {
            // Any status outside 200–299, including 0 for no connection, yields null; the
            // listener's return value is ignored.
            listener.onResponse(status >= 200 && status < 300 ? body : null);
        });
    }
}
