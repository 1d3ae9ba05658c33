/*
 * Shows the screen for choosing how to log in and turns each choice into an integer navigation
 * code on the activity-scoped AppStartViewModel it shares with LoginFragment. onCreateView picks
 * the logo by screen height and shows or hides the partner logo, Google sign-in and the
 * no-registration button by feature flags and AuthManager. It also stores the session's region
 * file in fileName. Each activation after the view exists restyles the no-registration button for
 * account logins and shows the region row when several configs exist. While the session still
 * lacks server and shop info, it also starts client initialisation and a shop info load.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.SelectLoginMethodBinding;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import base.BaseFragment;

import model.ApiResponse;
import auth.AuthManager;
import config.FeatureFlags;
import core.AppSession;

import util.DisplayUtils;
import util.FormatUtils;
import util.ShopConfigManager;

import startup.ClientInitializer;

import java.util.ArrayList;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.oulunjoukkoliikenne.R;


public class LoginSelectFragment extends BaseFragment {
    private AppStartViewModel viewModel;
    /**
     * Empty until the end of onCreateView copies the session's region file into it;
     * onActiveChanged turns it into the region title.
     */
    private String fileName = "";
    private boolean viewCreated = false;
    private SelectLoginMethodBinding binding;

    /**
     * Reads the tickets setting from the session preferences on each call.
     */
    private boolean isTicketsEnabled() {
        return AppSession.getInstance().getPreferences().isTicketsEnabled();
    }

    /**
     * Callback for loadShopInfo: it only acknowledges the response and reports true, touching no
     * fragment state.
     */
    private static boolean acknowledgeResult(ApiResponse response) {
        response.acknowledge();
        return true;
    }

    private void openLoginHelp(View view) {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "login");
        startActivity(intent);
    }

    /**
     * Registered only when SHOW_GOOGLE_LOGIN is enabled; the signed-in account is handed to the
     * view model.
     */
    private void onGoogleSignIn(GoogleSignInAccount account) {
        viewModel.loginWithGoogle(account);
    }

    public static LoginSelectFragment newInstance() {
        LoginSelectFragment fragment = new LoginSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", "loginSelect");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wired to changeRegionButton, not loginButton; loginButton goes to onLoginClick.
     */
    synchronized private void onChangeRegionClick(View v) {

        viewModel.getNavigation().setValue(12);
    }

    /**
     * Wired only when the no-registration button is visible; requests navigation code 14.
     */
    synchronized private void onVirtualLoginClick(View v) {
        viewModel.getNavigation().setValue(14);
    }

    /**
     * Delegates to openLoginPage, which requests navigation code 13.
     */
    synchronized private void onLoginClick(View v) {
            openLoginPage();
    }

    private void setupLogo(View view) {
        ImageView productLogo = view.findViewById(R.id.landingProductLogo);

        // The screen height in dp: at 480 dpi the factor is 3, so a 2400 px screen counts as 800
        // and gets the full logo.
        final float dpi = getResources().getDisplayMetrics().densityDpi / 160f;
        final int height = (int) (getResources().getDisplayMetrics().heightPixels / dpi);

        // Tall screens get the full logo, others the compact one
        if (height > 790) {
            productLogo.setImageResource(R.drawable.logo_full);
        } else {
            productLogo.setImageResource(R.drawable.logo_compact);

            // The compact logo also gets a 5 dp top margin, converted to pixels, set on its
            // existing layout params.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) productLogo.getLayoutParams();
            params.topMargin = (int) DisplayUtils.dpToPx(getContext(), 5f);
        }
    }

    private synchronized void openLoginPage() {
        viewModel.getNavigation().setValue(13);
    }

    /**
     * Same activity-scoped view model as LoginFragment, so the navigation and loginSelectDone
     * values are shared.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActiveChanged(boolean isActive) {
        if (isActive && viewCreated) {

            if (isTicketsEnabled()) {
                // Only for an account login with tickets enabled is the no-registration button
                // relabelled to show tickets and tinted green.
                if (AuthManager.getInstance().isAccountLogin()) {
                    String buttonText = getResources().getString(R.string.show_tickets);
                    binding.purchaseWithoutRegButton.setText(buttonText);
                    int color = ContextCompat.getColor(getActivity(), R.color.green);
                    // setBackgroundTintList needs API 21, so older devices keep the new text
                    // without the tint; the list has a single state_enabled entry.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int[][] buttonStates = new int[][]{new int[]{android.R.attr.state_enabled}};

                        int[] buttonColors = new int[]{color};
                        ColorStateList myColorStateList = new ColorStateList(buttonStates, buttonColors);
                        binding.purchaseWithoutRegButton.setBackgroundTintList(myColorStateList);
                    }
                }
            }
            ArrayList<Properties> configs = ShopConfigManager.getInstance().getConfigFiles();
            // The region row is shown only when several configs exist; the title comes from the
            // region file stored in fileName.
            if (configs.size() > 1) {

                binding.regionLayout.setVisibility(View.VISIBLE);
                // With an empty fileName the label keeps the text set in onCreateView.
                if (!fileName.isEmpty()) {
                    String language = AppSession.getInstance().getCurrentLanguage();
                    String regionTitle = ShopConfigManager.getInstance().getRegionName(getContext(), fileName, language);
                    binding.txtRegion.setText(regionTitle);
                }
            }
            else {
                binding.regionLayout.setVisibility(View.GONE);
            }


            // Runs on every activation until the session has the info. The client is initialised
            // first, then shop info is loaded and its reply only acknowledged.
            if (!AppSession.getInstance().hasServerAndShopInfo()) {
                ClientInitializer.initialize(getContext());
                AppSession.getInstance().loadShopInfo(response -> acknowledgeResult(response));
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = SelectLoginMethodBinding.inflate(inflater, container, false);

        View root = binding.getRoot();
        Context context = getContext();

        setupLogo(root);

        if (FeatureFlags.getInstance().isEnabled("SHOW_PARTNER_LOGO")) {
            binding.landingPartnerLogo.setVisibility(View.VISIBLE);
        }
        else {
            binding.landingPartnerLogo.setVisibility(View.GONE);
        }

        binding.loginButton.setOnClickListener(this::onLoginClick);
        binding.infoTextView.setVisibility(View.GONE);

        // fileName is filled from the region file only further down. With several configs,
        // onActiveChanged later replaces this text with the region name.
        binding.txtRegion.setText(fileName);


        LinearLayout helpbutton = root.findViewById(R.id.help_button);
        if (helpbutton != null) {
            helpbutton.setVisibility(View.VISIBLE);
            helpbutton.setOnClickListener(this::openLoginHelp);
        }

        // The listener and the activity's result registry are set before initializeView;
        // requireActivity throws if the fragment is not attached.
        if (FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN")) {
            binding.googleSignInView.setOnGoogleSignInCompleteListener(this::onGoogleSignIn);
            binding.googleSignInView.setResultRegistry(requireActivity().getActivityResultRegistry());
            binding.googleSignInView.initializeView();
            binding.googleSignInView.setVisibility(View.VISIBLE);
        }
        else {
            binding.googleSignInView.setVisibility(View.GONE);
        }
        binding.changeRegionButton.setOnClickListener(this::onChangeRegionClick);

        if (context != null) {
            FormatUtils.tintDrawables(binding.loginButton.getCompoundDrawablesRelative(), ContextCompat.getColor(context, R.color.app_button_icon_color));
        }

        // The no-registration button needs HIDE_VIRTUAL_LOGIN to be off and virtual login not
        // disabled by AuthManager; otherwise it is hidden and gets no listener.
        boolean showVirtualLogin = !FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN");
        showVirtualLogin = showVirtualLogin && !AuthManager.getInstance().isVirtualLoginDisabled();
        if (showVirtualLogin) {
            binding.purchaseWithoutRegButton.setVisibility(View.VISIBLE);
            binding.purchaseWithoutRegButton.setOnClickListener(this::onVirtualLoginClick);
        } else {
            binding.purchaseWithoutRegButton.setVisibility(View.GONE);
        }

        // A null or empty region file leaves fileName empty; in both cases the label text set
        // above stays until onActiveChanged.
        String regionFile = AppSession.getInstance().getRegionFile();
        if (regionFile != null && regionFile.length() > 0) {
            fileName = regionFile;
        }

        // Lets onActiveChanged run; onDestroy clears it again.
        viewCreated = true;
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    /**
     * Passes TRUE to loginSelectDone; LoginFragment.onActiveChanged passes FALSE.
     */
    @Override
    public void onBack() {

        if (viewModel != null) {
            viewModel.loginSelectDone().setValue(Boolean.TRUE);
        }
    }

}
