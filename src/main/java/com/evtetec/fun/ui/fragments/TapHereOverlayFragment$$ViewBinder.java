/*
 * Binds the four view fields of a TapHereOverlayFragment from a layout source and returns an
 * object that clears them again. bind looks up each required view by id through the Finder and
 * casts it where the field type needs it. It then hands back an InnerUnbinder that holds the
 * target. Calling unbind on that object nulls the same four fields and drops the target reference,
 * so a second call throws.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class TapHereOverlayFragment$$ViewBinder<T extends TapHereOverlayFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tapToExploreText, "field 'tapToExploreTextView'");
    target.tapToExploreTextView = finder.castView(view, R.id.tapToExploreText, "field 'tapToExploreTextView'");
    view = finder.findRequiredView(source, R.id.fun_icon, "field 'funIcon'");
    target.funIcon = finder.castView(view, R.id.fun_icon, "field 'funIcon'");
    view = finder.findRequiredView(source, R.id.spot_holder, "field 'spotHolder'");
    target.spotHolder = finder.castView(view, R.id.spot_holder, "field 'spotHolder'");
    // backgroundView is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.ll_icon, "field 'backgroundView'");
    target.backgroundView = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TapHereOverlayFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran once for this binding.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tapToExploreTextView = null;
      target.funIcon = null;
      target.spotHolder = null;
      target.backgroundView = null;
    }
  }
}
