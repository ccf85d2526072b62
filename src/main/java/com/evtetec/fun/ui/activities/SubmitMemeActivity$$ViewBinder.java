/*
 * Wires the views of the meme-submission screen into fields of a SubmitMemeActivity, and clears
 * them again. bind first lets the BaseActivity binder attach its own views. It then looks up each
 * required view by resource id in the source and stores it, casting when the field is narrower
 * than View. The unbinder it returns is expected to be the InnerUnbinder made by createUnbinder,
 * whose unbind nulls the same fields after the base class clears its own.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class SubmitMemeActivity$$ViewBinder<T extends SubmitMemeActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The cast needs super.bind to return an InnerUnbinder; otherwise a ClassCastException stops
    // binding before any field here is set.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted field text
    // names that field in the error; castView likewise reports a view whose class does not fit the
    // field.
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.state, "field 'stateSpinner'");
    target.stateSpinner = finder.castView(view, R.id.state, "field 'stateSpinner'");
    view = finder.findRequiredView(source, R.id.first_name, "field 'name'");
    target.name = finder.castView(view, R.id.first_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    // entry, result, memeContent, sending, sendingAnimationLayout and adPlaceholder are stored as
    // plain View, so no cast step is needed.
    view = finder.findRequiredView(source, R.id.entry, "field 'entry'");
    target.entry = view;
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = view;
    view = finder.findRequiredView(source, R.id.meme_content, "field 'memeContent'");
    target.memeContent = view;
    view = finder.findRequiredView(source, R.id.sending, "field 'sending'");
    target.sending = view;
    view = finder.findRequiredView(source, R.id.sending_animation_layout, "field 'sendingAnimationLayout'");
    target.sendingAnimationLayout = view;
    view = finder.findRequiredView(source, R.id.result_image_view, "field 'resultImage'");
    target.resultImage = finder.castView(view, R.id.result_image_view, "field 'resultImage'");
    view = finder.findRequiredView(source, R.id.image_preview_view, "field 'imagePreviewView'");
    target.imagePreviewView = finder.castView(view, R.id.image_preview_view, "field 'imagePreviewView'");
    view = finder.findRequiredView(source, R.id.done, "field 'done'");
    target.done = finder.castView(view, R.id.done, "field 'done'");
    view = finder.findRequiredView(source, R.id.sending_progress_bar, "field 'sendingProgressBar'");
    target.sendingProgressBar = finder.castView(view, R.id.sending_progress_bar, "field 'sendingProgressBar'");
    view = finder.findRequiredView(source, R.id.upload_result_message, "field 'uploadResultMessage'");
    target.uploadResultMessage = finder.castView(view, R.id.upload_result_message, "field 'uploadResultMessage'");
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
    view = finder.findRequiredView(source, R.id.percent_relative_layout, "field 'percentRelativeLayout'");
    target.percentRelativeLayout = finder.castView(view, R.id.percent_relative_layout, "field 'percentRelativeLayout'");
    view = finder.findRequiredView(source, R.id.createdby, "field 'createdBy'");
    target.createdBy = finder.castView(view, R.id.createdby, "field 'createdBy'");
    view = finder.findRequiredView(source, R.id.ad_placeholder, "field 'adPlaceholder'");
    target.adPlaceholder = view;
    return unbinder;
  }

  /**
   * Overriding this lets the base binder produce this subclass's unbinder, which the cast in bind
   * relies on.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SubmitMemeActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      // Base fields are cleared first, then every field this binder set, so the activity keeps no
      // view references once unbound.
      super.unbind(target);

      target.imageView = null;
      target.stateSpinner = null;
      target.name = null;
      target.submit = null;
      target.entry = null;
      target.result = null;
      target.memeContent = null;
      target.sending = null;
      target.sendingAnimationLayout = null;
      target.resultImage = null;
      target.imagePreviewView = null;
      target.done = null;
      target.sendingProgressBar = null;
      target.uploadResultMessage = null;
      target.banner = null;
      target.percentRelativeLayout = null;
      target.createdBy = null;
      target.adPlaceholder = null;
    }
  }
}
