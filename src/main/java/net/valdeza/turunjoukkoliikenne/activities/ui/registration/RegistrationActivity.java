package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.RegistrationBinding;

import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * Registration, page by page in a pager that is not swiped. RegisteringFragment loads the shop
 * info; once it is in, the activity finishes with RESULT_OK.
 */
public class RegistrationActivity extends AppCompatActivity {

    private RegistrationBinding binding;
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

        // the pages start their work once their views exist
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager manager, @NonNull Fragment fragment,
                                              @NonNull View view, Bundle state) {
                if (fragment instanceof RegisteringFragment) {
                    RegisteringFragment registering = (RegisteringFragment) fragment;
                    registering.setListener(RegistrationActivity.this::onRegistered);
                    registering.startLogin();
                }
            }
        }, false);

        pages.add(new RegisteringFragment());
        binding.pager.setPagingEnabled(false);
        binding.pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
    }

    private void onRegistered() {
        setResult(RESULT_OK);
        finish();
    }
}
