/*
 * Binds the fragment's layout views to its fields and later clears them. bind looks up each
 * required id in source through the Finder, casts it to the field's type where needed, assigns it
 * to the target, and returns an InnerUnbinder that holds the target. That unbinder may be used
 * once: its unbind nulls the same nine fields that bind set.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionButton;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;

public class SelfieShareFragment$$ViewBinder<T extends com.evtetec.fun.ui.fragments.SelfieShareFragment> implements ViewBinder<T> {
  /**
   * The quoted string passed with each id names the field in the error raised when that view is
   * absent or has the wrong type. The unbinder is created before any lookup, so a subclass hook in
   * createUnbinder is already in place.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.save_meme, "field 'saveMeme'");
    // saveMeme is declared as a plain View, so it needs no castView step.
    target.saveMeme = view;
    view = (View) finder.findRequiredView(source, R.id.scaled_image_view, "field 'scaledImageView'");
    target.scaledImageView = (ImageView) finder.castView(view, R.id.scaled_image_view, "field 'scaledImageView'");
    view = (View) finder.findRequiredView(source, R.id.submit_msg, "field 'submitMessage'");
    target.submitMessage = (TextView) finder.castView(view, R.id.submit_msg, "field 'submitMessage'");
    view = (View) finder.findRequiredView(source, R.id.share_menu, "field 'shareMenu'");
    target.shareMenu = (FloatingActionMenu) finder.castView(view, R.id.share_menu, "field 'shareMenu'");
    view = (View) finder.findRequiredView(source, R.id.submit_meme, "field 'submitSelfie'");
    target.submitSelfie = (FloatingActionButton) finder.castView(view, R.id.submit_meme, "field 'submitSelfie'");
    view = (View) finder.findRequiredView(source, R.id.save_asset, "field 'saveAsset'");
    target.saveAsset = (FloatingActionButton) finder.castView(view, R.id.save_asset, "field 'saveAsset'");
    view = (View) finder.findRequiredView(source, R.id.copy, "field 'copy'");
    target.copy = (FloatingActionButton) finder.castView(view, R.id.copy, "field 'copy'");
    view = (View) finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = (FloatingActionButton) finder.castView(view, R.id.share, "field 'share'");
    view = (View) finder.findRequiredView(source, R.id.print, "field 'print'");
    target.print = (FloatingActionButton) finder.castView(view, R.id.print, "field 'print'");
    return unbinder;
  }

  /**
   * This is a protected hook, so a subclass binder can return its own unbinder that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.evtetec.fun.ui.fragments.SelfieShareFragment> implements Unbinder {
    /**
     * This stays non-null until unbind runs, and its null value doubles as the already-unbound
     * flag.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call throws instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This must mirror every field assigned in bind, so the fragment keeps no references to views
     * after unbinding.
     */
    protected void unbind(T target) {
      target.saveMeme = null;
      target.scaledImageView = null;
      target.submitMessage = null;
      target.shareMenu = null;
      target.submitSelfie = null;
      target.saveAsset = null;
      target.copy = null;
      target.share = null;
      target.print = null;
    }
  }
}
