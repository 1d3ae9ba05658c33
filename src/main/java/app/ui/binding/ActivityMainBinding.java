/*
 * Connects the activity_main layout to typed fields. inflate builds the view tree from that layout
 * and passes its root to bind. bind looks up each required child by id, stops at the first one
 * that is missing, and otherwise hands all of them to the private constructor. Callers then reach
 * the views through the public final fields and use getRoot() as the screen content. An instance
 * exists only after every lookup has returned a non-null view, so no field is null once
 * constructed, and no field changes afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.viewbinding.ViewBindings;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * @noinspection ALL
 */
public final class ActivityMainBinding {
  /**
   * The layout's top view, returned by getRoot(). bind casts the passed view to ConstraintLayout,
   * so a root of any other type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionBtnImage;

  @NonNull
  public final LinearLayout actionBtnLayout;

  @NonNull
  public final ImageView actionExternalShops;

  @NonNull
  public final ImageView actionHelp;

  @NonNull
  public final ImageView actionReload;

  @NonNull
  public final ImageView actionRestrictedState;

  @NonNull
  public final ImageView actionSearch;

  @NonNull
  public final LinearLayout alertButton;

  /**
   * A LinearLayout that is separate from the appbar field below. The two come from different ids
   * (app_bar_layout and appbar) and have different types, so they must not be swapped.
   */
  @NonNull
  public final LinearLayout appBarLayout;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout externalShopsButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout layoutToolbarTitle;

  @NonNull
  public final ListView listView;

  /**
   * Not looked up by id but taken from the root passed to bind, so this is the same object that
   * getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout mainRow;

  @NonNull
  public final ImageView mainBackgroundImage;

  @NonNull
  public final LinearLayout mainSearchButton;

  @NonNull
  public final LinearLayout reloadButton;

  @NonNull
  public final RelativeLayout search;

  @NonNull
  public final SearchView searchWidget;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Only bind calls this constructor, and only after each lookup has returned a non-null view. The
   * arguments are stored unchanged, in the same order as the fields.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionBtnImage, @NonNull LinearLayout actionBtnLayout,
      @NonNull ImageView actionExternalShops, @NonNull ImageView actionHelp,
      @NonNull ImageView actionReload, @NonNull ImageView actionRestrictedState,
      @NonNull ImageView actionSearch, @NonNull LinearLayout alertButton,
      @NonNull LinearLayout appBarLayout, @NonNull AppBarLayout appbar,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout container,
      @NonNull LinearLayout externalShopsButton, @NonNull LinearLayout helpButton,
      @NonNull LinearLayout layoutToolbarTitle, @NonNull ListView listView,
      @NonNull ConstraintLayout mainRow, @NonNull ImageView mainBackgroundImage,
      @NonNull LinearLayout mainSearchButton, @NonNull LinearLayout reloadButton,
      @NonNull RelativeLayout search, @NonNull SearchView searchWidget, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarLogo, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.actionBtnImage = actionBtnImage;
    this.actionBtnLayout = actionBtnLayout;
    this.actionExternalShops = actionExternalShops;
    this.actionHelp = actionHelp;
    this.actionReload = actionReload;
    this.actionRestrictedState = actionRestrictedState;
    this.actionSearch = actionSearch;
    this.alertButton = alertButton;
    this.appBarLayout = appBarLayout;
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.externalShopsButton = externalShopsButton;
    this.helpButton = helpButton;
    this.layoutToolbarTitle = layoutToolbarTitle;
    this.listView = listView;
    this.mainRow = mainRow;
    this.mainBackgroundImage = mainBackgroundImage;
    this.mainSearchButton = mainSearchButton;
    this.reloadButton = reloadButton;
    this.search = search;
    this.searchWidget = searchWidget;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Returns the view passed to bind. After inflate, that is the freshly inflated layout root.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a parent
   * and the caller places it wherever needed.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. false stops
    // the inflater from attaching, so it returns the layout's own root, which bind needs, rather
    // than the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it. The
    // root is added before bind runs, so a bind that throws still leaves the root attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding over a view that already holds this layout. Throws NullPointerException
   * naming the first required id not found among rootView's descendants.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    // A labeled block. Each failed lookup jumps out to the throw after it, so the return at the
    // block's end is reached only when all lookups succeeded.
    missingId: {
      // Each step sets id before searching, so at a break id still holds the missing view's id;
      // e.g. if action_btn_image is found but action_btn_layout is not, id is
      // R.id.action_btn_layout and the message names that entry. ViewBindings.findChildViewById
      // searches the root's children and their subtrees, not the root itself, and returns null
      // when rootView is not a ViewGroup. The typed assignment throws ClassCastException if the
      // view found has an incompatible class.
      id = R.id.action_btn_image;
      ImageView actionBtnImage = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnImage == null) {
        break missingId;
      }

      id = R.id.action_btn_layout;
      LinearLayout actionBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnLayout == null) {
        break missingId;
      }

      id = R.id.action_external_shops;
      ImageView actionExternalShops = ViewBindings.findChildViewById(rootView, id);
      if (actionExternalShops == null) {
        break missingId;
      }

      id = R.id.action_help;
      ImageView actionHelp = ViewBindings.findChildViewById(rootView, id);
      if (actionHelp == null) {
        break missingId;
      }

      id = R.id.action_reload;
      ImageView actionReload = ViewBindings.findChildViewById(rootView, id);
      if (actionReload == null) {
        break missingId;
      }

      id = R.id.action_restricted_state;
      ImageView actionRestrictedState = ViewBindings.findChildViewById(rootView, id);
      if (actionRestrictedState == null) {
        break missingId;
      }

      id = R.id.action_search;
      ImageView actionSearch = ViewBindings.findChildViewById(rootView, id);
      if (actionSearch == null) {
        break missingId;
      }

      id = R.id.alert_button;
      LinearLayout alertButton = ViewBindings.findChildViewById(rootView, id);
      if (alertButton == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      LinearLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.external_shops_button;
      LinearLayout externalShopsButton = ViewBindings.findChildViewById(rootView, id);
      if (externalShopsButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout layoutToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarTitle == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The root itself is used rather than searched for, since findChildViewById never returns
      // rootView. The cast throws ClassCastException if the root is not a ConstraintLayout, which
      // surfaces only after the sixteen earlier lookups succeed.
      ConstraintLayout mainRow = (ConstraintLayout) rootView;

      id = R.id.mainBackgroundImage;
      ImageView mainBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (mainBackgroundImage == null) {
        break missingId;
      }

      id = R.id.main_search_button;
      LinearLayout mainSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (mainSearchButton == null) {
        break missingId;
      }

      id = R.id.reload_button;
      LinearLayout reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.search;
      RelativeLayout search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.searchWidget;
      SearchView searchWidget = ViewBindings.findChildViewById(rootView, id);
      if (searchWidget == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Reached only when every local is non-null. rootView is cast again here, to the same type
      // mainRow already has.
      return new ActivityMainBinding((ConstraintLayout) rootView, actionBtnImage, actionBtnLayout,
          actionExternalShops, actionHelp, actionReload, actionRestrictedState, actionSearch,
          alertButton, appBarLayout, appbar, bottomNavigation, container, externalShopsButton,
          helpButton, layoutToolbarTitle, listView, mainRow, mainBackgroundImage, mainSearchButton,
          reloadButton, search, searchWidget, toolbar, toolbarLogo, toolbarTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // is readable. The method throws here instead of returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
