/*
 * Hosts one AboutFragment and gives it the "help" command with "<topic>/<language>" as its params
 * and set_user_login false, then calls setUserLogin(true) on it once the activity starts. The base
 * context is replaced with the one from LocaleContextWrapper before onCreate runs.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.help;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.journey.AboutFragment;

import net.milafen.oulunjoukkoliikenne.R;

import core.AppSession;

import util.LocaleContextWrapper;

/**
 * Shows help content in a single AboutFragment. The topic comes from the "HELP_TOPIC" extra and
 * the language from AppSession.
 */
public class HelpActivity extends AppCompatActivity {
    private AboutFragment helpFragment = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every resource and layout lookup in this
        // activity uses the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String topic = getIntent().getStringExtra("HELP_TOPIC");
        if (topic==null)
            topic="topic";

        setContentView(R.layout.activity_single_fragment);
        // On recreation the fragment manager restores the earlier fragment with its saved
        // arguments, so this return avoids adding a second one and leaves helpFragment null.
        if(savedInstanceState != null) {
            return;
        }
        helpFragment = new AboutFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, helpFragment).commit();

        String language = AppSession.getInstance().getCurrentLanguage();
        Bundle helpBundle = new Bundle();
        helpBundle.putString("command", "help");
        helpBundle.putBoolean("set_user_login", false);
        // For example, topic "routes" with language "en" gives "routes/en", and with no extra it
        // becomes "topic/en".
        helpBundle.putString("command_params",topic + "/" + language);
        helpFragment.setArguments(helpBundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is only created here when there is no saved state
        if (helpFragment != null)
            helpFragment.setUserLogin(true);
    }
}
