/*
 * Binds an existing LinearLayout that contains back, login and register Buttons, each looked up
 * next to a LinearLayout of the matching name. There is no inflate or getRoot here, so callers
 * pass in a view that already exists and keep their own reference to it. bind looks up the six ids
 * in order, and a missing one raises NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

public final class LoginRegisterButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout backButtonView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout loginButtonView;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final LinearLayout registerButtonView;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private LoginRegisterButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull Button backButton, @NonNull LinearLayout backButtonView,
      @NonNull Button loginButton, @NonNull LinearLayout loginButtonView,
      @NonNull Button registerButton, @NonNull LinearLayout registerButtonView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backButtonView = backButtonView;
    this.loginButton = loginButton;
    this.loginButtonView = loginButtonView;
    this.registerButton = registerButton;
    this.registerButtonView = registerButtonView;
  }

  @NonNull
  public static LoginRegisterButtonsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in pairs, each Button before its LinearLayout: back, login, then register. The
    // pairing is by name only; bind never checks that a button lies inside its wrapper.
    missingId: {
      // id is set before every lookup so that a break leaves it pointing at the view that was not
      // found.
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.back_button_view;
      LinearLayout backButtonView = ViewBindings.findChildViewById(rootView, id);
      if (backButtonView == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_button_view;
      LinearLayout loginButtonView = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonView == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.register_button_view;
      LinearLayout registerButtonView = ViewBindings.findChildViewById(rootView, id);
      if (registerButtonView == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other type throws ClassCastException
      // even though every child was found.
      return new LoginRegisterButtonsBinding((LinearLayout) rootView, backButton, backButtonView,
          loginButton, loginButtonView, registerButton, registerButtonView);
    }
    // getResourceName maps the id back to its name, so a missing register_button produces a
    // message ending in id/register_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
