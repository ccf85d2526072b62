/*
 * Attaches the fragment's views once the base ImageFragment binding has run. It looks up each
 * required view by id, stores it in the target's fields, and gives the make-meme and finish
 * buttons debounced click listeners that call onMakeMeme and onFinish. InnerUnbinder keeps those
 * two button views so that unbind can detach their listeners and then null every field that bind
 * set.
 */
package com.evtetec.fun.ui.fragments;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class ScribableImageFragment$$ViewBinder<T extends ScribableImageFragment> extends ImageFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The base bind runs first so the inherited fields exist before these are added. The cast
    // expects the unbinder that createUnbinder below builds.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // The description string names both the field and the click method, so a failed lookup reports
    // which binding needed this id.
    view = finder.findRequiredView(source, R.id.make_meme, "field 'makeMeme' and method 'onMakeMeme'");
    target.makeMeme = finder.castView(view, R.id.make_meme, "field 'makeMeme'");
    // Kept on the unbinder because unbind has to reach this view to remove its listener after the
    // field is nulled.
    unbinder.makeMemeView = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap calls
    // onMakeMeme once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMakeMeme();
      }
    });
    view = finder.findRequiredView(source, R.id.percent_relative_layout, "field 'percentRelativeLayout'");
    target.percentRelativeLayout = finder.castView(view, R.id.percent_relative_layout, "field 'percentRelativeLayout'");
    view = finder.findRequiredView(source, R.id.finishButton, "field 'finishButton' and method 'onFinish'");
    target.finishButton = finder.castView(view, R.id.finishButton, "field 'finishButton'");
    unbinder.finishButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.finish, "field 'finish'");
    // finish and focusThief are declared as plain View, so they need no cast.
    target.finish = view;
    view = finder.findRequiredView(source, R.id.focus_thief, "field 'focusThief'");
    target.focusThief = view;
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ScribableImageFragment> extends ImageFragment$$ViewBinder.InnerUnbinder<T> {
    View makeMemeView;
    View finishButtonView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The base cleanup runs first. Then the listeners are removed, so no click can reach the
      // fragment after its fields are nulled.
      super.unbind(target);
      makeMemeView.setOnClickListener(null);
      target.makeMeme = null;
      target.percentRelativeLayout = null;
      finishButtonView.setOnClickListener(null);
      target.finishButton = null;
      target.finish = null;
      target.focusThief = null;
    }
  }
}
