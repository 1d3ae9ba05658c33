/*
 * Wraps an already inflated view tree whose root is a RelativeLayout, giving typed access to five
 * children: bind looks up each id in turn and builds the holder only when all are present. There
 * is no inflate method here, so the caller must inflate or obtain the tree first, and no getter
 * returns the root.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.milafen.oulunjoukkoliikenne.R;

public final class StoreSubjectsBinding {
  private final RelativeLayout rootView;

  public final ConstraintLayout buttonsLayout;

  public final ConstraintLayout fabStoreSectionsLayout;

  public final LinearLayout fabUserGuide;

  public final ConstraintLayout manageFabs;

  public final FloatingActionButton storeSubjectsFab;

  private StoreSubjectsBinding(RelativeLayout rootView,
      ConstraintLayout buttonsLayout,
      ConstraintLayout fabStoreSectionsLayout, LinearLayout fabUserGuide,
      ConstraintLayout manageFabs, FloatingActionButton storeSubjectsFab) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.fabStoreSectionsLayout = fabStoreSectionsLayout;
    this.fabUserGuide = fabUserGuide;
    this.manageFabs = manageFabs;
    this.storeSubjectsFab = storeSubjectsFab;
  }

  /**
   * The id is assigned before each lookup so the error path can name it; the order decides which
   * missing view is reported when several are absent, buttons first.
   */
  public static StoreSubjectsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.buttons;
      ConstraintLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.fab_store_sections_layout;
      ConstraintLayout fabStoreSectionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fabStoreSectionsLayout == null) {
        break missingId;
      }

      id = R.id.fab_user_guide;
      LinearLayout fabUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (fabUserGuide == null) {
        break missingId;
      }

      id = R.id.manage_fabs;
      ConstraintLayout manageFabs = ViewBindings.findChildViewById(rootView, id);
      if (manageFabs == null) {
        break missingId;
      }

      id = R.id.store_subjects_fab;
      FloatingActionButton storeSubjectsFab = ViewBindings.findChildViewById(rootView, id);
      if (storeSubjectsFab == null) {
        break missingId;
      }

      // The RelativeLayout cast runs after all five lookups, so a root of another type that has
      // every id fails with ClassCastException.
      return new StoreSubjectsBinding((RelativeLayout) rootView, buttonsLayout,
          fabStoreSectionsLayout, fabUserGuide, manageFabs, storeSubjectsFab);
    }
    // Turns the stored id into its resource name, for example one ending in id/manage_fabs when
    // only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
