/*
 * Extends the ContentFragment binding with the three views an ImageFragment adds: image_view,
 * progress and frame. super.bind runs first, so the inherited fields are bound and the unbinder is
 * created before these three are looked up. The unbinder clears the inherited fields through super
 * and then nulls the three added ones.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class ImageFragment$$ViewBinder<T extends ImageFragment> extends ContentFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast assumes that super.bind builds its unbinder through createUnbinder, which this
    // class overrides to return its own InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.frame, "field 'frame'");
    target.frame = view;
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * It extends the parent's unbinder so that a single unbind call clears both the inherited fields
   * and this class's fields.
   */
  protected static class InnerUnbinder<T extends ImageFragment> extends ContentFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      super.unbind(target);
      target.imageView = null;
      target.progress = null;
      target.frame = null;
    }
  }
}
