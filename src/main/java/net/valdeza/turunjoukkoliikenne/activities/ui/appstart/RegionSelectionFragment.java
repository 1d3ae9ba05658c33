/*
 * Region picker step of app start. It lists the regions known to RegionConfig, moving the device's
 * detected region to the top, and applies a picked region to RegionConfig, AppDataStore and
 * ApiClient. With at most one region, the list shows only the region loaded from the current
 * region file and has no click handler. Picking the region in use requests closing. Any other pick
 * reconfigures the API client, then either sets navigation to 3 or, during a region change,
 * reloads the client behind a loading dialog and sets navigation to -1.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.RegionSelectorBinding;
import app.ui.binding.FragmentConsumerLoginBinding;

import app.ticket.dialog.LoadingDialogFactory;

import base.BaseFragment;
import api.ApiClient;
import storage.AppDataStore;
import util.RegionConfig;
import adapters.RegionAdapter;

public class RegionSelectionFragment extends BaseFragment {

    private androidx.fragment.app.DialogFragment progressDialog;

    private FragmentConsumerLoginBinding appStartingBinding;
    private RegionSelectorBinding binding;
    /**
     * Items in the list, indexed by click position; setupRegionList replaces it when there are
     * several regions.
     */
    private ArrayList<Properties> regions = new ArrayList<>();
    /**
     * Updated from the view model on each activation; when false at view creation, the
     * region-change warning is hidden.
     */
    private boolean isRegionChange = false;
    private AppStartViewModel viewModel = null;

    public RegionSelectionFragment() { }

    @SuppressWarnings( "unused" )
    public static RegionSelectionFragment newInstance() {

        RegionSelectionFragment fragment = new RegionSelectionFragment();
        Bundle args = new Bundle();
        args.putString("name", "region");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        FragmentActivity activity = getActivity();
        if( activity != null ) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        binding = RegionSelectorBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        appStartingBinding = binding.appStarting;
        binding.appStarting.getRoot().setVisibility( View.GONE );
        binding.regionSelectorView.setVisibility( View.VISIBLE );
        // The embedded app-starting view is hidden; only its loading text is set here.
        appStartingBinding.progressLayout.progressErrorText.loadingText.setText( R.string.app_loading );

        if( !isRegionChange ) {
            binding.regionChangeWarning.setVisibility( View.GONE );
        }
        // Loads the current region file's properties from assets. A failure is logged and leaves
        // the list without that entry.
        try {
            String currentRegion = ApiClient.getInstance().getConfig().getRegionFile();
            Context context = getContext();
            if( context != null ) {
                AssetManager assetManager = context.getAssets();
                Properties currentProperties = RegionConfig.getInstance().load( assetManager, currentRegion );
                if( currentProperties != null )
                    regions.add( currentProperties );
            }
        }
        catch( Exception e ) {
            Log.e( "RegionSelectionFragment", "onCreate ", e );
        }

        if( RegionConfig.getInstance().getRegions().size() > 1 ) {
            // There are more regions to select from
            setupRegionList();
        }
        else
            binding.regionList.setAdapter( new RegionAdapter( getContext(), regions, regions.isEmpty() ? null : regions.get( 0 ), null ) );

        return view;
    }

    @Override
    public void onActiveChanged( boolean active )
    {
        // Each activation resets the close request to false and refreshes the region-change flag.
        if( active && viewModel != null ) {
            viewModel.getCloseRequest().setValue( false );
            isRegionChange = viewModel.isRegionChange();
        }
    }

    @Override public void onCloseRequested()
    {
        // Sets the close request only while the view model is not already closing.
        if( !viewModel.isClosing() )
            viewModel.getCloseRequest().setValue( true );
    }

    private void dismissLoading()
    {
        if( progressDialog != null ) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Marks the detected and current regions in the adapter. The detected region is swapped into
     * index 0, not moved. For example, [A, B, C] with C detected becomes [C, B, A]. If no entry
     * equals the detected one, the order is unchanged.
     */
    private void setupRegionList()
    {
        String deviceRegion = ApiClient.getInstance().getDeviceRegion();
        Properties detected = RegionConfig.getInstance().findByRegion( deviceRegion );

        String currentRegion = ApiClient.getInstance().getRegion();

        Properties currentRegionProperties = RegionConfig.getInstance().findByRegion( currentRegion );

        regions = new ArrayList<>();
        regions.addAll( RegionConfig.getInstance().getRegions() );
        for( int i = 0; i < regions.size(); i++ ) {
            if( regions.get( i ).equals( detected ) ) {
                Collections.swap( regions, i, 0 ); // Move detected value to 0
                break;
            }
        }

        binding.regionList.setAdapter( new RegionAdapter( getContext(), regions, currentRegionProperties, detected ) );
        binding.regionList.setOnItemClickListener(
                ( parent, view, position, id ) -> onRegionSelected(currentRegionProperties, parent, view, position, id) );
    }

    private void onRegionSelected(Properties current, AdapterView parent, View view, int position, long id){
        // The click position indexes regions, which matches the adapter's order after the swap.
        Properties properties = regions.get( position );
        // Identity comparison: only the exact instance of the region in use matches. Picking it
        // requests closing without reconfiguring anything.
        if( properties == current ) {
            onCloseRequested();
        }
        else {
            String region_code = properties.getProperty( "region" );
            RegionConfig.getInstance().setCurrent( properties );
            String api_url = properties.getProperty( "api_url" );
            String shop_id = properties.getProperty( "shop_id" );
            String shop_password = properties.getProperty( "shop_password" );
            String filename = properties.getProperty( "filename" );

            // Stored data is cleared before the API client gets the new region's URL, shop id and
            // password, then its region code and file name.
            AppDataStore.getInstance().clear();
            ApiClient.getInstance().configure( api_url, shop_id, shop_password );

            ApiClient.getInstance().setRegion( region_code );
            ApiClient.getInstance().setRegionFile( filename );
            // During a region change, the loading dialog shows while ApiClient reloads, with
            // onRegionReloaded as the callback. Otherwise navigation gets 3.
            if( isRegionChange ) {
                showLoading();
                ApiClient.getInstance().reload( this::onRegionReloaded );
            }
            else
                viewModel.getNavigation().setValue( 3 );
        }
    }

    /**
     * Closes the loading dialog and sets navigation to -1 once the reload finishes.
     */
    private boolean onRegionReloaded()
    {
        dismissLoading();
        viewModel.getNavigation().setValue( -1 );
        return false;
    }

    private void showLoading()
    {
        // Opens at most one loading dialog, and none without an activity.
        if( progressDialog == null ) {
            FragmentActivity activity = getActivity();
            if( activity != null )
                progressDialog = LoadingDialogFactory.show( activity.getSupportFragmentManager() );
        }
    }
}
