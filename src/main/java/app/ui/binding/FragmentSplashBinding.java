/*
 * Binds the fragment_splash layout, a FrameLayout root, to typed fields. inflate builds the tree
 * under an optional parent and passes the root to bind. bind looks up seven children by id, wraps
 * the no_network_layout child in a NoNetworkBinding, and throws at the first id not found.
 * rootFrame is the root itself, so it and getRoot() return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * @noinspection ALL
 */
public final class FragmentSplashBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout controlsContainer;

  @NonNull
  public final LinearLayout loadingScreenLayout;

  @NonNull
  public final ImageView logo;

  /**
   * Not looked up: bind assigns the root passed in, so this is the same view as getRoot().
   */
  @NonNull
  public final FrameLayout rootFrame;

  /**
   * A nested binding built in bind from the view under no_network_layout, not a raw view.
   */
  @NonNull
  public final NoNetworkBinding noNetworkLayout;

  @NonNull
  public final ImageView milafenProgress;

  @NonNull
  public final LinearLayout webContainer;

  @NonNull
  public final LinearLayout webViewPlaceHolder;

  private FragmentSplashBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout controlsContainer, @NonNull LinearLayout loadingScreenLayout,
      @NonNull ImageView logo, @NonNull FrameLayout rootFrame,
      @NonNull NoNetworkBinding noNetworkLayout, @NonNull ImageView milafenProgress,
      @NonNull LinearLayout webContainer, @NonNull LinearLayout webViewPlaceHolder) {
    this.rootView = rootView;
    this.controlsContainer = controlsContainer;
    this.loadingScreenLayout = loadingScreenLayout;
    this.logo = logo;
    this.rootFrame = rootFrame;
    this.noNetworkLayout = noNetworkLayout;
    this.milafenProgress = milafenProgress;
    this.webContainer = webContainer;
    this.webViewPlaceHolder = webViewPlaceHolder;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload. parent must be non-null when attachToParent is true, because
   * addView is called on it.
   */
  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the fragment's own root, which bind requires.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.controlsContainer;
      LinearLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.loadingScreenLayout;
      LinearLayout loadingScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because findChildViewById covers only the
      // root's descendants. A non-FrameLayout root throws ClassCastException here, after three
      // lookups succeed.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.no_network_layout;
      View noNetworkLayout = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkLayout == null) {
        break missingId;
      }
      // Built right after its view is found, so any failure inside NoNetworkBinding.bind occurs
      // before the later lookups.
      NoNetworkBinding binding_noNetworkLayout = NoNetworkBinding.bind(noNetworkLayout);

      id = R.id.milafenProgress;
      ImageView milafenProgress = ViewBindings.findChildViewById(rootView, id);
      if (milafenProgress == null) {
        break missingId;
      }

      id = R.id.webContainer;
      LinearLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.webViewPlaceHolder;
      LinearLayout webViewPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (webViewPlaceHolder == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; rootView and rootFrame are passed as the
      // same object.
      return new FragmentSplashBinding((FrameLayout) rootView, controlsContainer,
          loadingScreenLayout, logo, rootFrame, binding_noNetworkLayout, milafenProgress,
          webContainer, webViewPlaceHolder);
    }
    // The last id assigned before the break is the missing one, turned into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
