/*
 * A typed wrapper around an app bar root view: bind casts the given view and keeps it, and nothing
 * inside it is looked up.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding for the app_bar layout, included as the app bar of several screens. No caller reads a
 * view inside it, so it holds only the root. Only bind is offered, so the view must come from an
 * include.
 */
public final class AppBarBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Private, so the static bind is the only way to build one.
   */
  private AppBarBinding(@NonNull AppBarLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    // There is no child to look up, so the cast is the only check. It throws ClassCastException if
    // the root is not an AppBarLayout.
    return new AppBarBinding((AppBarLayout) rootView);
  }
}
