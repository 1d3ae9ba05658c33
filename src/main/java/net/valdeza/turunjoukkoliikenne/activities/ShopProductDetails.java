/*
 * Hosts ShopProductDetailsFragment from its layout and hands it the product parsed from the
 * "Product" JSON string extra.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.valdeza.turunjoukkoliikenne.fragments.ShopProductDetailsFragment;
import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

import util.LocaleContextWrapper;

public class ShopProductDetails extends AppCompatActivity {

    private JSONObject product = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                R.layout.activity_shop_product_details);
        // The fragment is declared in the layout, so it can be looked up only after
        // setContentView.
        ShopProductDetailsFragment shopProductDetailsFragment = (ShopProductDetailsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.shopdetailsfragment);

        // If the extra is missing or is not valid JSON, the error is logged under the other
        // activity's tag and setProduct receives null.
        try {
            Bundle bundle = getIntent().getExtras();
            this.product = new JSONObject(
                    bundle.getString("Product", ""));
        } catch (Exception e) {
            Log.e("ShopDetailActivity", "error when parsing product!", e);
        }

        shopProductDetailsFragment.setProduct(
                this.product);
    }
}
