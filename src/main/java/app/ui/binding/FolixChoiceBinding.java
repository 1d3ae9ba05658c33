/*
 * Gives typed access to the views of the fragment_folix_choice layout, so callers do not repeat id
 * lookups. inflate builds the view tree and hands its root to bind. bind looks up eight required
 * child views by id, in a fixed order, and passes them to the private constructor. bind also
 * accepts a tree that was inflated elsewhere, as long as its root is a FrameLayout holding all
 * eight ids.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Instances come only from inflate or bind, because the constructor is private. Each public field
 * points at a view inside the tree that getRoot returns, and none of them is ever reassigned.
 */
public final class FolixChoiceBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView busTaxiHomeImage;

  @NonNull
  public final TextView busTaxiText;

  @NonNull
  public final ImageView folixBackgroundImage;

  @NonNull
  public final ImageView fromStartIcon;

  @NonNull
  public final LinearLayout fromStartLayout;

  @NonNull
  public final TextView fromStartText;

  @NonNull
  public final LinearLayout fromStopLayout;

  @NonNull
  public final TextView heading;

  private FolixChoiceBinding(@NonNull FrameLayout rootView, @NonNull ImageView busTaxiHomeImage,
      @NonNull TextView busTaxiText, @NonNull ImageView folixBackgroundImage,
      @NonNull ImageView fromStartIcon, @NonNull LinearLayout fromStartLayout,
      @NonNull TextView fromStartText, @NonNull LinearLayout fromStopLayout,
      @NonNull TextView heading) {
    this.rootView = rootView;
    this.busTaxiHomeImage = busTaxiHomeImage;
    this.busTaxiText = busTaxiText;
    this.folixBackgroundImage = folixBackgroundImage;
    this.fromStartIcon = fromStartIcon;
    this.fromStartLayout = fromStartLayout;
    this.fromStartText = fromStartText;
    this.fromStopLayout = fromStopLayout;
    this.heading = heading;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolixChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build the root's layout params
    // from the parent's type without attaching it. Attaching separately means bind always receives
    // the layout root; inflating with attach set to true would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_folix_choice, parent, false);
    if (attachToParent) {
      // This line is reached only when attachToParent is true, and then a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolixChoiceBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    // Reaching the end of this labelled block without a break returns a complete binding. Any
    // break skips to the error report below, with id still holding the lookup that failed.
    missingId: {
      id = R.id.bus_taxi_home_image;
      ImageView busTaxiHomeImage = ViewBindings.findChildViewById(rootView, id);
      if (busTaxiHomeImage == null) {
        break missingId;
      }

      id = R.id.bus_taxi_text;
      TextView busTaxiText = ViewBindings.findChildViewById(rootView, id);
      if (busTaxiText == null) {
        break missingId;
      }

      id = R.id.folixBackgroundImage;
      ImageView folixBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (folixBackgroundImage == null) {
        break missingId;
      }

      id = R.id.from_start_icon;
      ImageView fromStartIcon = ViewBindings.findChildViewById(rootView, id);
      if (fromStartIcon == null) {
        break missingId;
      }

      id = R.id.from_start_layout;
      LinearLayout fromStartLayout = ViewBindings.findChildViewById(rootView, id);
      if (fromStartLayout == null) {
        break missingId;
      }

      id = R.id.from_start_text;
      TextView fromStartText = ViewBindings.findChildViewById(rootView, id);
      if (fromStartText == null) {
        break missingId;
      }

      id = R.id.from_stop_layout;
      LinearLayout fromStopLayout = ViewBindings.findChildViewById(rootView, id);
      if (fromStopLayout == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout, even after all
      // eight children were found.
      return new FolixChoiceBinding((FrameLayout) rootView, busTaxiHomeImage, busTaxiText,
          folixBackgroundImage, fromStartIcon, fromStartLayout, fromStartText, fromStopLayout,
          heading);
    }
    // Example: if bus_taxi_home_image is found but bus_taxi_text is not, id still equals
    // R.id.bus_taxi_text, and the message ends with that name in package:id/bus_taxi_text form.
    // Only the first missing view in lookup order is reported, so when several are missing, fixing
    // one can reveal the next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
