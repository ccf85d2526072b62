/*
 * Binds a SearchFragment's views by id and wires its click handlers, then returns an unbinder that
 * undoes both. bind looks up each required view through the Finder and assigns the recycler,
 * search and icon fields. It attaches click listeners that forward to the fragment's handler
 * methods, and keeps each view that got a listener on the unbinder so those listeners can be
 * detached later. createUnbinder is the hook through which a subclass supplies its own unbinder
 * type.
 */
package com.evtetec.fun.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.views.MySearchView;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string goes to findRequiredView for its error when the id is absent, so a
    // failure names the field or method that needed the view.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search_view, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.fun_icon, "field 'funIcon' and method 'onFunIconClick'");
    target.funIcon = view;
    unbinder.funIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFunIconClick();
      }
    });
    // The close, about and settings views have no fragment field, so the unbinder's reference is
    // the only handle on them when their listeners must be removed.
    view = finder.findRequiredView(source, R.id.close_search, "method 'onCloseClick'");
    unbinder.closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_about, "method 'onAboutClick'");
    unbinder.aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAboutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_settings, "method 'onSettingClick'");
    unbinder.settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSettingClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target until the first unbind. Because target is nulled afterwards, a second unbind
   * call throws instead of clearing the fields twice.
   */
  protected static class InnerUnbinder<T extends SearchFragment> implements Unbinder {
    private T target;

    View funIconView;

    View closeView;

    View aboutView;

    View settingsView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Detaches every listener bind attached and nulls every field bind assigned, so the fragment
     * keeps no view references after unbinding.
     */
    protected void unbind(T target) {
      target.recyclerView = null;
      target.searchView = null;
      funIconView.setOnClickListener(null);
      target.funIcon = null;
      closeView.setOnClickListener(null);
      aboutView.setOnClickListener(null);
      settingsView.setOnClickListener(null);
    }
  }
}
