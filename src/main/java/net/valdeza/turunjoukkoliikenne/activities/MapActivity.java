package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.milafen.oulunjoukkoliikenne.R;

import databinding.ActivityMapBinding;

import fragments.MapFragment;

import utils.ContextHelper;
import utils.StatusBarHelper;

public class MapActivity extends AppCompatActivity {
    private ActivityMapBinding binding;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextHelper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMapBinding.inflate(getLayoutInflater());

        Intent intent = getIntent();
        // This is null when the extra is missing, and it is passed on unchanged.
        String targetUrl = intent.getStringExtra("url");

        setContentView(R.layout.activity_single_fragment);
        StatusBarHelper.setColor(this, R.color.statusBarColor);
        binding.toolbar.toolbarContent.setVisibility(View.GONE);

        // On recreation the fragment manager restores the existing MapFragment, so one is added
        // only on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = new MapFragment();
            getSupportFragmentManager().m().b(R.id.container, fragment).h();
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
    }

}
