/*
 * Binds the fragment_service_info layout, whose ConstraintLayout root holds nine looked-up
 * children, one of them a spinner subtree. bind resolves those ids in a fixed order, wraps the
 * spinner subtree with ProgressSpinnerBinding, and uses the root itself for both rootLayout and
 * rootConstraint. The first id that cannot be found ends binding with a NullPointerException
 * naming it. A caller therefore never receives a partly filled instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import net.milafen.oulunjoukkoliikenne.R;

public final class ServiceInfoBinding {
  /**
   * Same object as rootConstraint, because both come from casting the root view in bind.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView imageLayout;

  @NonNull
  public final CardView noServiceCard;

  @NonNull
  public final TabLayout pageTabs;

  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  public final ConstraintLayout rootConstraint;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final TextView infoText;

  private ServiceInfoBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull TableLayout tableLayout, @NonNull AppCompatButton actionButton,
      @NonNull LinearLayout container, @NonNull ImageView imageLayout,
      @NonNull CardView noServiceCard, @NonNull TabLayout pageTabs,
      @NonNull ProgressSpinnerBinding progressSpinner,
      @NonNull ConstraintLayout rootConstraint, @NonNull RelativeLayout subLayout,
      @NonNull TextView infoText) {
    this.rootLayout = rootLayout;
    this.tableLayout = tableLayout;
    this.actionButton = actionButton;
    this.container = container;
    this.imageLayout = imageLayout;
    this.noServiceCard = noServiceCard;
    this.pageTabs = pageTabs;
    this.progressSpinner = progressSpinner;
    this.rootConstraint = rootConstraint;
    this.subLayout = subLayout;
    this.infoText = infoText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ServiceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and then added by hand, so bind always receives the layout
    // root. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_service_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      // Ids and field names differ for several views; for example, button feeds actionButton and
      // textView feeds infoText. The constants must match the layout file.
      id = R.id.button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      ImageView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.noService;
      CardView noServiceCard = ViewBindings.findChildViewById(rootView, id);
      if (noServiceCard == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      // The included spinner's root carries progress_spinner, and ProgressSpinnerBinding.bind then
      // looks for progressSpinner among its children, so the two ids sit on different views.
      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      // Cast here rather than looked up, since findChildViewById searches only the root's
      // children. A root of another type throws ClassCastException before subLayout2 is checked.
      ConstraintLayout rootConstraint = (ConstraintLayout) rootView;

      id = R.id.subLayout2;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      return new ServiceInfoBinding((ConstraintLayout) rootView, tableLayout, actionButton,
          container, imageLayout, noServiceCard, pageTabs, binding_progressSpinner,
          rootConstraint, subLayout, infoText);
    }
    // getResourceName yields the full name of the failing id, so the message shows which of the
    // nine ordered lookups first came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
