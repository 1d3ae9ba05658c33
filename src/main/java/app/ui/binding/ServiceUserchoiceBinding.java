/*
 * Binds the fragment_service_userchoice layout. inflate builds it, and bind collects the alerts
 * list, interests card, manage button, empty-state views and swipe-refresh container by id,
 * returning them in one instance. The root ConstraintLayout is stored twice: privately as rootView
 * and publicly as constraintLayout. A missing child stops bind with a NullPointerException naming
 * its id.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.milafen.oulunjoukkoliikenne.R;

public final class ServiceUserchoiceBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView alertsList;

  public final ConstraintLayout constraintLayout;

  public final CardView interestsCard;

  public final Button manageSubjectsButton;

  public final LinearLayout noSubjectsToFollow;

  public final TextView noSubjectsText;

  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Parameter order differs from field order: constraintLayout comes after noSubjectsText, so the
   * call in bind must follow this signature, not the field list.
   */
  private ServiceUserchoiceBinding(ConstraintLayout rootView,
      RecyclerView alertsList, CardView interestsCard,
      Button manageSubjectsButton, LinearLayout noSubjectsToFollow,
      TextView noSubjectsText, ConstraintLayout constraintLayout,
      SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.alertsList = alertsList;
    this.interestsCard = interestsCard;
    this.manageSubjectsButton = manageSubjectsButton;
    this.noSubjectsToFollow = noSubjectsToFollow;
    this.noSubjectsText = noSubjectsText;
    this.constraintLayout = constraintLayout;
    this.swipeRefresh = swipeRefresh;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ServiceUserchoiceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches with addView below, so a true flag needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_service_userchoice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ServiceUserchoiceBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup, so when the block is left it names the child that was
      // absent.
      id = R.id.alerts_list;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.interests_card;
      CardView interestsCard = ViewBindings.findChildViewById(rootView, id);
      if (interestsCard == null) {
        break missingId;
      }

      id = R.id.manage_subjects_button;
      Button manageSubjectsButton = ViewBindings.findChildViewById(rootView, id);
      if (manageSubjectsButton == null) {
        break missingId;
      }

      id = R.id.no_subjects_to_follow;
      LinearLayout noSubjectsToFollow = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsToFollow == null) {
        break missingId;
      }

      id = R.id.no_subjects_txt;
      TextView noSubjectsText = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and this happens between lookups, so a root that
      // is not a ConstraintLayout throws ClassCastException before swiperefresh is checked.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Reached only once all six lookups succeeded; the root is passed both as rootView and as
      // constraintLayout.
      return new ServiceUserchoiceBinding((ConstraintLayout) rootView, alertsList, interestsCard,
          manageSubjectsButton, noSubjectsToFollow, noSubjectsText, constraintLayout, swipeRefresh);
    }
    // If only swiperefresh is missing, id was last set to R.id.swiperefresh, so that name ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
