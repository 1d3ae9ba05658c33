/*
 * Holds typed references to the views of the draw_area_dialog layout, so callers reach them
 * without their own id lookups. Either inflate overload builds the layout and passes its root to
 * bind. bind finds each required child by id, casts the root itself, and returns an instance whose
 * fields never change afterwards. A missing child stops binding with a NullPointerException that
 * names the id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.pattern.PatternView;
import net.milafen.oulunjoukkoliikenne.R;

public final class DrawAreaDialogBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout container;

  /**
   * Same object as rootLayout, because bind assigns the cast root view to both fields.
   */
  @NonNull
  public final RelativeLayout dialogLayout;

  @NonNull
  public final PatternView patternView;

  private DrawAreaDialogBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout container, @NonNull RelativeLayout dialogLayout,
      @NonNull PatternView patternView) {
    this.rootLayout = rootLayout;
    this.container = container;
    this.dialogLayout = dialogLayout;
    this.patternView = patternView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DrawAreaDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawAreaDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, so bind
    // gets the view it casts, while the parent still supplies layout parameters. When
    // attachToParent is true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.draw_area_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawAreaDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root is cast rather than looked up because findChildViewById searches only the root's
      // children, so the root itself never matches. A root that is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout dialogLayout = (RelativeLayout) rootView;

      id = R.id.patternView;
      PatternView patternView = ViewBindings.findChildViewById(rootView, id);
      if (patternView == null) {
        break missingId;
      }

      return new DrawAreaDialogBinding((RelativeLayout) rootView, container, dialogLayout,
          patternView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
