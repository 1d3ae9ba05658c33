/*
 * Provides typed access to the fragment_service_alerts layout: an alerts RecyclerView, a
 * swipe-refresh container, and two included subtrees wrapped in NoSubjectsBinding and
 * ServicesSwitchBinding. Only the three-argument inflate exists, so callers choose the parent and
 * whether to attach. bind then resolves each id in turn and fails with a NullPointerException
 * naming the first absent view.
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
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ServiceAlertsFragmentBinding {
  /**
   * Holds the same object as contentLayout, because bind assigns the cast root to both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alertsList;

  @NonNull
  public final NoSubjectsBinding noSubjectsToFollow;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ServicesSwitchBinding servicesButtons;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ServiceAlertsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView alertsList, @NonNull NoSubjectsBinding noSubjectsToFollow,
      @NonNull ConstraintLayout contentLayout, @NonNull ServicesSwitchBinding servicesButtons,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.alertsList = alertsList;
    this.noSubjectsToFollow = noSubjectsToFollow;
    this.contentLayout = contentLayout;
    this.servicesButtons = servicesButtons;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceAlertsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then adding by hand keeps the returned view as the layout root. If
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_service_alerts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceAlertsFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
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
      NoSubjectsBinding binding_noSubjectsToFollow = NoSubjectsBinding.bind(noSubjectsToFollow);

      // Taken from the root by cast because findChildViewById looks only below the root. This cast
      // runs between lookups, so a root that is not a ConstraintLayout throws ClassCastException
      // before services_buttons is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.services_buttons;
      View servicesButtons = ViewBindings.findChildViewById(rootView, id);
      if (servicesButtons == null) {
        break missingId;
      }
      ServicesSwitchBinding binding_servicesButtons = ServicesSwitchBinding.bind(servicesButtons);

      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new ServiceAlertsFragmentBinding((ConstraintLayout) rootView, alertsList,
          binding_noSubjectsToFollow, contentLayout, binding_servicesButtons, swipeRefresh);
    }
    // For example, with alerts_list and no_subjects_to_follow present but services_buttons
    // missing, id still holds R.id.services_buttons when the block is left, so that name is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
