/*
 * Lets touch paging on the ViewPager be switched off; one flag is checked by both touch overrides
 * before ViewPager gets the event.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for step-by-step forms. Swiping between pages can be switched off, so that the pages
 * change only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, this returns false before ViewPager sees the event, so the pager never
        // claims a drag from its children.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pager also consumes no touches that reach it directly, so no swipe can start.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
