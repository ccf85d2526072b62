/*
 * Wires the selfie camera screen's views to its activity fields and wires its two buttons to their
 * click handlers, on top of what the base binder already binds. bind looks up each view by id from
 * the source, casts it to the field's type and assigns it to the target. For the two buttons it
 * also keeps the view in the unbinder and attaches a debounced click listener that calls back into
 * the activity. Later, unbind runs the base unbind, clears those listeners and nulls every bound
 * field.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class SelfiePhotoActivity$$ViewBinder<T extends com.evtetec.fun.ui.activities.SelfiePhotoActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast relies on the base bind returning the object built by createUnbinder, which this
    // class overrides to return its own InnerUnbinder that can hold the button views.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView treats a missing id as an error, and the description string names the
    // field, and any method, bound to that view for the failure message.
    view = finder.findRequiredView(source, R.id.selfie_layout, "field 'selfieLayout'");
    target.selfieLayout = finder.castView(view, R.id.selfie_layout, "field 'selfieLayout'");
    view = finder.findRequiredView(source, R.id.selfie_frame_view, "field 'selfieFrameView'");
    target.selfieFrameView = finder.castView(view, R.id.selfie_frame_view, "field 'selfieFrameView'");
    view = finder.findRequiredView(source, R.id.selfie_surface_view, "field 'selfieSurfaceView'");
    target.selfieSurfaceView = finder.castView(view, R.id.selfie_surface_view, "field 'selfieSurfaceView'");
    view = finder.findRequiredView(source, R.id.selfie_aspect_frame_layout, "field 'aspectFrameLayout'");
    target.aspectFrameLayout = finder.castView(view, R.id.selfie_aspect_frame_layout, "field 'aspectFrameLayout'");
    view = finder.findRequiredView(source, R.id.selfie_button, "field 'selfieButton' and method 'onSelfieClicked'");
    target.selfieButton = finder.castView(view, R.id.selfie_button, "field 'selfieButton'");
    // The view is kept here because unbind nulls the target's field but must still reach this
    // exact view to remove its listener.
    unbinder.selfieButtonView = view;
    // A debouncing listener drops rapid repeat taps, so one press triggers onSelfieClicked once
    // instead of starting overlapping captures.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelfieClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.camera_flip_button, "field 'cameraFlipButton' and method 'onFlipCameraClicked'");
    target.cameraFlipButton = finder.castView(view, R.id.camera_flip_button, "field 'cameraFlipButton'");
    unbinder.cameraFlipButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlipCameraClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.picture_view, "field 'pictureView'");
    target.pictureView = finder.castView(view, R.id.picture_view, "field 'pictureView'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.evtetec.fun.ui.activities.SelfiePhotoActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    View selfieButtonView;
    View cameraFlipButtonView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The base unbind runs first, and then this level's fields are nulled and the listeners
      // stored during bind are detached, so the activity no longer holds these views.
      super.unbind(target);
      target.selfieLayout = null;
      target.selfieFrameView = null;
      target.selfieSurfaceView = null;
      target.aspectFrameLayout = null;
      selfieButtonView.setOnClickListener(null);
      target.selfieButton = null;
      cameraFlipButtonView.setOnClickListener(null);
      target.cameraFlipButton = null;
      target.pictureView = null;
    }
  }
}
