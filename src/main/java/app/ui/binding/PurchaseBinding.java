/*
 * Binds the purchase layout, mixing plain views with nested holders for included sub-layouts:
 * toolbar, product info, product name row, variant options, payment method and total price. bind
 * walks its lookups in a fixed order. For each include it finds the include's root by id,
 * null-checks it, and passes it to that layout's own bind. A view missing inside an include
 * therefore fails in the nested bind with that bind's own message. inflate either uses a given
 * parent for layout params or, through the one-argument overload, uses no parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import net.milafen.oulunjoukkoliikenne.R;

public final class PurchaseBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    /**
     * appBar is the nested holder for the view with id appbar, which is a different id from
     * appBarLayout.
     */
    @NonNull
    public final ToolbarBinding appBar;

    @NonNull
    public final View divider;

    /**
     * container is the layout root itself, so it refers to the same object that getRoot() returns.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView notBuyableMessage;

    @NonNull
    public final ImageView partnerLogo;

    @NonNull
    public final ProductInfoBinding productInfo;

    @NonNull
    public final ShopDetailItemBinding productName;

    @NonNull
    public final VariantOptionsBinding productVariantLayout;

    @NonNull
    public final Button purchaseButton;

    @NonNull
    public final LinearLayout purchaseButtonAndTotal;

    @NonNull
    public final CardView purchaseCard;

    @NonNull
    public final PaymentMethodItemBinding purchaseDetails;

    @NonNull
    public final ShopDetailPriceBinding purchaseTotalView;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final LinearLayout secondaryProductLogo;

    @NonNull
    public final Toolbar toolbar;

    private PurchaseBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull ToolbarBinding appBar, @NonNull View divider,
            @NonNull ConstraintLayout container, @NonNull TextView notBuyableMessage,
            @NonNull ImageView partnerLogo, @NonNull ProductInfoBinding productInfo,
            @NonNull ShopDetailItemBinding productName,
            @NonNull VariantOptionsBinding productVariantLayout, @NonNull Button purchaseButton,
            @NonNull LinearLayout purchaseButtonAndTotal, @NonNull CardView purchaseCard,
            @NonNull PaymentMethodItemBinding purchaseDetails,
            @NonNull ShopDetailPriceBinding purchaseTotalView, @NonNull NestedScrollView scrollView,
            @NonNull LinearLayout secondaryProductLogo, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.appBar = appBar;
        this.divider = divider;
        this.container = container;
        this.notBuyableMessage = notBuyableMessage;
        this.partnerLogo = partnerLogo;
        this.productInfo = productInfo;
        this.productName = productName;
        this.productVariantLayout = productVariantLayout;
        this.purchaseButton = purchaseButton;
        this.purchaseButtonAndTotal = purchaseButtonAndTotal;
        this.purchaseCard = purchaseCard;
        this.purchaseDetails = purchaseDetails;
        this.purchaseTotalView = purchaseTotalView;
        this.scrollView = scrollView;
        this.secondaryProductLogo = secondaryProductLogo;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent from which to build LayoutParams, so the
        // root's layout_ attributes take effect only once the caller adds the view somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PurchaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes inflate return the layout root rather than the parent, which is the view
        // bind needs.
        View root = inflater.inflate(R.layout.activity_purchase, parent, false);
        // A true flag needs a non-null parent, because addView is called on it; the one-argument
        // overload always passes false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PurchaseBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        // Every failed lookup breaks out to the shared throw, and success returns from inside the
        // block.
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.appbar;
            // The include root is fetched as a plain View and checked here first, so a missing
            // include is reported under appbar before ToolbarBinding.bind runs on it.
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            ToolbarBinding appBar = ToolbarBinding.bind(appbar);

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The root is cast without a lookup, because findChildViewById never matches rootView
            // itself. This step sets no id, and a root that is not a ConstraintLayout throws
            // ClassCastException.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.not_buyable_message;
            TextView notBuyableMessage = ViewBindings.findChildViewById(rootView, id);
            if (notBuyableMessage == null) {
                break missingId;
            }

            id = R.id.partnerLogo;
            ImageView partnerLogo = ViewBindings.findChildViewById(rootView, id);
            if (partnerLogo == null) {
                break missingId;
            }

            id = R.id.productInfo;
            View productInfo = ViewBindings.findChildViewById(rootView, id);
            if (productInfo == null) {
                break missingId;
            }
            // This follows the same pattern as appbar. The productInfo include must exist here,
            // and whatever ProductInfoBinding.bind requires inside it is checked by that call.
            ProductInfoBinding productInfoBinding = ProductInfoBinding.bind(productInfo);

            id = R.id.productName;
            View productName = ViewBindings.findChildViewById(rootView, id);
            if (productName == null) {
                break missingId;
            }
            // ShopDetailItemBinding.bind casts this view to LinearLayout and requires left_icon
            // and shop_detail_name under it. If either is missing, the exception names that inner
            // ID, not productName.
            ShopDetailItemBinding productNameBinding = ShopDetailItemBinding.bind(productName);

            id = R.id.productVariantLayout;
            View productVariantLayout = ViewBindings.findChildViewById(rootView, id);
            if (productVariantLayout == null) {
                break missingId;
            }
            // VariantOptionsBinding.bind uses this include root as its content layout and requires
            // a variantOptionsLayout child inside it.
            VariantOptionsBinding productVariantLayoutBinding = VariantOptionsBinding.bind(productVariantLayout);

            id = R.id.purchaseButton;
            Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
            if (purchaseButton == null) {
                break missingId;
            }

            id = R.id.purchaseButtonAndTotal;
            LinearLayout purchaseButtonAndTotal = ViewBindings.findChildViewById(rootView, id);
            if (purchaseButtonAndTotal == null) {
                break missingId;
            }

            id = R.id.purchaseCard;
            CardView purchaseCard = ViewBindings.findChildViewById(rootView, id);
            if (purchaseCard == null) {
                break missingId;
            }

            id = R.id.purchaseDetails;
            View purchaseDetails = ViewBindings.findChildViewById(rootView, id);
            if (purchaseDetails == null) {
                break missingId;
            }
            // The nested holder for payment details is built here. If its include is missing, the
            // break above reports purchaseDetails.
            PaymentMethodItemBinding purchaseDetailsBinding = PaymentMethodItemBinding.bind(purchaseDetails);

            id = R.id.purchaseTotalView;
            View purchaseTotalView = ViewBindings.findChildViewById(rootView, id);
            if (purchaseTotalView == null) {
                break missingId;
            }
            ShopDetailPriceBinding purchaseTotalViewBinding = ShopDetailPriceBinding.bind(purchaseTotalView);

            id = R.id.scrollView;
            // Unlike container, the scroll view is a descendant found by id, so it is a different
            // view from the root.
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.secondaryProductLogo;
            LinearLayout secondaryProductLogo = ViewBindings.findChildViewById(rootView, id);
            if (secondaryProductLogo == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The arguments must follow the constructor's parameter order. Include slots take the
            // nested holders, not the raw include roots.
            return new PurchaseBinding((ConstraintLayout) rootView, appBarLayout, appBar, divider,
                    container, notBuyableMessage, partnerLogo, productInfoBinding,
                    productNameBinding, productVariantLayoutBinding, purchaseButton,
                    purchaseButtonAndTotal, purchaseCard, purchaseDetailsBinding,
                    purchaseTotalViewBinding, scrollView, secondaryProductLogo, toolbar);
        }
        // For example, if toolbar is the only missing view, every earlier lookup has succeeded, id
        // holds R.id.toolbar, and the message ends with ":id/toolbar".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
