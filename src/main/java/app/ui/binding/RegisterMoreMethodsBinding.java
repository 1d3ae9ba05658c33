/*
 * A typed wrapper around the register_more_methods root: bind casts the given view to LinearLayout
 * and keeps it, with no child lookups.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binding for the register_more_methods layout, included in
 * fragment_register_for_more_payment_methods. No caller reads a view inside it, so it holds only
 * the root. Only bind is offered, so the view must come from an include.
 */
public final class RegisterMoreMethodsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Private, so bind is the only way to build one, and rootView is fixed once set.
   */
  private RegisterMoreMethodsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static RegisterMoreMethodsBinding bind(@NonNull View rootView) {
    // There is no child to look up, so the cast is the only check. It throws ClassCastException if
    // the root is not a LinearLayout.
    return new RegisterMoreMethodsBinding((LinearLayout) rootView);
  }
}
