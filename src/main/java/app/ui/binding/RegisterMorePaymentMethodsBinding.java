/*
 * Binds a scrolling screen with a logo image and an included payment-methods section that has its
 * own binding. inflate builds the layout and passes its root to bind, which needs both ids
 * present. bind builds the nested RegisterMoreMethodsBinding from the included view and throws
 * naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class RegisterMorePaymentMethodsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView milafenLogo;

  /**
   * The included section's own binding; its inner views are reached through this field rather than
   * through fields here.
   */
  @NonNull
  public final RegisterMoreMethodsBinding registerMorePaymentMethods;

  private RegisterMorePaymentMethodsBinding(@NonNull ScrollView rootView,
      @NonNull ImageView milafenLogo,
      @NonNull RegisterMoreMethodsBinding registerMorePaymentMethods) {
    this.rootView = rootView;
    this.milafenLogo = milafenLogo;
    this.registerMorePaymentMethods = registerMorePaymentMethods;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterMorePaymentMethodsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view as the ScrollView root. The explicit addView attaches it only
    // when asked and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_register_for_more_payment_methods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterMorePaymentMethodsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error.
    int id;
    missingId: {
      // The logo is checked before the included section, so if both are missing only the logo id
      // is reported.
      id = R.id.milafenLogo;
      ImageView milafenLogo = ViewBindings.findChildViewById(rootView, id);
      if (milafenLogo == null) {
        break missingId;
      }

      id = R.id.register_for_more_payment_methods;
      View registerForMorePaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (registerForMorePaymentMethods == null) {
        break missingId;
      }
      // The nested bind runs only after the included view is found, and it receives that view as
      // its root.
      RegisterMoreMethodsBinding binding_registerForMorePaymentMethods = RegisterMoreMethodsBinding.bind(registerForMorePaymentMethods);

      // The root must be a ScrollView or the cast throws after both lookups pass.
      return new RegisterMorePaymentMethodsBinding((ScrollView) rootView, milafenLogo,
          binding_registerForMorePaymentMethods);
    }
    // id still holds the failed lookup when control reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
