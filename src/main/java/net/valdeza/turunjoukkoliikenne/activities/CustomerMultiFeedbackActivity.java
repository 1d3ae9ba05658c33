/*
 * Builds on the single-form screen. The parent's onCreate already shows the first content; this
 * class then makes the tabs visible and swaps the container's content on each tab change.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Feedback with two places to give it, as tabs: the shop's external form ("ext_url", titled
 * "ext_description"), shown first, and the app's own form.
 */
public class CustomerMultiFeedbackActivity extends CustomerFeedbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing description gives an unnamed first tab.
        String description = getIntent().getStringExtra("ext_description");
        binding.pageTabs.setVisibility(View.VISIBLE);
        binding.pageTabs.addTab(binding.pageTabs.newTab().setText(description != null ? description : ""));
        binding.pageTabs.addTab(binding.pageTabs.newTab().setText(R.string.feedback_title));
        // The listener is added after both tabs, so the first content comes from the parent's
        // choice, not from this listener.
        binding.pageTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showWebForm(getIntent().getStringExtra("ext_url"));
                } else {
                    showForm();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting a tab leaves its content as it is.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
