/*
 * A single callback, with no arguments, for when the alerts were seen.
 */
package listeners;

/**
 * Told when the user has seen the service alerts, so the tab's badge can go.
 */
public interface ServiceInfoListener {
    void onAlertsSeen();
}
