/*
 * Binds the search term TextView into a SearchContentActivity on top of the views bound by the
 * MainActivity binder, and on unbind clears that field after the parent's fields are cleared.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class SearchContentActivity$$ViewBinder<T extends SearchContentActivity> extends MainActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The parent binds the inherited views first; the cast holds because createUnbinder below
    // returns this class's InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails if no view with this id exists; the string names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.search_term, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.search_term, "field 'searchText'");
    return unbinder;
  }

  /**
   * Returns the subclass unbinder so that unbinding also nulls searchText.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SearchContentActivity> extends MainActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      target.searchText = null;
    }
  }
}
