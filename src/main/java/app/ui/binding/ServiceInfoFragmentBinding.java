/*
 * Gives the service info screen typed access to its alerts list, its swipe-refresh layout, its
 * root container and an included empty-state block. inflate builds the tree from
 * service_info_fragment and hands the root to bind. bind checks alerts_list, no_subjects_to_follow
 * and swiperefresh in that order, wraps the include in NoSubjectsBinding, and throws an exception
 * naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.milafen.oulunjoukkoliikenne.R;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references to service_info_fragment, rooted at a ConstraintLayout. The noSubjectsToFollow
 * field is a nested binding for an included layout, not a plain view.
 */
public final class ServiceInfoFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alertsList;

  @NonNull
  public final NoSubjectsBinding noSubjectsToFollow;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ServiceInfoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView alertsList, @NonNull NoSubjectsBinding noSubjectsToFollow,
      @NonNull ConstraintLayout container, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.alertsList = alertsList;
    this.noSubjectsToFollow = noSubjectsToFollow;
    this.container = container;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // The same object as container.
    return rootView;
  }

  @NonNull
  public static ServiceInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params and nothing is attached here; if attachToParent is
    // true with a null parent, addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.service_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a layout missing a required id throws with the root already
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ServiceInfoFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order decides the error: if both alerts_list and swiperefresh are missing, only
      // alerts_list is named.
      id = R.id.alerts_list;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.no_subjects_to_follow;
      View noSubjectsToFollow = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsToFollow == null) {
        break missingId;
      }
      // The include root must be found under no_subjects_to_follow before its nested binding is
      // built from it.
      NoSubjectsBinding noSubjectsToFollowBinding = NoSubjectsBinding.bind(noSubjectsToFollow);

      // container is the root itself, the same object that getRoot returns. A root that is not a
      // ConstraintLayout fails here, before swiperefresh is even looked up.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The root and container fields get the same ConstraintLayout, cast a second time here.
      return new ServiceInfoFragmentBinding((ConstraintLayout) rootView, alertsList,
          noSubjectsToFollowBinding, container, swipeRefresh);
    }
    // Reports only the first missing id. A failed root cast never reaches this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
