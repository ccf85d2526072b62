/*
 * Binds a SelfieFragment's frame and two prompt text views on top of the bindings made by the
 * image fragment binder. super.bind runs first and its unbinder is returned after the three extra
 * fields are set. createUnbinder supplies this class's InnerUnbinder, whose unbind first clears
 * the parent's bindings and then the three fields added here.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class SelfieFragment$$ViewBinder<T extends SelfieFragment> extends ImageFragment$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The cast expects the unbinder from super.bind to be the InnerUnbinder that createUnbinder
    // below returns.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.frame, "field 'frame'");
    target.frame = finder.castView(view, R.id.frame, "field 'frame'");
    view = finder.findRequiredView(source, R.id.prompt_top_text, "field 'promptTopText'");
    target.promptTopText = finder.castView(view, R.id.prompt_top_text, "field 'promptTopText'");
    view = finder.findRequiredView(source, R.id.prompt_bottom_text, "field 'promptBottomText'");
    target.promptBottomText = finder.castView(view, R.id.prompt_bottom_text, "field 'promptBottomText'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SelfieFragment> extends ImageFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * Calls super first, so all the parent's bindings are cleared before this class nulls its own
     * fields.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.frame = null;
      target.promptTopText = null;
      target.promptBottomText = null;
    }
  }
}
