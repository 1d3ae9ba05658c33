/*
 * Reuses the whole settings screen of SettingsFragment and changes it only for a guest. It shows
 * the guest feature text and hides the PIN, user info and consumer number controls.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * The account tab of a guest (a purchase without registration): what registering gives, the
 * language, and signing in or registering, which drops the guest login and starts the app over.
 * A guest has no app PIN, no user info and no consumer number.
 */
public class GuestSettingsFragment extends SettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent fills binding during this call, so every change below must come after it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        binding.registeredFeatures.setText(R.string.settings_guest_features);
        binding.registeredFeatures.setVisibility(View.VISIBLE);
        binding.settingsVirtualUserOptions.changePinButton.setVisibility(View.GONE);
        binding.settingsVirtualUserOptions.userInfoButton.setVisibility(View.GONE);
        binding.settingsVirtualUserOtherOptions.consumerNumber.setVisibility(View.GONE);
        binding.settingsVirtualUserOtherOptions.consumerNumberHeading.setVisibility(View.GONE);
        return view;
    }
}
