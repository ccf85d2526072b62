/*
 * Wires seven views from a selfie tile layout into SelfieAdapter.ViewHolder fields and returns an
 * unbinder that nulls all seven. Five of them are cast to their concrete types; content and
 * placeholder stay plain Views and need no cast. Every lookup is required, so the layout must
 * supply every id. The unbinder may run only once, because it clears its target and throws
 * IllegalStateException on a repeat call.
 */
package com.evtetec.fun.ui.adapters;

import android.support.percent.PercentRelativeLayout;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.android.grafika.AspectFrameLayout;
import com.evtetec.fun.R;

public class SelfieAdapter$ViewHolder$$ViewBinder<T extends SelfieAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
    target.placeholder = view;
    // Here the id and the field name differ: the image id fills frameImage. The quoted label names
    // the field in lookup and cast error messages.
    view = finder.findRequiredView(source, R.id.image, "field 'frameImage'");
    target.frameImage = (ImageView) finder.castView(view, R.id.image, "field 'frameImage'");
    view = finder.findRequiredView(source, R.id.percent_relative_layout, "field 'layout'");
    target.layout = (PercentRelativeLayout) finder.castView(view, R.id.percent_relative_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.item_surface_view, "field 'surfaceView'");
    target.surfaceView = (SurfaceView) finder.castView(view, R.id.item_surface_view, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.item_aspect_frame_layout, "field 'aspectFrameLayout'");
    target.aspectFrameLayout = (AspectFrameLayout) finder.castView(view, R.id.item_aspect_frame_layout, "field 'aspectFrameLayout'");
    // submit_me_badge fills submitMeText, the campaign badge that SelfieAdapter shows or hides on
    // each bind.
    view = finder.findRequiredView(source, R.id.submit_me_badge, "field 'submitMeText'");
    target.submitMeText = (TextView) finder.castView(view, R.id.submit_me_badge, "field 'submitMeText'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SelfieAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Drops every view reference that bind assigned, so the holder no longer points at the
     * inflated layout.
     */
    protected void unbind(T target) {
      target.content = null;
      target.placeholder = null;
      target.frameImage = null;
      target.layout = null;
      target.surfaceView = null;
      target.aspectFrameLayout = null;
      target.submitMeText = null;
    }
  }
}
