/*
 * Shows the order wizard layout and applies the app's status bar colour; nothing else is set up
 * here.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.milafen.oulunjoukkoliikenne.R;

import util.StatusBarHelper;

public class OrderWizardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_wizard);
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
    }

}
