/*
 * Maps a RelativeLayout tree to three typed fields: a CardView, its text view and a nested
 * RelativeLayout. No inflate method is offered, so callers must inflate the layout themselves and
 * pass the root to bind. bind throws if any of the three ids is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class NoSubjectsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView noSubjects;

  @NonNull
  public final TextView noSubjectsText;

  @NonNull
  public final RelativeLayout secondSubView;

  /**
   * Private, so bind is the only way to build an instance, and it passes non-null views only.
   */
  private NoSubjectsBinding(@NonNull RelativeLayout rootView, @NonNull CardView noSubjects,
      @NonNull TextView noSubjectsText, @NonNull RelativeLayout secondSubView) {
    this.rootView = rootView;
    this.noSubjects = noSubjects;
    this.noSubjectsText = noSubjectsText;
    this.secondSubView = secondSubView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoSubjectsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.no_subjects;
      CardView noSubjects = ViewBindings.findChildViewById(rootView, id);
      if (noSubjects == null) {
        break missingId;
      }

      id = R.id.no_subjects_txt;
      TextView noSubjectsText = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsText == null) {
        break missingId;
      }

      // secondsubview is the last lookup. If both no_subjects_txt and secondsubview are missing,
      // only no_subjects_txt is named in the error.
      id = R.id.secondsubview;
      RelativeLayout secondSubView = ViewBindings.findChildViewById(rootView, id);
      if (secondSubView == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout; another root type fails this cast even when
      // every child exists.
      return new NoSubjectsBinding((RelativeLayout) rootView, noSubjects, noSubjectsText,
          secondSubView);
    }
    // getResourceName turns the integer id back into a readable package:id/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
