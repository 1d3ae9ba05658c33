/*
 * Binds a product extras view: a description, plus duration, uses and valid-from rows, each with
 * an icon, a text and a layout. bind is the only entry point and works on a view the caller has
 * already inflated. It looks up twelve children by id in a fixed order and throws
 * NullPointerException naming the first one that is absent. A returned instance therefore never
 * has null fields.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milafen.oulunjoukkoliikenne.R;

public final class ProductExtrasBinding {
  private final LinearLayout rootView;

  /**
   * Found under R.id.display_extras_layout. Several fields differ from their ids, such as
   * iconsLayout under R.id.icons and productDesc under R.id.product_desc.
   */
  public final LinearLayout displayExtrasLayout;

  public final ImageView durationIcon;

  public final LinearLayout durationLayout;

  public final TextView durationText;

  public final LinearLayout iconsLayout;

  public final TextView productDesc;

  public final ImageView usesIcon;

  public final LinearLayout usesLayout;

  public final TextView usesText;

  public final ImageView validFromIcon;

  public final TextView validFromText;

  public final LinearLayout validityLayout;

  /**
   * Private; parameter order matches the field order and the single call at the end of bind.
   */
  private ProductExtrasBinding(LinearLayout rootView,
      LinearLayout displayExtrasLayout, ImageView durationIcon,
      LinearLayout durationLayout, TextView durationText,
      LinearLayout iconsLayout, TextView productDesc,
      ImageView usesIcon, LinearLayout usesLayout, TextView usesText,
      ImageView validFromIcon, TextView validFromText,
      LinearLayout validityLayout) {
    this.rootView = rootView;
    this.displayExtrasLayout = displayExtrasLayout;
    this.durationIcon = durationIcon;
    this.durationLayout = durationLayout;
    this.durationText = durationText;
    this.iconsLayout = iconsLayout;
    this.productDesc = productDesc;
    this.usesIcon = usesIcon;
    this.usesLayout = usesLayout;
    this.usesText = usesText;
    this.validFromIcon = validFromIcon;
    this.validFromText = validFromText;
    this.validityLayout = validityLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProductExtrasBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup, so the exception below reports the first id whose
      // view was absent.
      id = R.id.display_extras_layout;
      LinearLayout displayExtrasLayout = ViewBindings.findChildViewById(rootView, id);
      if (displayExtrasLayout == null) {
        break missingId;
      }

      id = R.id.durationIcon;
      ImageView durationIcon = ViewBindings.findChildViewById(rootView, id);
      if (durationIcon == null) {
        break missingId;
      }

      id = R.id.durationLayout;
      LinearLayout durationLayout = ViewBindings.findChildViewById(rootView, id);
      if (durationLayout == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      // Field name and id differ here: the layout must carry the id icons, not iconsLayout.
      id = R.id.icons;
      LinearLayout iconsLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconsLayout == null) {
        break missingId;
      }

      id = R.id.product_desc;
      TextView productDesc = ViewBindings.findChildViewById(rootView, id);
      if (productDesc == null) {
        break missingId;
      }

      id = R.id.usesIcon;
      ImageView usesIcon = ViewBindings.findChildViewById(rootView, id);
      if (usesIcon == null) {
        break missingId;
      }

      id = R.id.usesLayout;
      LinearLayout usesLayout = ViewBindings.findChildViewById(rootView, id);
      if (usesLayout == null) {
        break missingId;
      }

      id = R.id.usesText;
      TextView usesText = ViewBindings.findChildViewById(rootView, id);
      if (usesText == null) {
        break missingId;
      }

      id = R.id.validFromIcon;
      ImageView validFromIcon = ViewBindings.findChildViewById(rootView, id);
      if (validFromIcon == null) {
        break missingId;
      }

      id = R.id.validFromText;
      TextView validFromText = ViewBindings.findChildViewById(rootView, id);
      if (validFromText == null) {
        break missingId;
      }

      id = R.id.validityLayout;
      LinearLayout validityLayout = ViewBindings.findChildViewById(rootView, id);
      if (validityLayout == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ProductExtrasBinding((LinearLayout) rootView, displayExtrasLayout, durationIcon,
          durationLayout, durationText, iconsLayout, productDesc, usesIcon, usesLayout, usesText,
          validFromIcon, validFromText, validityLayout);
    }
    // With durationText missing, the three earlier lookups have succeeded, id is
    // R.id.durationText, and getResourceName turns it into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
