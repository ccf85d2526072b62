/*
 * Binds the image view and the delete control of a SelfieEditorActivity after the BaseActivity
 * binder has bound the inherited views, and on unbind nulls both after the parent's cleanup.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class SelfieEditorActivity$$ViewBinder<T extends SelfieEditorActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The parent binds the inherited views first; the cast holds because createUnbinder below
    // returns this class's InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.delete_selfie, "field 'deleteSelfie'");
    // deleteSelfie is declared as a plain View, so no castView step is needed.
    target.deleteSelfie = view;
    return unbinder;
  }

  /**
   * Returns the subclass unbinder so that unbinding also clears imageView and deleteSelfie.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SelfieEditorActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      target.imageView = null;
      target.deleteSelfie = null;
    }
  }
}
