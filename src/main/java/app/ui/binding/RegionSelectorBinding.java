/*
 * Binds the fragment_region_selector layout: a title text, a warning text, a list, a container and
 * a nested binding for the appstarting child. inflate creates the tree and calls bind. bind checks
 * each required id in order, passes the appstarting child to FragmentConsumerLoginBinding.bind,
 * and throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

public final class RegionSelectorBinding {
  private final LinearLayout root;

  /**
   * Filled from the id named TextView.
   */
  public final TextView titleText;

  /**
   * Nested binding built from the appstarting child, so the views that binding needs must also be
   * present in this layout.
   */
  public final FragmentConsumerLoginBinding appStarting;

  public final TextView regionChangeWarning;

  public final ListView regionList;

  public final RelativeLayout regionSelectorView;

  private RegionSelectorBinding(LinearLayout rootView, TextView titleText,
      FragmentConsumerLoginBinding appStarting, TextView regionChangeWarning,
      ListView regionList, RelativeLayout regionSelectorView) {
    this.root = rootView;
    this.titleText = titleText;
    this.appStarting = appStarting;
    this.regionChangeWarning = regionChangeWarning;
    this.regionList = regionList;
    this.regionSelectorView = regionSelectorView;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static RegionSelectorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater so bind always receives this layout's root. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_region_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RegionSelectorBinding bind(View rootView) {
    int id;
    // id is set before every lookup, so a break out of this block leaves the failing id for the
    // message below.
    missingId: {
      // findChildViewById searches only under this rootView, so this id resolves within this
      // layout alone.
      id = R.id.TextView;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.appstarting;
      View appstarting = ViewBindings.findChildViewById(rootView, id);
      if (appstarting == null) {
        break missingId;
      }
      // Runs only after the null check. Anything thrown for views missing inside the nested layout
      // propagates and stops this bind before the remaining lookups.
      FragmentConsumerLoginBinding binding_appStarting = FragmentConsumerLoginBinding.bind(appstarting);

      id = R.id.region_change_warning;
      TextView regionChangeWarning = ViewBindings.findChildViewById(rootView, id);
      if (regionChangeWarning == null) {
        break missingId;
      }

      id = R.id.region_list;
      ListView regionList = ViewBindings.findChildViewById(rootView, id);
      if (regionList == null) {
        break missingId;
      }

      id = R.id.regionSelectorView;
      RelativeLayout regionSelectorView = ViewBindings.findChildViewById(rootView, id);
      if (regionSelectorView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all lookups succeed; another root type
      // throws ClassCastException.
      return new RegionSelectorBinding((LinearLayout) rootView, titleText, binding_appStarting,
          regionChangeWarning, regionList, regionSelectorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
