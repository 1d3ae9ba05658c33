/*
 * Binds the fragment_service_search layout: a RelativeLayout root holding an appbar and an mng_fab
 * subtree, each wrapped in its own nested binding. It also holds a background image, a
 * RecyclerView of services and a SearchView. inflate builds the tree and passes its root to bind.
 * bind checks each id in a fixed order, reuses the root as searchRoot, and throws a
 * NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ServiceSearchBinding {
  /**
   * Same object as searchRoot, because both are set from the cast root.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ToolbarBackBinding appBar;

  @NonNull
  public final StoreSubjectsBinding fabMng;

  @NonNull
  public final RelativeLayout searchRoot;

  @NonNull
  public final ImageView searchBackgroundImage;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final SearchView searchWidget;

  private ServiceSearchBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ToolbarBackBinding appBar, @NonNull StoreSubjectsBinding fabMng,
      @NonNull RelativeLayout searchRoot, @NonNull ImageView searchBackgroundImage,
      @NonNull RecyclerView serviceList, @NonNull SearchView searchWidget) {
    this.rootLayout = rootLayout;
    this.appBar = appBar;
    this.fabMng = fabMng;
    this.searchRoot = searchRoot;
    this.searchBackgroundImage = searchBackgroundImage;
    this.serviceList = serviceList;
    this.searchWidget = searchWidget;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ServiceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_service_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // This class wraps appbar with ToolbarBackBinding, whereas the image zoom and order wizard
      // bindings wrap the same id with ToolbarBinding. The appbar subtree in this layout is
      // therefore read through a different nested binding than in those.
      ToolbarBackBinding binding_appBar = ToolbarBackBinding.bind(appbar);

      id = R.id.mng_fab;
      View mngFab = ViewBindings.findChildViewById(rootView, id);
      if (mngFab == null) {
        break missingId;
      }
      StoreSubjectsBinding binding_fabMng = StoreSubjectsBinding.bind(mngFab);

      // The root is taken by cast, since findChildViewById looks only at the root's children. The
      // cast happens after both nested bindings are built, so a wrong root type throws
      // ClassCastException at this point.
      RelativeLayout searchRoot = (RelativeLayout) rootView;

      id = R.id.serviceSearchBackgroundImage;
      ImageView searchBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (searchBackgroundImage == null) {
        break missingId;
      }

      id = R.id.si_list_view;
      RecyclerView serviceList = ViewBindings.findChildViewById(rootView, id);
      if (serviceList == null) {
        break missingId;
      }

      // The field type is the androidx.appcompat SearchView, so the layout must declare that class
      // for this assignment to succeed.
      id = R.id.siSearchWidget;
      SearchView searchWidget = ViewBindings.findChildViewById(rootView, id);
      if (searchWidget == null) {
        break missingId;
      }

      return new ServiceSearchBinding((RelativeLayout) rootView, binding_appBar, binding_fabMng,
          searchRoot, searchBackgroundImage, serviceList, searchWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
