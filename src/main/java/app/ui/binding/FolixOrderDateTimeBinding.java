/*
 * Binds the fragment_folix_order_date_time layout to a holder of fourteen typed child views plus
 * the root. inflate builds the view tree and passes it to bind, which finds each child by id in a
 * fixed order and creates the holder through the private constructor. The first lookup that comes
 * back null ends the search and its resource name goes into a NullPointerException, so no holder
 * is built with a null field. Only the three-argument inflate is offered, so callers always pass a
 * parent and an attach flag.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import net.milafen.oulunjoukkoliikenne.R;

public final class FolixOrderDateTimeBinding {
  /**
   * The inflated root, cast to LinearLayout in bind and returned by getRootView.
   */
  private final LinearLayout rootView;

  public final AppCompatButton pickupTimeButton;

  public final AppCompatButton selectFromButton;

  public final AppCompatButton selectToButton;

  /**
   * Bound from the id date, not from an id matching the field name; the same holds for timeLayout
   * with time, errorLayout with ll_error and destinationPlace with tv_destination_place.
   */
  public final LinearLayout dateLayout;

  public final TextView fromPlace;

  public final LinearLayout errorLayout;

  public final TextView pickupDate;

  public final TextView pickupTime;

  public final LinearLayout timeLayout;

  public final TextView timeHeading;

  public final TextView title;

  public final TextView toPlace;

  public final TextView destinationPlace;

  public final TextView errorText;

  private FolixOrderDateTimeBinding(LinearLayout rootView,
      AppCompatButton pickupTimeButton, AppCompatButton selectFromButton,
      AppCompatButton selectToButton, LinearLayout dateLayout,
      TextView fromPlace, LinearLayout errorLayout, TextView pickupDate,
      TextView pickupTime, LinearLayout timeLayout, TextView timeHeading,
      TextView title, TextView toPlace, TextView destinationPlace,
      TextView errorText) {
    this.rootView = rootView;
    this.pickupTimeButton = pickupTimeButton;
    this.selectFromButton = selectFromButton;
    this.selectToButton = selectToButton;
    this.dateLayout = dateLayout;
    this.fromPlace = fromPlace;
    this.errorLayout = errorLayout;
    this.pickupDate = pickupDate;
    this.pickupTime = pickupTime;
    this.timeLayout = timeLayout;
    this.timeHeading = timeHeading;
    this.title = title;
    this.toPlace = toPlace;
    this.destinationPlace = destinationPlace;
    this.errorText = errorText;
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static FolixOrderDateTimeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the parent only lends its layout parameters; attaching
    // happens next when asked, and parent may be null only when attachToParent is false, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_folix_order_date_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FolixOrderDateTimeBinding bind(View rootView) {
    int id;
    // The labeled block lets any failed lookup jump past the return to the error path, with id
    // still holding the failing view's id.
    missingId: {
      // Ids are checked in this order, so when several views are absent the first one here,
      // btnPickupTime, is the one reported.
      id = R.id.btnPickupTime;
      AppCompatButton pickupTimeButton = ViewBindings.findChildViewById(rootView, id);
      if (pickupTimeButton == null) {
        break missingId;
      }

      id = R.id.btnSelectFrom;
      AppCompatButton selectFromButton = ViewBindings.findChildViewById(rootView, id);
      if (selectFromButton == null) {
        break missingId;
      }

      id = R.id.btnSelectTo;
      AppCompatButton selectToButton = ViewBindings.findChildViewById(rootView, id);
      if (selectToButton == null) {
        break missingId;
      }

      id = R.id.date;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.fromPlace;
      TextView fromPlace = ViewBindings.findChildViewById(rootView, id);
      if (fromPlace == null) {
        break missingId;
      }

      id = R.id.ll_error;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.pickup_date;
      TextView pickupDate = ViewBindings.findChildViewById(rootView, id);
      if (pickupDate == null) {
        break missingId;
      }

      id = R.id.pickup_time;
      TextView pickupTime = ViewBindings.findChildViewById(rootView, id);
      if (pickupTime == null) {
        break missingId;
      }

      id = R.id.time;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.time_heading;
      TextView timeHeading = ViewBindings.findChildViewById(rootView, id);
      if (timeHeading == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toPlace;
      TextView toPlace = ViewBindings.findChildViewById(rootView, id);
      if (toPlace == null) {
        break missingId;
      }

      id = R.id.tv_destination_place;
      TextView destinationPlace = ViewBindings.findChildViewById(rootView, id);
      if (destinationPlace == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The root is cast only after all fourteen lookups succeed, so a root of the wrong type
      // shows up as ClassCastException only for a layout that has every id.
      return new FolixOrderDateTimeBinding((LinearLayout) rootView, pickupTimeButton,
          selectFromButton, selectToButton, dateLayout, fromPlace, errorLayout, pickupDate,
          pickupTime, timeLayout, timeHeading, title, toPlace, destinationPlace, errorText);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, for example one
    // ending in id/tv_error when only the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
