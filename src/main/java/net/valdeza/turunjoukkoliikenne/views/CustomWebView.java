/*
 * Passes every WebView scroll change to at most one callback, with the same four values WebView
 * reports; setting a new callback replaces the old one.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position changes to a callback.
 */
public class CustomWebView extends WebView {

    /**
     * Hears every scroll position change of the page, with the new and the old position.
     */
    public interface OnScrollChangedCallback {
        void onScrollChanged(int left, int top, int oldLeft, int oldTop);
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null removes the callback.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The superclass runs first, so WebView finishes its own scroll handling before the
        // callback sees the new position.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(left, top, oldLeft, oldTop);
        }
    }
}
