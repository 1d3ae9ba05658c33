package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.SingleFragmentBinding;

import app.journey.MapWebFragment;

import util.LocaleContextWrapper;
import util.StatusBarHelper;

public class MapActivity extends AppCompatActivity {
    private SingleFragmentBinding binding;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SingleFragmentBinding.inflate(getLayoutInflater());

        Intent intent = getIntent();
        // This is null when the extra is missing, and it is passed on unchanged.
        String targetUrl = intent.getStringExtra("url");

        // The inflated binding is the content view, so hiding its toolbar acts on the screen.
        setContentView(binding.rootLayout);
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        binding.toolbar.rootLayout.setVisibility(View.GONE);

        // On recreation the fragment manager restores the existing MapWebFragment, so one is added
        // only on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = new MapWebFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            Bundle arguments = new Bundle();
            arguments.putString("target_url", targetUrl);
            fragment.setArguments(arguments);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page loads once the fragment is told it is shown, as MainActivity does for its tabs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof MapWebFragment) {
            ((MapWebFragment) fragment).onVisibilityChanged(true);
        }
    }

}
