/*
 * Shows a web map page in a fragment built on WebExternalPageFragment, with its strict error check
 * turned on. When a page finishes loading and targetUrl contains "digitransit", a style rule is
 * injected through JavaScript. A requested link is compared by host with targetUrl: a matching
 * host stays in the view, and any other host is handed to another app through an ACTION_VIEW
 * intent. While SHOW_MAP_WARNING is enabled, a message dialog appears the first time the fragment
 * becomes visible.
 */
package app.journey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;

import net.milafen.oulunjoukkoliikenne.R;

import config.FeatureFlags;

import app.ticket.dialog.AlertDialogs;

public class MapWebFragment extends WebExternalPageFragment {

    /**
     * Static, so once it is set, later instances in the same process skip the warning too.
     */
    private static boolean warningShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        enableStrictErrorCheck();

        setListener( new WebExternalPageFragment.LoadStateListener() {
            @Override
            public void onResumed() {
            }

            @Override
            public void onLoadStateChanged(int newState) {
                // Hide the logo on digitransit pages
                try {
                    // A null targetUrl throws here and is caught and logged below instead of
                    // ending the callback.
                    if (newState == LOADSTATE_COMPLETED && targetUrl.contains("digitransit")) {
                        callJavaScript(
                                "var styleEl = document.createElement('style'), styleSheet;\n" +
                                        "            document.head.appendChild(styleEl);\n" +
                                        "            styleSheet = styleEl.sheet;\n" +
                                        "            styleSheet.insertRule('.logo { display:none; max-width:0px; max-height:0px; }', 0);");
                    }
                } catch (Exception e) {
                    Log.e("MapWebFragment", "Exception with javascript", e);
                }
            }
        });

        return view;
    }

    /**
     * Returns the host part, or the empty string when the URL cannot be parsed.
     */
    public String extractHost(String url) {
        try {
            return new URI(url).getHost();
        } catch (Exception e) {
            Log.e("MapWebFragment", "Error parsing URL ", e);
        }
        return "";
    }

    @Override
    protected boolean shouldOverrideUrl(String[] params) {

        StringBuilder sb = new StringBuilder();

        for(String s : params) {
            sb.append(s).append("/");
        }
        String requestedUrl = sb.toString();

        String requestedDomain = extractHost(requestedUrl);
        String targetDomain = extractHost(targetUrl);

        // Returning false lets the page load inside this view.
        if( targetDomain.equals(requestedDomain)) {
            return false;
        }


        // For other hosts the link is opened by whichever app handles ACTION_VIEW, and true tells
        // the caller it was handled here.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(requestedUrl));
        startActivity(viewIntent);

        return true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if( visible && !warningShown)
        {
            // warningShown is set only when the flag is on, so while the flag is off the check
            // repeats on every later show.
            if(FeatureFlags.getInstance().isEnabled("SHOW_MAP_WARNING")) {
                warningShown = true;
                AlertDialogs.showMessage(getParentFragmentManager(), R.string.moving_to_route_quide_service, 0);
            }
        }
    }

}
