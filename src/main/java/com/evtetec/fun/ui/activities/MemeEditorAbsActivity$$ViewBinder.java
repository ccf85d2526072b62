/*
 * Connects a MemeEditorAbsActivity to its layout. bind looks up eleven required views by id and
 * stores them in the activity's fields. It also attaches debounced click listeners that call the
 * activity's five button handlers. The unbinder that bind returns keeps those five clickable
 * views, so unbind can clear their listeners and null every field after the parent class has done
 * its own unbinding.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionButton;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;

/**
 * Extends the parent binder, so the views declared for the base activity are bound first and the
 * ones listed here are bound after them.
 */
public class MemeEditorAbsActivity$$ViewBinder<T extends MemeEditorAbsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The cast holds because createUnbinder below returns this class's InnerUnbinder, so the
    // parent's bind hands back that type once it has bound the parent activity's views.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // layout, so each view looked up here must be present.
    view = finder.findRequiredView(source, R.id.share_menu, "field 'shareMenu'");
    target.shareMenu = (FloatingActionMenu) finder.castView(view, R.id.share_menu, "field 'shareMenu'");
    view = finder.findRequiredView(source, R.id.save_asset, "field 'saveAsset' and method 'onSaveImage'");
    target.saveAsset = (FloatingActionButton) finder.castView(view, R.id.save_asset, "field 'saveAsset'");
    // Kept on the unbinder so that unbind can remove this listener later.
    unbinder.saveAssetView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has run the
    // reset posted by the previous click, so a quick double tap calls onSaveImage only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveImage();
      }
    });
    view = finder.findRequiredView(source, R.id.print, "field 'print' and method 'onPrint'");
    target.print = (FloatingActionButton) finder.castView(view, R.id.print, "field 'print'");
    unbinder.printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPrint();
      }
    });
    view = finder.findRequiredView(source, R.id.copy, "field 'copy' and method 'onCopy'");
    target.copy = (FloatingActionButton) finder.castView(view, R.id.copy, "field 'copy'");
    unbinder.copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCopy();
      }
    });
    view = finder.findRequiredView(source, R.id.submit_meme, "field 'submitMeme' and method 'onSubmitMeme'");
    target.submitMeme = (FloatingActionButton) finder.castView(view, R.id.submit_meme, "field 'submitMeme'");
    unbinder.submitMemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmitMeme();
      }
    });
    view = finder.findRequiredView(source, R.id.share, "field 'share' and method 'onShare'");
    target.share = (FloatingActionButton) finder.castView(view, R.id.share, "field 'share'");
    unbinder.shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShare();
      }
    });
    // memeContent and saveMeme are declared as plain View, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.meme_content, "field 'memeContent'");
    target.memeContent = view;
    view = finder.findRequiredView(source, R.id.scaled_image_view, "field 'scaledImageView'");
    target.scaledImageView = (ImageView) finder.castView(view, R.id.scaled_image_view, "field 'scaledImageView'");
    view = finder.findRequiredView(source, R.id.promo_message, "field 'promoMessage'");
    target.promoMessage = (TextView) finder.castView(view, R.id.promo_message, "field 'promoMessage'");
    view = finder.findRequiredView(source, R.id.submit_msg, "field 'submitMsg'");
    target.submitMsg = (TextView) finder.castView(view, R.id.submit_msg, "field 'submitMsg'");
    view = finder.findRequiredView(source, R.id.save_meme, "field 'saveMeme'");
    target.saveMeme = view;
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MemeEditorAbsActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    View saveAssetView;
    View printView;
    View copyView;
    View submitMemeView;
    View shareView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * Clears the parent's bindings first, then detaches the five click listeners and nulls each
     * field, so the views are no longer held through the activity.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);

      target.shareMenu = null;

      saveAssetView.setOnClickListener(null);
      target.saveAsset = null;
      printView.setOnClickListener(null);
      target.print = null;
      copyView.setOnClickListener(null);
      target.copy = null;
      submitMemeView.setOnClickListener(null);
      target.submitMeme = null;
      shareView.setOnClickListener(null);
      target.share = null;
      target.memeContent = null;
      target.scaledImageView = null;
      target.promoMessage = null;
      target.submitMsg = null;
      target.saveMeme = null;
    }
  }
}
