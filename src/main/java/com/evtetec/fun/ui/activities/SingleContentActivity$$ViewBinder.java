/*
 * Binds the four heart views of a SingleContentActivity on top of whatever bindings MainActivity's
 * generated binder sets, and clears them again when unbound. bind lets the parent bind first, then
 * looks up each required view and stores it on the target. The matching InnerUnbinder clears the
 * parent's fields first and then nulls these four. The cast in bind expects super.bind to return
 * this class's InnerUnbinder, which the createUnbinder override supplies.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class SingleContentActivity$$ViewBinder<T extends SingleContentActivity> extends MainActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted field text is
    // used in that error. The heart is stored as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.heart, "field 'heartInActivity'");
    target.heartInActivity = view;
    view = finder.findRequiredView(source, R.id.heart_background, "field 'heartBackground'");
    target.heartBackground = finder.castView(view, R.id.heart_background, "field 'heartBackground'");
    view = finder.findRequiredView(source, R.id.heart_inside, "field 'heartInside'");
    target.heartInside = finder.castView(view, R.id.heart_inside, "field 'heartInside'");
    view = finder.findRequiredView(source, R.id.unfavorite_inside, "field 'unfavoriteInside'");
    target.unfavoriteInside = finder.castView(view, R.id.unfavorite_inside, "field 'unfavoriteInside'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SingleContentActivity> extends MainActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // Clears the parent's bindings before this class's own fields.
      super.unbind(target);

      target.heartInActivity = null;
      target.heartBackground = null;
      target.heartInside = null;
      target.unfavoriteInside = null;
    }
  }
}
