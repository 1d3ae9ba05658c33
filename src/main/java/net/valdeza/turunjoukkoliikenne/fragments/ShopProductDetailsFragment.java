/*
 * Fills a heading and a short list of icon rows for one product JSON object. Both setProduct and
 * onCreateView call showProduct, which draws only when the view binding and the product both
 * exist, so whichever of the two arrives second does the drawing. The adapter lives as long as the
 * fragment and is refilled from scratch on every draw. The binding lives only between onCreateView
 * and onDestroyView.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.binding.ShopProductDetailsBinding;
import app.ui.binding.ShopSingleDetailBinding;

import core.AppSession;

import model.Account;

import products.ProductUtils;

import util.FormatUtils;

/**
 * Shows a shop product: its name as the heading, then one row each for the price, the
 * description and the validity. The host hands the product in with setProduct, before or after
 * the view exists.
 */
public class ShopProductDetailsFragment extends Fragment {

    /**
     * Non-null only while the view exists; showProduct checks it to decide whether there is
     * anything to draw into.
     */
    private ShopProductDetailsBinding binding;
    private JSONObject product = null;
    /**
     * The same instance is attached to each new list that onCreateView creates, and showProduct
     * refills it each time.
     */
    private final DetailAdapter adapter = new DetailAdapter();

    public void setProduct(JSONObject product) {
        this.product = product;
        // With no view yet this only stores the product, and onCreateView draws it later.
        showProduct();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ShopProductDetailsBinding.inflate(inflater, container, false);
        binding.shopDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.shopDetailsRecyclerView.setAdapter(adapter);
        // Draws a product given before the view existed; if there is none yet, showProduct returns
        // at once.
        showProduct();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a later setProduct only stores the product and does not write into a
        // view that is gone.
        binding = null;
    }

    private void showProduct() {
        if (binding == null || product == null) {
            return;
        }
        binding.shopDetailsHeading.setText(product.optString("name", ""));
        // Both lists are emptied together, so a second call replaces the rows instead of appending
        // to them.
        adapter.texts.clear();
        adapter.icons.clear();
        // An empty price string means the product shows no price row.
        if (ProductUtils.getPrice(product).length() > 0) {
            Account account = AppSession.getInstance().getCurrentAccount();
            // With no current account, an empty account type is passed to the price lookup.
            String accountType = account != null ? account.getAccountType() : "";
            adapter.add(FormatUtils.formatPrice(ProductUtils.getPrice(product, accountType),
                    ProductUtils.getCurrency(product)), R.drawable.amount);
        }
        String description = product.optString("description", "");
        if (description.length() > 0) {
            adapter.add(description, R.drawable.ic_info_black_24dp);
        }
        long validity = ProductUtils.getValiditySeconds(product);
        // A validity of zero still gets a row; only a negative value skips it.
        if (validity >= 0) {
            adapter.add(FormatUtils.formatValidity(getContext(), validity), R.drawable.validity);
        }
        // The size and content of the list may both change, so every row is rebound.
        adapter.notifyDataSetChanged();
    }

    private static class DetailHolder extends RecyclerView.ViewHolder {
        final ShopSingleDetailBinding row;

        DetailHolder(ShopSingleDetailBinding row) {
            super(row.getRootView());
            this.row = row;
        }
    }

    /**
     * Rows live in two parallel lists. add keeps them the same length and getItemCount reads
     * texts, so one entry is the text and the icon at the same index.
     */
    private class DetailAdapter extends RecyclerView.Adapter<DetailHolder> {
        final ArrayList<String> texts = new ArrayList<>();
        final ArrayList<Integer> icons = new ArrayList<>();

        void add(String text, int icon) {
            texts.add(text);
            icons.add(icon);
        }

        @Override
        public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailHolder(ShopSingleDetailBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(DetailHolder holder, int position) {
            holder.row.description.setText(texts.get(position));
            holder.row.icon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), icons.get(position)));
        }

        @Override
        public int getItemCount() {
            return texts.size();
        }
    }
}
