/*
 * Wraps the customer feedback layout so its eight child views can be reached through typed fields
 * instead of repeated lookups. inflate builds the view tree and hands its root to bind. bind looks
 * up each child by id, stops at the first one that is missing and reports it, and otherwise
 * returns one binding that holds the root and all eight views. Once built, the fields never
 * change.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * Binds fragment_app_customer_feedback: the category spinner, the email and feedback inputs, and
 * the OK and Cancel buttons. There is no single-argument inflate, so callers always pass a parent,
 * which may be null.
 */
public final class FragmentAppCustomerFeedbackBinding {
  /**
   * Held privately; getRoot is the only way to reach it.
   */
  @NonNull
  private final FrameLayout rootFrame;

  /**
   * Named after the resource id TableLayout, not after the widget class.
   */
  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Spinner categorySpinner;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final ValidatorTextInputLayout emailInput;

  @NonNull
  public final AppCompatEditText feedbackInput;

  private FragmentAppCustomerFeedbackBinding(@NonNull FrameLayout rootFrame,
      @NonNull TableLayout tableLayout, @NonNull TextView textView, @NonNull Button cancelButton,
      @NonNull Button okButton, @NonNull Spinner categorySpinner, @NonNull TextView categoryTitle,
      @NonNull ValidatorTextInputLayout emailInput,
      @NonNull AppCompatEditText feedbackInput) {
    this.rootFrame = rootFrame;
    this.tableLayout = tableLayout;
    this.textView = textView;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.categorySpinner = categorySpinner;
    this.categoryTitle = categoryTitle;
    this.emailInput = emailInput;
    this.feedbackInput = feedbackInput;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  @NonNull
  public static FragmentAppCustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching happens afterwards so bind sees the
    // same view whether or not attachToParent is set. If attachToParent is true with a null
    // parent, addView throws.
    View root = inflater.inflate(R.layout.fragment_app_customer_feedback, parent, false);
    if (attachToParent) {
      // Attaching comes before bind, so if bind then throws, the view is already in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppCustomerFeedbackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    // All eight views are required. The first one not found breaks out with id still pointing at
    // it, so only that one is named.
    missingId: {
      // TableLayout and TextView here are resource ids, not the widget classes.
      id = R.id.TableLayout;
      // findChildViewById returns null when no view under the root has this id, and that null is
      // the only trigger for the break.
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.TextView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.category_spinner;
      Spinner categorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (categorySpinner == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.edFeedbackEmail;
      // The result is cast to the declared type on assignment, so a view of another type under
      // this id throws ClassCastException instead of giving the missing-view message.
      ValidatorTextInputLayout emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.feedback;
      AppCompatEditText feedbackInput = ViewBindings.findChildViewById(rootView, id);
      if (feedbackInput == null) {
        break missingId;
      }

      // The root must be a FrameLayout or the cast throws ClassCastException. All lookups have
      // already succeeded by then.
      return new FragmentAppCustomerFeedbackBinding((FrameLayout) rootView, tableLayout, textView,
          cancelButton, okButton, categorySpinner, categoryTitle, emailInput, feedbackInput);
    }
    // getResourceName turns the numeric id into its full resource name in package:type/entry form,
    // so the message names the view; for a missing feedback input it ends in id/feedback.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so a binding that is returned never has a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
