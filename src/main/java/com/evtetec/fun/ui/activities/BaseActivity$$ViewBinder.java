/*
 * Wires BaseActivity's toolbar, content root, offline overlay container and offline image to their
 * views by id. It returns an unbinder that clears those same four fields. Every lookup is
 * optional, so a layout may lack any of these views and the matching field is then left null. The
 * unbinder can be used once only.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ViewBinder<T> {
  /**
   * The unbinder is created before the lookups, and the lookups run through the overridable
   * createUnbinder. Each id is found in the source and cast to the field's declared type; the
   * toolbar is kept as a plain View.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.toolbar = view;
    view = finder.findOptionalView(source, R.id.content_root, null);
    target.contentRoot = finder.castView(view, R.id.content_root, "field 'contentRoot'");
    view = finder.findOptionalView(source, R.id.offline_overlay_container, null);
    target.offlineOverlayContainer = finder.castView(view, R.id.offline_overlay_container, "field 'offlineOverlayContainer'");
    view = finder.findOptionalView(source, R.id.offline_image, null);
    target.offlineImage = finder.castView(view, R.id.offline_image, "field 'offlineImage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BaseActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws instead of quietly doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.toolbar = null;
      target.contentRoot = null;
      target.offlineOverlayContainer = null;
      target.offlineImage = null;
    }
  }
}
