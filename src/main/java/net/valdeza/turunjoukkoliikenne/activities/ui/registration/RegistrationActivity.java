/*
 * The pager's page list is built in onCreate and only ever grows: the e-mail page, an optional
 * phone page, then the registering page appended on success. Pages are wired to this activity
 * through fragment lifecycle callbacks, not when they are built, so their listeners are set again
 * whenever a page's view is created again. All pages share the activity's RegistrationViewModel.
 * The input pages write fields into it, submitRegistration sends them, and its result LiveData
 * drives the page changes here.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.RegistrationBinding;

import model.ApiResponse;

import util.ErrorDialogHandler;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * Registration, page by page in a pager that is not swiped: e-mail and password, the phone number
 * when the extra "askPhone" is set, then the request. Once the server created the account,
 * RegisteringFragment loads the shop info; once it is in, the activity finishes with RESULT_OK.
 */
public class RegistrationActivity extends AppCompatActivity {

    private RegistrationBinding binding;
    private RegistrationViewModel viewModel;
    private FragmentPagerAdapter adapter;
    private final ArrayList<BaseRegistrationFragment> pages = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = RegistrationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        viewModel = new ViewModelProvider(this).get(RegistrationViewModel.class);
        // A null result is ignored in onRegistrationResult.
        viewModel.getRegistrationResult().observe(this, this::onRegistrationResult);

        // the pages start their work once their views exist
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager manager, @NonNull Fragment fragment,
                                              @NonNull View view, Bundle state) {
                if (fragment instanceof RegistrationEmailFragment) {
                    ((RegistrationEmailFragment) fragment).setListener(RegistrationActivity.this::onEmailEntered);
                } else if (fragment instanceof RegistrationPhoneFragment) {
                    ((RegistrationPhoneFragment) fragment).setListener(viewModel::submitRegistration);
                } else if (fragment instanceof RegisteringFragment) {
                    RegisteringFragment registering = (RegisteringFragment) fragment;
                    registering.setListener(RegistrationActivity.this::onRegistered);
                    // Runs each time the registering page's view is created, so a view created
                    // again starts the login again.
                    registering.startLogin();
                }
            }
        }, false);

        pages.add(new RegistrationEmailFragment());
        // askPhone decides the input page count: 1 without it, 2 with it.
        if (getIntent().getBooleanExtra("askPhone", false)) {
            pages.add(new RegistrationPhoneFragment());
        }
        // Swiping is off; pages change only through the setCurrentItem calls in this class.
        binding.pager.setPagingEnabled(false);
        // Only the visible page is resumed. The adapter reads pages directly, so every change to
        // that list needs notifyDataSetChanged.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        binding.pager.setAdapter(adapter);
    }

    private void onEmailEntered() {
        // Example: with askPhone the list is [e-mail, phone] and Next moves to page 1; without it,
        // the e-mail page submits directly.
        if (pages.size() > 1) {
            binding.pager.setCurrentItem(1);
        } else {
            viewModel.submitRegistration();
        }
    }

    /**
     * The account is created (answered OK, or accepted with verifications pending): the
     * registering page follows. A refusal is shown and the form stays, on the page that holds the
     * refused field: a refused address or password (a "reject") goes back to the e-mail page, to be
     * fixed and sent again from there; a refused phone number is only sent from the phone page.
     */
    private void onRegistrationResult(ApiResponse response) {
        if (response == null) {
            return;
        }
        if (response.isSuccess() || response.isAccepted()) {
            // Appended after the input pages and shown at the last index: 1 without a phone page,
            // 2 with one.
            pages.add(new RegisteringFragment());
            adapter.notifyDataSetChanged();
            binding.pager.setCurrentItem(pages.size() - 1);
        } else {
            ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
            // Any other refusal keeps the current page.
            if ("reject".equals(response.getStatusName())) {
                binding.pager.setCurrentItem(0);
            }
        }
    }

    private void onRegistered() {
        setResult(RESULT_OK);
        finish();
    }
}
