/*
 * Holds typed references to the consumer-accounts screen's LinearLayout root, its delete icon, add
 * button, RecyclerView and title, built from the activity_consumer_accounts layout. inflate
 * creates the tree and passes it to bind, which finds each child by ID in order. bind returns a
 * binding with every field set or throws, naming the first ID it did not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ConsumerAccountsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView accountsDeleteIcon;

  /**
   * Not found by ID: it is the root LinearLayout itself, so container and getRoot() return the
   * same view.
   */
  @NonNull
  public final LinearLayout container;

  /**
   * Filled from R.id.btnAdd; the field and ID names differ, so search the layout by the ID.
   */
  @NonNull
  public final AppCompatButton addButton;

  /**
   * Filled from R.id.list.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView paymentMethodTitle;

  private ConsumerAccountsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView accountsDeleteIcon, @NonNull LinearLayout container,
      @NonNull AppCompatButton addButton, @NonNull RecyclerView recyclerView,
      @NonNull TextView paymentMethodTitle) {
    this.rootView = rootView;
    this.accountsDeleteIcon = accountsDeleteIcon;
    this.container = container;
    this.addButton = addButton;
    this.recyclerView = recyclerView;
    this.paymentMethodTitle = paymentMethodTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent supplies LayoutParams; parent must be non-null when
    // attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_consumer_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsumerAccountsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.accounts_delete_icon;
      ImageView accountsDeleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountsDeleteIcon == null) {
        break missingId;
      }

      // This cast needs no ID check, but if the root is not a LinearLayout it throws
      // ClassCastException after accounts_delete_icon has already been found.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.btnAdd;
      AppCompatButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.payment_method_title;
      TextView paymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTitle == null) {
        break missingId;
      }

      return new ConsumerAccountsBinding((LinearLayout) rootView, accountsDeleteIcon, container,
          addButton, recyclerView, paymentMethodTitle);
    }
    // For example, if only the RecyclerView is absent, id is R.id.list here and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
