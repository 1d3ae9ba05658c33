/*
 * A pass-through screen: onCreate fires one launcher-style intent at AppStartActivity and finishes
 * at once, so it never shows anything of its own.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the ticket notification. It brings the app to the front as the launcher does: the
 * running task as it was, or a new start.
 */
public class NotificationProcessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing right away keeps this pass-through screen out of the back stack.
        finish();
    }
}
