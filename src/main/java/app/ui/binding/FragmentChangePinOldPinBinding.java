/*
 * Binds the fragment_change_pin_old_pin layout, whose root is a LinearLayout, to typed fields.
 * inflate creates the tree under an optional parent and passes it to bind. bind looks up fourteen
 * children by id in a fixed order and throws NullPointerException naming the first absent one.
 * Only a three-argument inflate is offered, so callers always state a parent and whether to
 * attach. Instances come only from bind, and their fields stay fixed afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * @noinspection ALL
 */
public final class FragmentChangePinOldPinBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cancelFingerPrintButton;

  @NonNull
  public final TableLayout fingerPrintConfirmArea;

  @NonNull
  public final TextView fingerPrintConfirmText;

  @NonNull
  public final Button fingerprintButton;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TableLayout mainPinTableArea;

  /**
   * pinDot1 to pinDot4 are typed as plain View, so without a cast callers get only View methods on
   * them. Any view class under these ids is accepted by bind.
   */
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

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtWarning;

  /**
   * Called only from bind, once all fourteen lookups have returned non-null. Each argument is
   * stored unchanged.
   */
  private FragmentChangePinOldPinBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cancelFingerPrintButton,
      @NonNull TableLayout fingerPrintConfirmArea, @NonNull TextView fingerPrintConfirmText,
      @NonNull Button fingerprintButton, @NonNull ImageView imageView2,
      @NonNull TableLayout mainPinTableArea, @NonNull View pinDot1, @NonNull View pinDot2,
      @NonNull View pinDot3, @NonNull View pinDot4, @NonNull LinearLayout pinDots,
      @NonNull EditText pinEdit, @NonNull TextView txtMessage, @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.cancelFingerPrintButton = cancelFingerPrintButton;
    this.fingerPrintConfirmArea = fingerPrintConfirmArea;
    this.fingerPrintConfirmText = fingerPrintConfirmText;
    this.fingerprintButton = fingerprintButton;
    this.imageView2 = imageView2;
    this.mainPinTableArea = mainPinTableArea;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.pinDots = pinDots;
    this.pinEdit = pinEdit;
    this.txtMessage = txtMessage;
    this.txtWarning = txtWarning;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, since attaching calls addView on it.
   */
  @NonNull
  public static FragmentChangePinOldPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the layout's own root
    // rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_change_pin_old_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a LinearLayout root. Another ViewGroup passes the lookups but fails the final cast
   * with ClassCastException, while a non-ViewGroup fails the very first lookup.
   */
  @NonNull
  public static FragmentChangePinOldPinBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    missingId: {
      // id is set before each search, so after a break it names the missing view; e.g. if the
      // first six are found but pinDot1 is not, id is R.id.pinDot1.
      id = R.id.cancelFingerPrintButton;
      AppCompatButton cancelFingerPrintButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelFingerPrintButton == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmArea;
      TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmArea == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmText;
      TextView fingerPrintConfirmText = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmText == null) {
        break missingId;
      }

      id = R.id.fingerprint_button;
      // fingerprint_button is taken as a Button while cancelFingerPrintButton above is an
      // AppCompatButton. Each typed assignment throws ClassCastException if the view found has an
      // incompatible class.
      Button fingerprintButton = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintButton == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.mainPinTableArea;
      TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
      if (mainPinTableArea == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.pinDots;
      LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
      if (pinDots == null) {
        break missingId;
      }

      id = R.id.pinEdit;
      EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
      if (pinEdit == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast to LinearLayout here.
      return new FragmentChangePinOldPinBinding((LinearLayout) rootView, cancelFingerPrintButton,
          fingerPrintConfirmArea, fingerPrintConfirmText, fingerprintButton, imageView2,
          mainPinTableArea, pinDot1, pinDot2, pinDot3, pinDot4, pinDots, pinEdit, txtMessage,
          txtWarning);
    }
    // The missing id is turned into its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
