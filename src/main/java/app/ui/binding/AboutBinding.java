/*
 * Gives typed access to the views of the activity_about layout. inflate builds the view tree and
 * hands it to bind, which looks up each required child by id, wraps the toolbar child in its own
 * ToolbarBinding and builds the holder through the private constructor. The first lookup that
 * returns null stops the search and becomes a NullPointerException naming that id, so a holder
 * only exists when every view was found.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.milafen.oulunjoukkoliikenne.R;

public final class AboutBinding {
  /**
   * Same object as rootLayout, since bind passes the cast root view for both.
   */
  private final LinearLayout rootView;

  public final LinearLayout rootLayout;

  public final TextView buildInfo;

  public final CardView buildInfoCard;

  public final RelativeLayout container;

  public final TextView titleText;

  public final ToolbarBinding toolbar;

  private AboutBinding(LinearLayout rootView, LinearLayout rootLayout,
      TextView buildInfo, CardView buildInfoCard,
      RelativeLayout container, TextView titleText,
      ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.buildInfo = buildInfo;
    this.buildInfoCard = buildInfoCard;
    this.container = container;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static AboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only lends layout parameters and
    // attaching is done below by hand; with attachToParent true, parent must not be null or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AboutBinding bind(View rootView) {
    int id;
    // Each lookup stores its id before searching, so after a break id names exactly the view that
    // was not found; checks run in the order written, so the first missing one is reported.
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-view error.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.build_info;
      TextView buildInfo = ViewBindings.findChildViewById(rootView, id);
      if (buildInfo == null) {
        break missingId;
      }

      id = R.id.build_info_card;
      CardView buildInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (buildInfoCard == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new AboutBinding(rootLayout, rootLayout, buildInfo, buildInfoCard,
          container, titleText, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
