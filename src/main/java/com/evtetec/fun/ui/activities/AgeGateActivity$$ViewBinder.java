/*
 * Binds AgeGateActivity's paging view: the superclass binder runs first, then the required
 * view_pager view is cast into viewPager, and unbinding clears that field after the superclass
 * clears its own.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.wedgits.OneDirectionViewPager;

public class AgeGateActivity$$ViewBinder<T extends AgeGateActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast holds because createUnbinder below returns InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AgeGateActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      target.viewPager = null;
    }
  }
}
