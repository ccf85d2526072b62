/*
 * Binds the five views of a MyCreationsAdapter.ViewHolder, looking each up in the item view and
 * clearing them on unbind. The content, placeholder and badge views are stored as plain Views,
 * while the image and percent layout are cast to the field types. The image view with id image is
 * the one stored in favoriteImage. The unbinder works once and throws on a second call.
 */
package com.evtetec.fun.ui.adapters;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class MyCreationsAdapter$ViewHolder$$ViewBinder<T extends MyCreationsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Created before the lookups; the unbinder keeps the target until unbind.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
    target.placeholder = view;
    // Any missing id makes findRequiredView throw, with the quoted field text in the error.
    view = finder.findRequiredView(source, R.id.image, "field 'favoriteImage'");
    target.favoriteImage = finder.castView(view, R.id.image, "field 'favoriteImage'");
    view = finder.findRequiredView(source, R.id.percent_relative_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.percent_relative_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.badge, "field 'badge'");
    target.badge = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MyCreationsAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulled so a repeat unbind is detected by the check above.
      target = null;
    }

    /**
     * Overridable step that clears all five bound fields.
     */
    protected void unbind(T target) {
      target.content = null;
      target.placeholder = null;
      target.favoriteImage = null;
      target.layout = null;
      target.badge = null;
    }
  }
}
