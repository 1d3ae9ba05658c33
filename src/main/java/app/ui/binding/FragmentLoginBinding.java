/*
 * Gives typed access to the fifteen child views of fragment_login under a ScrollView root. These
 * include labels, the login, lost-password and registration buttons, two EditText fields with
 * their ValidatorTextInputLayout wrappers, and nested layouts. inflate creates the layout and
 * passes it to bind, which looks up each id in a fixed order. bind either builds the binding with
 * all fields set or throws, naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class FragmentLoginBinding {
  @NonNull
  private final ScrollView root;

  /**
   * The field is named TextView, the same as its type. In type positions the name still means the
   * widget class, which is why declarations such as messageReloginTxt below still compile.
   */
  @NonNull
  public final TextView TextView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnLostPassword;

  @NonNull
  public final Button btnRegistration;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final EditText edLogin;

  @NonNull
  public final ValidatorTextInputLayout edLoginInput;

  @NonNull
  public final EditText edPassword;

  @NonNull
  public final ValidatorTextInputLayout edPasswordInput;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final TextView messageReloginTxt;

  @NonNull
  public final ImageView helpImage;

  /**
   * A RelativeLayout child with id rootView, distinct from root, which is the ScrollView. It
   * shares its name with the parameter of bind.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final TextView txtRegion;

  private FragmentLoginBinding(@NonNull ScrollView root, @NonNull TextView TextView,
      @NonNull Button btnLogin, @NonNull Button btnLostPassword, @NonNull Button btnRegistration,
      @NonNull LinearLayout controlsLayout, @NonNull EditText edLogin,
      @NonNull ValidatorTextInputLayout edLoginInput, @NonNull EditText edPassword,
      @NonNull ValidatorTextInputLayout edPasswordInput, @NonNull LinearLayout loginLayout,
      @NonNull TextView messageReloginTxt, @NonNull ImageView helpImage,
      @NonNull RelativeLayout rootView, @NonNull RelativeLayout subLayout,
      @NonNull TextView txtRegion) {
    this.root = root;
    this.TextView = TextView;
    this.btnLogin = btnLogin;
    this.btnLostPassword = btnLostPassword;
    this.btnRegistration = btnRegistration;
    this.controlsLayout = controlsLayout;
    this.edLogin = edLogin;
    this.edLoginInput = edLoginInput;
    this.edPassword = edPassword;
    this.edPasswordInput = edPasswordInput;
    this.loginLayout = loginLayout;
    this.messageReloginTxt = messageReloginTxt;
    this.helpImage = helpImage;
    this.rootView = rootView;
    this.subLayout = subLayout;
    this.txtRegion = txtRegion;
  }

  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater; the addView below runs only when attachToParent
    // is true, and a null parent then throws.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.TextView;
      TextView TextView = ViewBindings.findChildViewById(rootView, id);
      if (TextView == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLostPassword;
      Button btnLostPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnLostPassword == null) {
        break missingId;
      }

      id = R.id.btnRegistration;
      Button btnRegistration = ViewBindings.findChildViewById(rootView, id);
      if (btnRegistration == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.edLogin;
      EditText edLogin = ViewBindings.findChildViewById(rootView, id);
      if (edLogin == null) {
        break missingId;
      }

      id = R.id.edLoginInput;
      ValidatorTextInputLayout edLoginInput = ViewBindings.findChildViewById(rootView, id);
      if (edLoginInput == null) {
        break missingId;
      }

      id = R.id.edPassword;
      EditText edPassword = ViewBindings.findChildViewById(rootView, id);
      if (edPassword == null) {
        break missingId;
      }

      id = R.id.edPasswordInput;
      ValidatorTextInputLayout edPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (edPasswordInput == null) {
        break missingId;
      }

      id = R.id.loginLayout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.message_relogin_txt;
      TextView messageReloginTxt = ViewBindings.findChildViewById(rootView, id);
      if (messageReloginTxt == null) {
        break missingId;
      }

      // helpImage is found under milafen_help, so searching the layout for the field name will not
      // find it.
      id = R.id.milafen_help;
      ImageView helpImage = ViewBindings.findChildViewById(rootView, id);
      if (helpImage == null) {
        break missingId;
      }

      id = R.id.rootView;
      // The local is named rootViewLayout because the parameter already takes the name rootView.
      // It is stored in the rootView field.
      RelativeLayout rootViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootViewLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.txtRegion;
      TextView txtRegion = ViewBindings.findChildViewById(rootView, id);
      if (txtRegion == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several share a type (three
      // TextViews, three Buttons, two EditTexts, two ValidatorTextInputLayouts, two LinearLayouts
      // and two RelativeLayouts), so a swap would compile yet bind the wrong view.
      return new FragmentLoginBinding((ScrollView) rootView, TextView, btnLogin, btnLostPassword,
          btnRegistration, controlsLayout, edLogin, edLoginInput, edPassword, edPasswordInput,
          loginLayout, messageReloginTxt, helpImage, rootViewLayout, subLayout, txtRegion);
    }
    // If edPassword is missing, id is R.id.edPassword here, and the lookups after it, such as
    // edPasswordInput, are never attempted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
