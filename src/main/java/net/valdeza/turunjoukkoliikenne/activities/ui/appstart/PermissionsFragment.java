/*
 * Shows the permissions step of app start: a welcome page, a location explanation, a waiting
 * state, and the granted or refused outcome. Flags set from the shared AppStartViewModel decide
 * what the page shows and what the continue button and page activation do. Both tryProceed and
 * proceedIfReady either set navigation to 6 or ask PermissionUtils for the view model's required
 * permissions. The answer arrives through the view model's permission result; permissionObserver
 * shows it and then calls proceedIfReady again. onAttach must run before onCreateView, since it
 * sets the view model and reads showWelcome.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.PermissionsBinding;

import app.ticket.dialog.AlertDialogs;

import util.PermissionUtils;

import base.BaseFragment;
import callbacks.RequestCallback;
import model.ApiResponse;
import api.ApiClient;

public class PermissionsFragment extends BaseFragment {

    /**
     * When true, the continue button is hidden and proceedIfReady acts on page activation; the
     * welcome page clears it in onAttach.
     */
    private boolean isFirstVisit = true;
    /**
     * True from tryProceed starting a request until permissionObserver handles the result;
     * tryProceed and proceedIfReady both return at once while it is set.
     */
    private boolean isRequesting = false;
    /**
     * Copied from the view model's showWelcome in onAttach.
     */
    private boolean isWelcome = false;
    /**
     * Kept in step with the view model's request-location value through onLocationChanged.
     */
    private boolean requestLocation = false;

    private AppStartViewModel viewModel;

    /**
     * Loaded in onCreateView and reused by showState(0).
     */
    private String locationText;
    private String locationHeader;
    private PermissionsBinding binding;

    public PermissionsFragment() {
    }

    public static PermissionsFragment newInstance() {

        PermissionsFragment fragment = new PermissionsFragment();
        Bundle args = new Bundle();
        args.putString("name", "permission");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = PermissionsBinding.inflate(inflater, container, false);
        LinearLayout view = binding.getRoot();
        // Initial layout: the type image is shown and all location views are hidden until a state
        // is chosen.
        binding.type.setVisibility(View.VISIBLE);
        binding.locationPermissionLayout.setVisibility(View.GONE);
        binding.locationOnIcon.setVisibility(View.GONE);
        binding.locationOffIcon.setVisibility(View.GONE);
        binding.continueButton.setText(R.string.loan_btn_ok);
        binding.continueButton.setOnClickListener(this::onButtonClick);
        binding.continueButton.setEnabled(true);
        locationText = getResources().getString(R.string.permissions_location);
        locationHeader = getResources().getString(R.string.permissions_header_location);

        if (savedInstanceState == null) {
            // Installed only on a fresh creation, not when restoring state. Both callbacks return
            // false; errors are logged and shown as a dialog with the error code and message.
            ApiClient.getInstance().setSecurityWarningCallback( new RequestCallback() {
                @Override public boolean onSuccess( ApiResponse response )
                {
                    Log.e( "PermissionsFragment", "setSecurityWarningCallback - onComplete" );
                    return false;
                }

                @Override public boolean onError( ApiResponse errorResponse )
                {
                    Log.e( "PermissionsFragment",
                            "setSecurityWarningCallback - onError " + String.format( "%d", errorResponse.getErrorCode() ) + " : " + errorResponse.getMessage() );
                    FragmentActivity activity = getActivity();
                    if( activity != null )
                        AlertDialogs.showTextMessage( activity.getSupportFragmentManager(), "ErrorCode : " + errorResponse.getErrorCode(), errorResponse.getMessage() );
                    return false;
                }
            } );

            if( isWelcome ) {
                final String appName = getResources().getString( net.milafen.oulunjoukkoliikenne.R.string.app_name );

                final String welcomeHeader = getResources().getString( net.milafen.oulunjoukkoliikenne.R.string.permissions_welcome_header );
                // The welcome header's "{appName}" placeholder is replaced with the app name.
                String welcomeText = welcomeHeader.replace( "{appName}", appName );

                binding.permissionText.setText( getResources().getString( net.milafen.oulunjoukkoliikenne.R.string.permissions_welcome_text ) );
                binding.permissionHeader.setText( welcomeText );
            } else {
                // Outside the welcome page, location text is shown only when a location request is
                // pending.
                isFirstVisit = false;
                if( requestLocation ) {
                    binding.permissionText.setText( locationText );
                    binding.permissionHeader.setText( locationHeader );
                }
            }

            // If neither branch set any text (not welcome and no location request), fall back to
            // first-visit mode. That mode hides the continue button.
            if( binding.permissionText.getText().length() <= 0 )
                isFirstVisit = true;
        }
        if( isFirstVisit ) {
            binding.continueButton.setVisibility( View.GONE );
        }
        // The type image stays visible when location is requested outside first-visit mode; on the
        // welcome page it becomes the satisfied face.
        if( requestLocation && !isFirstVisit ) {
            if( isWelcome ) {
                Context context = getContext();
                if( context != null )
                    binding.type.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_sentiment_very_satisfied ) );
            }
            binding.type.setVisibility( View.VISIBLE );
        }

        // Both subscriptions need the activity, so neither permissionObserver nor
        // onLocationChanged is attached when it is missing. They end with this view.
        if( getActivity() != null ) {
            // The permission observer removes itself after the first result it handles.
            viewModel.getPermissionResult().observe( getViewLifecycleOwner(), permissionObserver );
            viewModel.getRequestLocation().observe( getViewLifecycleOwner(), this::onLocationChanged );
        }

        return view;
    }

    @Override
    public void onActiveChanged( boolean active )
    {
        // Each activation tries to move on without a button press; proceedIfReady acts only in
        // first-visit mode.
        if( active )
            proceedIfReady();
    }

    private void onLocationChanged( Boolean requested )
    {
        // A null value counts as not requested.
        requestLocation = (requested == Boolean.TRUE);
    }

    @SuppressWarnings( "UnusedParameters" )
    private void onButtonClick( View view )
    {
        tryProceed();
    }

    /**
     * Synchronized, and checked in this order: a running request is ignored; first-visit mode sets
     * navigation to 6; a pending welcome is consumed. Otherwise the waiting state is shown and, if
     * location is requested, the permissions are asked for.
     */
    private synchronized void tryProceed()
    {
        if( isRequesting )
            return; // Already in progress

        if( isFirstVisit ) {
            viewModel.getNavigation().setValue( 6 );
            return;
        }

        // The welcome page is consumed once. The next step either explains location, when it is
        // still to be requested, or passes 6 to navigation.
        if( viewModel.getShowWelcome().getValue() == Boolean.TRUE ) {
            isFirstVisit = false;
            viewModel.getShowWelcome().setValue( Boolean.FALSE );
            if( requestLocation )
                showState( 0 );
            else
                viewModel.getNavigation().setValue( 6 );
            return;
        }

        isRequesting = true;

        // Show the waiting state
        showState( 1 );

        // Reads the view model directly instead of the requestLocation field.
        if( viewModel.getRequestLocation().getValue() == Boolean.TRUE ) {
            viewModel.getShowWelcome().setValue( Boolean.FALSE );
            List<String> permissions = viewModel.getRequiredPermissions().getValue();
            if( permissions != null && getActivity() != null ) {
                PermissionUtils.requestPermissions( getActivity(), permissions );
            }
        }
    }

    /**
     * Acts only in first-visit mode with no request running. For example, after permissionObserver
     * clears the request-location value and sets isFirstVisit, this call finds the value false and
     * sets navigation to 6. With location still requested, it asks for the permissions without
     * showing the waiting state.
     */
    public void proceedIfReady()
    {
        if( isRequesting )
            return; // Already in progress
        if( isFirstVisit ) {
            if( viewModel.getRequestLocation().getValue() == Boolean.TRUE ) {
                // Request the missing permissions
                viewModel.getShowWelcome().setValue( Boolean.FALSE );
                List<String> permissions = viewModel.getRequiredPermissions().getValue();
                if( permissions != null && getActivity() != null ) {
                    PermissionUtils.requestPermissions( getActivity(), permissions );
                }
            }
            else {
                viewModel.getNavigation().setValue( 6 );
            }
        }
    }

    /**
     * @param stateNumber The UI state change.<br>
     *                    0 = Location permission explanation<br>
     *                    1 = Request in progress<br>
     *                    2 = User accepted permission request<br>
     *                    3 = User decided not to give permission request<br>
     */
    private void showState( int stateNumber )
    {
        // States 0 and 1 both show the location layout; 0 sets the explanation text and enables
        // the button, 1 disables it. Numbers other than 0 to 3 change nothing.
        switch( stateNumber ) {
            case 0:
                binding.type.setVisibility( View.GONE );
                binding.locationPermissionLayout.setVisibility( View.VISIBLE );
                binding.locationOnIcon.setVisibility( View.VISIBLE );
                binding.locationOffIcon.setVisibility( View.GONE );
                binding.permissionText.setVisibility( View.VISIBLE );

                binding.permissionText.setText( locationText );
                binding.permissionHeader.setText( locationHeader );

                binding.continueButton.setText( R.string.registration_btn_next );
                binding.continueButton.setEnabled( true );
                break;
            case 1:
                binding.type.setVisibility( View.GONE );
                binding.locationPermissionLayout.setVisibility( View.VISIBLE );
                binding.locationOnIcon.setVisibility( View.VISIBLE );
                binding.locationOffIcon.setVisibility( View.GONE );
                binding.permissionText.setVisibility( View.VISIBLE );

                binding.continueButton.setText( R.string.registration_btn_next );
                binding.continueButton.setEnabled( false );
                break;
            case 2:
                binding.continueButton.setEnabled( true );
                binding.continueButton.setText( R.string.button_continue );

                binding.locationOnIcon.setVisibility( View.VISIBLE );
                binding.locationOffIcon.setVisibility( View.GONE );
                if( getActivity() != null ) {
                    // Tints the location-on icon with the success colour only when an activity is
                    // available.
                    int color = ContextCompat.getColor( getActivity(), R.color.validation_success );
                    DrawableCompat.setTint( binding.locationOnIcon.getDrawable(), color );
                }
                binding.permissionText.setVisibility( View.GONE );
                break;
            case 3:
                binding.continueButton.setEnabled( true );
                binding.continueButton.setText( R.string.button_continue );

                binding.permissionText.setVisibility( View.GONE );
                binding.locationOnIcon.setVisibility( View.GONE );
                binding.locationOffIcon.setVisibility( View.VISIBLE );
                break;
        }
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        FragmentActivity activity = getActivity();
        if( activity != null ) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
        // A welcome page is never in first-visit mode, so its continue button stays visible.
        isWelcome = (viewModel.getShowWelcome().getValue() == Boolean.TRUE);
        if( isWelcome )
            isFirstVisit = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Receives the result of the permission request and removes itself afterwards.
     */
    private final Observer<Boolean> permissionObserver = new Observer<Boolean>() {
        @Override
        public void onChanged( Boolean allowed )
        {
            // A null result counts as refused and shows state 3.
            showState( (allowed == Boolean.TRUE) ? 2 : 3 );
            binding.permissionText.setVisibility( View.GONE );
            // Clearing the request-location value here, with isFirstVisit set just after, makes
            // the proceedIfReady call below set navigation to 6.
            viewModel.getRequestLocation().setValue( false );
            isRequesting = false;
            isFirstVisit = true;
            proceedIfReady();

            viewModel.getPermissionResult().removeObserver(this);
        }
    };
}
