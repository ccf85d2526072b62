/*
 * Looks up the two views a FakeSwipeFragment needs in the given source and stores them in its
 * fields, then returns an unbinder that later sets those same fields back to null. The fragment
 * can only use progress or progressTextView after bind has run, and the unbinder returned can be
 * used once.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class FakeSwipeFragment$$ViewBinder<T extends FakeSwipeFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView takes a description of the field, which it can use to report a required
    // view that is missing from the source.
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.progress_text_view, "field 'progressTextView'");
    target.progressTextView = finder.castView(view, R.id.progress_text_view, "field 'progressTextView'");
    return unbinder;
  }

  /**
   * This is protected so that a subclass can supply its own InnerUnbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FakeSwipeFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call fails here, because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.progress = null;
      target.progressTextView = null;
    }
  }
}
