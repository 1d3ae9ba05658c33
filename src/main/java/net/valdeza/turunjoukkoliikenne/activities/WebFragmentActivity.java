/*
 * Hosts one WebPageFragment, passing the starting intent's "url" extra to it as the "target_url"
 * argument. The fragment is created only on first creation; after a recreation the fragment
 * manager restores the existing one.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.journey.WebPageFragment;

import net.milafen.oulunjoukkoliikenne.R;

import util.LocaleContextWrapper;

public class WebFragmentActivity extends AppCompatActivity
{
    @Override
    protected void attachBaseContext (Context newBase)
    {
        super.attachBaseContext (LocaleContextWrapper.wrap (newBase));
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebPageFragment fragment;

        ActionBar actionBar = getSupportActionBar ();
        Intent start_intent = getIntent();
        String target_url = start_intent.getStringExtra("url");
        // The up arrow is turned off, so the action bar shows no back affordance.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(false);

        setContentView(R.layout.activity_single_fragment);

        // Add the fragment on initial activity setup
        if (savedInstanceState == null)
        {
            fragment = new WebPageFragment ();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();

            // commit() only schedules the transaction, so arguments set right after it are in
            // place before the fragment is attached.
            Bundle args = new Bundle();
            args.putString("target_url", target_url);
            fragment.setArguments(args);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public void onStart ()
    {
        super.onStart();
    }
}
