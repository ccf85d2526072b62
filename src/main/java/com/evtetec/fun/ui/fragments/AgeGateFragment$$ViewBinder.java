/*
 * Binds the age field and the done button to the age gate fragment and sends taps on done to
 * onDone. bind looks up both required views by id and stores them on the target. It also keeps the
 * done view in the unbinder so unbind can remove the click listener; unbind nulls both fields and
 * works only once.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class AgeGateFragment$$ViewBinder<T extends AgeGateFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    AgeGateFragment$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.edit_age, "field 'editAge'");
    target.editAge = finder.castView(view, R.id.edit_age, "field 'editAge'");
    view = finder.findRequiredView(source, R.id.done, "field 'done' and method 'onDone'");
    target.done = finder.castView(view, R.id.done, "field 'done'");
    unbinder.doneView = view;
    // The debouncing listener filters out rapid repeated clicks, so a quick burst of taps does not
    // run onDone several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDone();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AgeGateFragment> implements Unbinder {
    private T target;

    View doneView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.editAge = null;
      // The listener is removed before the fields are cleared, so the view no longer calls back
      // into the released fragment.
      doneView.setOnClickListener(null);
      target.done = null;
    }
  }
}
