/*
 * Binds activity_travelcard_list, a RelativeLayout with a toolbar, a heading, a frame and a
 * RecyclerView. The toolbar is wrapped by ToolbarBinding.bind, so its buttons and title are
 * reached through appbar, while the other children are plain fields. inflate creates the layout
 * and delegates to bind, which throws on the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class TravelcardListBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final TextView headingTxtView;

  @NonNull
  public final FrameLayout listFrame;

  @NonNull
  public final RecyclerView travelcardList;

  private TravelcardListBinding(@NonNull RelativeLayout root, @NonNull ToolbarBinding appbar,
      @NonNull TextView headingTxtView, @NonNull FrameLayout listFrame,
      @NonNull RecyclerView travelcardList) {
    this.root = root;
    this.appbar = appbar;
    this.headingTxtView = headingTxtView;
    this.listFrame = listFrame;
    this.travelcardList = travelcardList;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static TravelcardListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TravelcardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the root is added below only when attachToParent is true, and a
    // null parent then throws.
    View root = inflater.inflate(R.layout.activity_travelcard_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelcardListBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.appbar;
      // Found as a plain View. ToolbarBinding.bind then casts it to LinearLayout and looks up the
      // toolbar's own ids inside it.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // A missing toolbar child makes ToolbarBinding.bind throw its own exception naming an id
      // such as toolbar_title. That exception skips the remaining lookups here and does not pass
      // through this method's missingId block.
      ToolbarBinding appbarBinding = ToolbarBinding.bind(appbar);

      id = R.id.headingTxtView;
      TextView headingTxtView = ViewBindings.findChildViewById(rootView, id);
      if (headingTxtView == null) {
        break missingId;
      }

      id = R.id.listFrame;
      FrameLayout listFrame = ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      id = R.id.travelcard_list;
      RecyclerView travelcardList = ViewBindings.findChildViewById(rootView, id);
      if (travelcardList == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after the toolbar is bound and all three other
      // lookups have succeeded.
      return new TravelcardListBinding((RelativeLayout) rootView, appbarBinding, headingTxtView,
          listFrame, travelcardList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
