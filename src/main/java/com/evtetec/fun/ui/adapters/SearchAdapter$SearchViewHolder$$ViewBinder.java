/*
 * Finds the autocomplete_name view in a SearchViewHolder's source and stores it as the holder's
 * tagName TextView. It then returns an unbinder that clears that field. The unbinder works once:
 * after the first call its target is null, so a second call throws IllegalStateException.
 */
package com.evtetec.fun.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class SearchAdapter$SearchViewHolder$$ViewBinder<T extends SearchAdapter.SearchViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.autocomplete_name, "field 'tagName'");
    target.tagName = (TextView) finder.castView(view, R.id.autocomplete_name, "field 'tagName'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SearchAdapter.SearchViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulling the target is what makes a repeat unbind call hit the guard above instead of
      // clearing the field again.
      this.target = null;
    }

    protected void unbind(T target) {
      target.tagName = null;
    }
  }
}
