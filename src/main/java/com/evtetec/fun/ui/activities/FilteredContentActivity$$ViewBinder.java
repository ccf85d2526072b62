/*
 * Binds the filtered-content views to FilteredContentActivity's fields on top of what the parent
 * MainActivity binder binds, and clears them on unbind. bind lets the parent bind first, then
 * looks up five required views by ID. InnerUnbinder reverses this by letting the parent unbind
 * before nulling the same five fields.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

@SuppressWarnings("ALL")
public class FilteredContentActivity$$ViewBinder<T extends com.evtetec.fun.ui.activities.FilteredContentActivity> extends MainActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The cast expects the parent's bind to hand back an InnerUnbinder of this class's type.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field description if the ID is absent, so the layout
    // must contain all five views.
    view = finder.findRequiredView(source, R.id.no_fav_container, "field 'noFav'");
    target.noFav = view;
    view = finder.findRequiredView(source, R.id.heart, "field 'heartInActivity'");
    target.heartInActivity = view;
    view = finder.findRequiredView(source, R.id.heart_background, "field 'heartBackground'");
    // castView converts the plain View to the ImageView field type and fails with the same
    // description if the view is of another type.
    target.heartBackground = finder.castView(view, R.id.heart_background, "field 'heartBackground'");
    view = finder.findRequiredView(source, R.id.heart_inside, "field 'heartInside'");
    target.heartInside = finder.castView(view, R.id.heart_inside, "field 'heartInside'");
    view = finder.findRequiredView(source, R.id.unfavorite_inside, "field 'unfavoriteInside'");
    target.unfavoriteInside = finder.castView(view, R.id.unfavorite_inside, "field 'unfavoriteInside'");

    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evtetec.fun.ui.activities.FilteredContentActivity> extends MainActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      target.noFav = null;
      target.heartInActivity = null;
      target.heartBackground = null;
      target.heartInside = null;
      target.unfavoriteInside = null;
    }
  }
}
