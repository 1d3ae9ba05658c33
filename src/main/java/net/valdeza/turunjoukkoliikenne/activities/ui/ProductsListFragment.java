/*
 * Shows the tickets held in a ProfileInfo that the parent pushes in through setProfile or
 * clearProfile. All drawing happens in render, which rebuilds the whole view from four fields:
 * profile, loaded, failed and selected. Every state change and every show of the tab calls render,
 * and it returns early while there is no view. A tap on a row is matched by the row's type against
 * the ticket on screen, which getSelectedTicket recomputes with the same clamped index.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ticket.dialog.BarcodeDialog;
import app.ticket.dialog.ImageZoomDialog;
import app.ticket.dialog.PatternDialogFragment;
import app.ui.binding.ProductsListBinding;
import barcode.BarcodeSession;
import model.CacheRule;
import model.ProfileInfo;
import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.RePurchaseActivity;
import util.ActionHandler;

/**
 * The tickets tab. It shows the display rows of one ticket at a time; the up and down buttons step
 * through the tickets. With no tickets it shows the placeholder row, and when MainActivity has no
 * answer at all (clearProfile) a card with the shop button. Pulling down asks MainActivity for a
 * fresh load through ACTION_ON_REFRESH_TICKET. Tapping a barcode row opens it full screen; tapping
 * the title row opens the pattern validation; tapping the purchase (history) row opens
 * RePurchaseActivity; tapping an image row opens the image to zoom.
 */
public class ProductsListFragment extends BaseFragment {
    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process that are
     * registered there get it.
     */
    public static final String ACTION_ON_REFRESH_TICKET = "ProductsListFragment.ACTION_ON_REFRESH_TICKET";

    private ProductsListBinding binding;
    private final ShopItemAdapter adapter = new ShopItemAdapter();
    private UpdateListener updateListener;

    private ProfileInfo profile = null;
    /**
     * False until the first profile or clearProfile arrives; the loading view shows meanwhile.
     */
    private boolean loaded = false;
    /**
     * True only after clearProfile; it shows the empty view and no ticket rows.
     */
    private boolean failed = false;
    /**
     * Can go out of range when the profile changes or a button is tapped; render clamps it before
     * use.
     */
    private int selected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProductsListBinding.inflate(inflater, container, false);

        // The adapter drops these when it is detached, so they are set for every new view.
        adapter.setActionHandler(ActionHandler.getInstance(requireContext()));
        adapter.setBarcodeSource(new BarcodeSession(requireActivity()));
        adapter.setItemClickListener(this::onItemClick);
        binding.productDisplayList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.productDisplayList.setAdapter(adapter);

        binding.swipeRefresh.setOnRefreshListener(this::requestRefresh);
        binding.shopButton.setOnClickListener(v -> showShop());
        binding.showProductsButton.setVisibility(View.GONE);
        binding.historyButton.setVisibility(View.GONE);
        binding.fabs.upFab.setOnClickListener(v -> select(selected - 1));
        binding.fabs.downFab.setOnClickListener(v -> select(selected + 1));
        binding.waitForProductsText.setText(R.string.products_loading);
        binding.offlineViewErrorTxt.setText(R.string.products_load_failed);

        // Draws any profile that arrived before this view existed.
        render();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the binding cleared, calls to render after the view is gone return early.
        binding = null;
    }

    @Override
    void setListener(UpdateListener parent) {
        updateListener = parent;
    }

    private void showShop() {
        if (updateListener != null) {
            // With no listener set, the shop button does nothing.
            updateListener.onUpdate();
        }
    }

    @Override
    public void setProfile(ProfileInfo root) {
        profile = root;
        loaded = true;
        failed = false;
        render();
    }

    @Override
    public void clearProfile() {
        profile = null;
        loaded = true;
        failed = true;
        render();
    }

    /**
     * The ticket on screen; null with none.
     */
    @Override
    public CacheRule getSelectedTicket() {
        ArrayList<CacheRule> tickets = CacheRule.fromProfile(profile);
        // Math.min covers an index not yet clamped by render: with 2 tickets and selected at 4,
        // ticket 1 is returned.
        return tickets.isEmpty() ? null : tickets.get(Math.min(selected, tickets.size() - 1));
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            render();
        }
    }

    /**
     * MainActivity passes 2 when the tab is brought up and 3 after a load the list asked for; both
     * redraw the ticket from its top.
     */
    @Override
    public void setActiveWithRefresh(boolean active, int refreshLevel) {
        if (active) {
            render();
            // The binding is null when the tab's view does not exist.
            if (binding != null) {
                binding.productDisplayList.scrollToPosition(0);
            }
        }
    }

    @Override
    public void release() {
        adapter.stopTimers();
    }

    private void requestRefresh() {
        Intent intent = new Intent(ACTION_ON_REFRESH_TICKET);
        intent.putExtra("ProductsListFragment.REFRESH_VIEW_ID", true);
        intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "force_skip_cache");
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    private void select(int index) {
        selected = index;
        render();
    }

    private void render() {
        if (binding == null) {
            return;
        }
        // Every render stops the pull-down spinner, including one caused by showing the tab, not
        // only a new profile.
        binding.swipeRefresh.setRefreshing(false);
        binding.loadingProductsLayout.setVisibility(loaded ? View.GONE : View.VISIBLE);
        binding.emptyView.setVisibility(failed ? View.VISIBLE : View.GONE);

        ArrayList<CacheRule> tickets = CacheRule.fromProfile(profile);
        // With 3 tickets, a selected value of 5 becomes 2. With no tickets, min gives -1 and max
        // gives 0.
        selected = Math.max(0, Math.min(selected, tickets.size() - 1));
        binding.fabs.upFab.setVisibility(selected > 0 ? View.VISIBLE : View.GONE);
        // With 0 or 1 tickets, both buttons are hidden.
        binding.fabs.downFab.setVisibility(selected < tickets.size() - 1 ? View.VISIBLE : View.GONE);

        CacheRule ticket = tickets.isEmpty() ? new PlaceholderItem() : tickets.get(selected);
        JSONArray rows;
        try {
            // After clearProfile no rows are shown, and a ticket whose text does not parse as a
            // JSON array also shows none.
            rows = failed ? new JSONArray() : new JSONArray(ticket.toJsonString());
        } catch (Exception e) {
            rows = new JSONArray();
        }
        adapter.setItems(ticket, null, rows);
    }

    private void onItemClick(JSONObject row, int position, View view, View iconView) {
        CacheRule ticket = getSelectedTicket();
        // Barcode, title and purchase rows need a real ticket, so the placeholder row responds to
        // none of them. Image rows open whether or not there is a ticket.
        if (row != null && ticket != null && "barcode".equals(row.optString("type"))) {
            BarcodeDialog.show(requireActivity(), getParentFragmentManager(), ticket, row, null);
        } else if (row != null && ticket != null && "basic-main".equals(row.optString("type"))) {
            // Tapping the ticket's title row validates it by the pattern drawn in the vehicle.
            PatternDialogFragment pattern = new PatternDialogFragment();
            pattern.setTicketData(ticket);
            pattern.show(getParentFragmentManager(), "PatternDialogFragment");
        } else if (row != null && ticket != null && "history".equals(row.optString("type"))) {
            // Tapping the purchase row opens the purchase: buy it again, its receipt, feedback.
            Intent intent = new Intent(requireContext(), RePurchaseActivity.class);
            intent.putExtra("TRANSACTION_ID", ticket.getOriginalId());
            intent.putExtra("PRODUCT", ticket);
            startActivity(intent);
        } else if (row != null && "image".equals(row.optString("type"))) {
            ImageZoomDialog zoom = new ImageZoomDialog(requireActivity(), ActionHandler.resolveUrl(row.optString("url")));
            zoom.showFragment(zoom);
        }
    }
}
