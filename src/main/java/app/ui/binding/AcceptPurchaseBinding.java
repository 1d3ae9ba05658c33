/*
 * Holds typed references to the views of the activity_accept_purchase layout. Either inflate
 * overload builds the view tree from that layout and hands its root to bind. bind looks up every
 * required child below the root and stops with a NullPointerException at the first one that is
 * absent. Only after all lookups succeed does it cast the root to ScrollView and pass everything
 * to the private constructor. The appbar child goes through AppBarBinding.bind partway through
 * that sequence, so a failure inside it also surfaces from this bind call. All references are
 * final and set once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for {@code activity_accept_purchase}.
 */
public final class AcceptPurchaseBinding {
    /**
     * Root of the bound tree, kept private and exposed through getRoot; it is the very view passed
     * to bind, cast to ScrollView.
     */
    @NonNull
    private final ScrollView root;
    /**
     * Bound from the child whose ID is TextView, not from an ID named after the field, so
     * searching the layout for a title ID will not find it.
     */
    @NonNull
    public final TextView titleView;
    @NonNull
    public final LinearLayout acceptLayout;
    @NonNull
    public final ImageView acceptPurchaseLogo;
    /**
     * Not a view but the result of AppBarBinding.bind applied to the child with ID appbar.
     */
    @NonNull
    public final AppBarBinding appbar;
    @NonNull
    public final Button confirmButton;
    /**
     * The four dotNCircle views and the four pinDotN views are eight separate IDs bound one at a
     * time; they are not gathered into an array, so code that walks them must name each field.
     */
    @NonNull
    public final View dot1Circle;
    @NonNull
    public final View dot2Circle;
    @NonNull
    public final View dot3Circle;
    @NonNull
    public final View dot4Circle;
    @NonNull
    public final TableLayout fingerPrintConfirmArea;
    /**
     * Bound from left_icon and typed AppCompatImageView, so the view under that ID must be of that
     * class or a subclass.
     */
    @NonNull
    public final AppCompatImageView leftIcon;
    @NonNull
    public final TableLayout mainPinTableArea;
    /**
     * paymentMethodLayout and paymentMethodName come from payment_method_layout and
     * payment_method_name.
     */
    @NonNull
    public final LinearLayout paymentMethodLayout;
    @NonNull
    public final TextView paymentMethodName;
    @NonNull
    public final View pinDot1;
    @NonNull
    public final View pinDot2;
    @NonNull
    public final View pinDot3;
    @NonNull
    public final View pinDot4;
    @NonNull
    public final LinearLayout pinDots;
    @NonNull
    public final EditText pinEdit;
    /**
     * shopDetailName, shopDetailPrice and shopDetailVat come from shop_detail_name,
     * shop_detail_price and shop_detail_vat.
     */
    @NonNull
    public final TextView shopDetailName;
    @NonNull
    public final TextView shopDetailPrice;
    @NonNull
    public final TextView shopDetailVat;
    /**
     * A LinearLayout from shop_product_price, a different view from the shopDetailPrice text
     * above.
     */
    @NonNull
    public final LinearLayout shopProductPrice;
    /**
     * Bound from the ID txtMessage.
     */
    @NonNull
    public final TextView messageText;
    /**
     * Bound from the ID txtWarning.
     */
    @NonNull
    public final TextView warningText;

    /**
     * Private, so instances come only from bind, which has already checked that every argument was
     * found; the body just stores the references.
     */
    private AcceptPurchaseBinding(@NonNull ScrollView root,
            @NonNull TextView titleView,
            @NonNull LinearLayout acceptLayout,
            @NonNull ImageView acceptPurchaseLogo,
            @NonNull AppBarBinding appbar,
            @NonNull Button confirmButton,
            @NonNull View dot1Circle,
            @NonNull View dot2Circle,
            @NonNull View dot3Circle,
            @NonNull View dot4Circle,
            @NonNull TableLayout fingerPrintConfirmArea,
            @NonNull AppCompatImageView leftIcon,
            @NonNull TableLayout mainPinTableArea,
            @NonNull LinearLayout paymentMethodLayout,
            @NonNull TextView paymentMethodName,
            @NonNull View pinDot1,
            @NonNull View pinDot2,
            @NonNull View pinDot3,
            @NonNull View pinDot4,
            @NonNull LinearLayout pinDots,
            @NonNull EditText pinEdit,
            @NonNull TextView shopDetailName,
            @NonNull TextView shopDetailPrice,
            @NonNull TextView shopDetailVat,
            @NonNull LinearLayout shopProductPrice,
            @NonNull TextView messageText,
            @NonNull TextView warningText) {
        this.root = root;
        this.titleView = titleView;
        this.acceptLayout = acceptLayout;
        this.acceptPurchaseLogo = acceptPurchaseLogo;
        this.appbar = appbar;
        this.confirmButton = confirmButton;
        this.dot1Circle = dot1Circle;
        this.dot2Circle = dot2Circle;
        this.dot3Circle = dot3Circle;
        this.dot4Circle = dot4Circle;
        this.fingerPrintConfirmArea = fingerPrintConfirmArea;
        this.leftIcon = leftIcon;
        this.mainPinTableArea = mainPinTableArea;
        this.paymentMethodLayout = paymentMethodLayout;
        this.paymentMethodName = paymentMethodName;
        this.pinDot1 = pinDot1;
        this.pinDot2 = pinDot2;
        this.pinDot3 = pinDot3;
        this.pinDot4 = pinDot4;
        this.pinDots = pinDots;
        this.pinEdit = pinEdit;
        this.shopDetailName = shopDetailName;
        this.shopDetailPrice = shopDetailPrice;
        this.shopDetailVat = shopDetailVat;
        this.shopProductPrice = shopProductPrice;
        this.messageText = messageText;
        this.warningText = warningText;
    }

    /**
     * Returns the same view that bind received, or that inflate created, typed as ScrollView.
     */
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /**
     * Looks up the required children among the descendants of view in a fixed order and throws at
     * the first absent ID, so no instance is returned for a partly matching tree. The root cast
     * comes last, so a missing child is reported before a wrong root type, which would fail with
     * ClassCastException. view must be the root of activity_accept_purchase or of a layout with
     * the same IDs and types.
     */
    @NonNull
    public static AcceptPurchaseBinding bind(@NonNull View view) {
        // findChildViewById is generic, so a view of an unexpected class under this ID fails with
        // ClassCastException on assignment rather than with the missing-view message below.
        TextView titleView = ViewBindings.findChildViewById(view, R.id.TextView);
        if (titleView == null) {
            // getResourceName turns the numeric ID into its package:type/entry name for the
            // message, for example one ending in id/TextView; it runs only on this failure path.
            String missingId = view.getResources().getResourceName(R.id.TextView);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout acceptLayout = ViewBindings.findChildViewById(view, R.id.accept_layout);
        if (acceptLayout == null) {
            String missingId = view.getResources().getResourceName(R.id.accept_layout);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        ImageView acceptPurchaseLogo = ViewBindings.findChildViewById(view, R.id.accept_purchase_logo);
        if (acceptPurchaseLogo == null) {
            String missingId = view.getResources().getResourceName(R.id.accept_purchase_logo);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Fetched as a plain View because it is handed to AppBarBinding.bind next.
        View appbarView = ViewBindings.findChildViewById(view, R.id.appbar);
        if (appbarView == null) {
            String missingId = view.getResources().getResourceName(R.id.appbar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Runs before the remaining lookups, so any exception from AppBarBinding.bind surfaces
        // even when a later child such as confirmButton is also missing.
        AppBarBinding appbar = AppBarBinding.bind(appbarView);
        Button confirmButton = ViewBindings.findChildViewById(view, R.id.confirmButton);
        if (confirmButton == null) {
            String missingId = view.getResources().getResourceName(R.id.confirmButton);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View dot1Circle = ViewBindings.findChildViewById(view, R.id.dot1Circle);
        if (dot1Circle == null) {
            String missingId = view.getResources().getResourceName(R.id.dot1Circle);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View dot2Circle = ViewBindings.findChildViewById(view, R.id.dot2Circle);
        if (dot2Circle == null) {
            String missingId = view.getResources().getResourceName(R.id.dot2Circle);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View dot3Circle = ViewBindings.findChildViewById(view, R.id.dot3Circle);
        if (dot3Circle == null) {
            String missingId = view.getResources().getResourceName(R.id.dot3Circle);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View dot4Circle = ViewBindings.findChildViewById(view, R.id.dot4Circle);
        if (dot4Circle == null) {
            String missingId = view.getResources().getResourceName(R.id.dot4Circle);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(view, R.id.fingerPrintConfirmArea);
        if (fingerPrintConfirmArea == null) {
            String missingId = view.getResources().getResourceName(R.id.fingerPrintConfirmArea);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        AppCompatImageView leftIcon = ViewBindings.findChildViewById(view, R.id.left_icon);
        if (leftIcon == null) {
            String missingId = view.getResources().getResourceName(R.id.left_icon);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TableLayout mainPinTableArea = ViewBindings.findChildViewById(view, R.id.mainPinTableArea);
        if (mainPinTableArea == null) {
            String missingId = view.getResources().getResourceName(R.id.mainPinTableArea);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout paymentMethodLayout = ViewBindings.findChildViewById(view, R.id.payment_method_layout);
        if (paymentMethodLayout == null) {
            String missingId = view.getResources().getResourceName(R.id.payment_method_layout);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView paymentMethodName = ViewBindings.findChildViewById(view, R.id.payment_method_name);
        if (paymentMethodName == null) {
            String missingId = view.getResources().getResourceName(R.id.payment_method_name);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View pinDot1 = ViewBindings.findChildViewById(view, R.id.pinDot1);
        if (pinDot1 == null) {
            String missingId = view.getResources().getResourceName(R.id.pinDot1);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View pinDot2 = ViewBindings.findChildViewById(view, R.id.pinDot2);
        if (pinDot2 == null) {
            String missingId = view.getResources().getResourceName(R.id.pinDot2);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View pinDot3 = ViewBindings.findChildViewById(view, R.id.pinDot3);
        if (pinDot3 == null) {
            String missingId = view.getResources().getResourceName(R.id.pinDot3);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        View pinDot4 = ViewBindings.findChildViewById(view, R.id.pinDot4);
        if (pinDot4 == null) {
            String missingId = view.getResources().getResourceName(R.id.pinDot4);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout pinDots = ViewBindings.findChildViewById(view, R.id.pinDots);
        if (pinDots == null) {
            String missingId = view.getResources().getResourceName(R.id.pinDots);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        EditText pinEdit = ViewBindings.findChildViewById(view, R.id.pinEdit);
        if (pinEdit == null) {
            String missingId = view.getResources().getResourceName(R.id.pinEdit);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView shopDetailName = ViewBindings.findChildViewById(view, R.id.shop_detail_name);
        if (shopDetailName == null) {
            String missingId = view.getResources().getResourceName(R.id.shop_detail_name);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView shopDetailPrice = ViewBindings.findChildViewById(view, R.id.shop_detail_price);
        if (shopDetailPrice == null) {
            String missingId = view.getResources().getResourceName(R.id.shop_detail_price);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView shopDetailVat = ViewBindings.findChildViewById(view, R.id.shop_detail_vat);
        if (shopDetailVat == null) {
            String missingId = view.getResources().getResourceName(R.id.shop_detail_vat);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout shopProductPrice = ViewBindings.findChildViewById(view, R.id.shop_product_price);
        if (shopProductPrice == null) {
            String missingId = view.getResources().getResourceName(R.id.shop_product_price);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView messageText = ViewBindings.findChildViewById(view, R.id.txtMessage);
        if (messageText == null) {
            String missingId = view.getResources().getResourceName(R.id.txtMessage);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView warningText = ViewBindings.findChildViewById(view, R.id.txtWarning);
        if (warningText == null) {
            String missingId = view.getResources().getResourceName(R.id.txtWarning);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The arguments must follow the constructor's parameter order. Many share the type View or
        // TextView, so a swap, for example pinDot1 and dot1Circle, would still compile but bind
        // the wrong views.
        return new AcceptPurchaseBinding((ScrollView) view,
                titleView, acceptLayout, acceptPurchaseLogo, appbar, confirmButton, dot1Circle, dot2Circle, dot3Circle, dot4Circle, fingerPrintConfirmArea, leftIcon, mainPinTableArea, paymentMethodLayout, paymentMethodName, pinDot1, pinDot2, pinDot3, pinDot4, pinDots, pinEdit, shopDetailName, shopDetailPrice, shopDetailVat, shopProductPrice, messageText, warningText);
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no layout parameters from a
     * container.
     */
    @NonNull
    public static AcceptPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to LayoutInflater.inflate so the root's layout parameters can be generated
     * from it, but always with attachToRoot false. That way inflate returns the layout's own root,
     * not parent, and that root is what bind receives. parent must be non-null whenever
     * attachToParent is true, because addView is called on it.
     */
    @NonNull
    public static AcceptPurchaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_accept_purchase, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind throws, the inflated view stays
            // attached to parent.
            parent.addView(root);
        }
        return bind(root);
    }
}
