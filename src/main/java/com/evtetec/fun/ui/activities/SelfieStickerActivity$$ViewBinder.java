/*
 * Binds the sticker screen's views from its layout into the activity's fields, and clears those
 * fields again on unbind. bind lets the parent binder bind its own fields first, then looks up
 * each required id on the source, casts it to the field's type and assigns it.
 * InnerUnbinder.unbind lets the parent clear its fields first and then nulls each field set here.
 * Both methods must list the same sixteen fields, or a view stays referenced after unbinding.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionButton;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;

public class SelfieStickerActivity$$ViewBinder<T extends SelfieStickerActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The parent binds its own fields before this class binds any of its fields. The unbinder it
    // returns is cast to this class's InnerUnbinder, which createUnbinder below supplies.
    Unbinder unbinder = (SelfieStickerActivity$$ViewBinder.InnerUnbinder) super.bind(finder, target, source);
    View view;
    // findRequiredView fails with the quoted field description in its message if the layout lacks
    // the id, so a renamed or removed view breaks binding at once rather than leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.selfie_root, "field 'selfieRoot'");
    target.selfieRoot = (FrameLayout) finder.castView(view, R.id.selfie_root, "field 'selfieRoot'");
    view = finder.findRequiredView(source, R.id.sticker_root, "field 'stickerRoot'");
    target.stickerRoot = (FrameLayout) finder.castView(view, R.id.sticker_root, "field 'stickerRoot'");
    view = finder.findRequiredView(source, R.id.selfie_view, "field 'selfieView'");
    target.selfieView = (ImageView) finder.castView(view, R.id.selfie_view, "field 'selfieView'");
    view = finder.findRequiredView(source, R.id.selfie_finish_button, "field 'finishButton'");
    target.finishButton = (Button) finder.castView(view, R.id.selfie_finish_button, "field 'finishButton'");
    view = finder.findRequiredView(source, R.id.badge, "field 'badge'");
    // badge and saveMeme are declared as plain View fields, so the found view is assigned without
    // a castView check.
    target.badge = view;
    view = finder.findRequiredView(source, R.id.save_message, "field 'saveMessage'");
    target.saveMessage = (TextView) finder.castView(view, R.id.save_message, "field 'saveMessage'");
    view = finder.findRequiredView(source, R.id.add_stickers_prompt, "field 'addStickersPrompt'");
    target.addStickersPrompt = (TextView) finder.castView(view, R.id.add_stickers_prompt, "field 'addStickersPrompt'");
    view = finder.findRequiredView(source, R.id.save_meme, "field 'saveMeme'");
    target.saveMeme = view;
    view = finder.findRequiredView(source, R.id.scaled_image_view, "field 'scaledImageView'");
    target.scaledImageView = (ImageView) finder.castView(view, R.id.scaled_image_view, "field 'scaledImageView'");
    view = finder.findRequiredView(source, R.id.submit_msg, "field 'submitMessage'");
    target.submitMessage = (TextView) finder.castView(view, R.id.submit_msg, "field 'submitMessage'");
    view = finder.findRequiredView(source, R.id.share_menu, "field 'shareMenu'");
    target.shareMenu = (FloatingActionMenu) finder.castView(view, R.id.share_menu, "field 'shareMenu'");
    view = finder.findRequiredView(source, R.id.submit_meme, "field 'submitSelfie'");
    target.submitSelfie = (FloatingActionButton) finder.castView(view, R.id.submit_meme, "field 'submitSelfie'");
    view = finder.findRequiredView(source, R.id.print, "field 'print'");
    target.print = (FloatingActionButton) finder.castView(view, R.id.print, "field 'print'");
    view = finder.findRequiredView(source, R.id.save_asset, "field 'saveAsset'");
    target.saveAsset = (FloatingActionButton) finder.castView(view, R.id.save_asset, "field 'saveAsset'");
    view = finder.findRequiredView(source, R.id.copy, "field 'copy'");
    target.copy = (FloatingActionButton) finder.castView(view, R.id.copy, "field 'copy'");
    view = finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = (FloatingActionButton) finder.castView(view, R.id.share, "field 'share'");
    return unbinder;
  }

  /**
   * Returning this subclass is what lets unbind reach the fields bound here, in addition to those
   * the parent clears.
   */
  @Override protected SelfieStickerActivity$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new SelfieStickerActivity$$ViewBinder.InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SelfieStickerActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      // The parent's fields are cleared first, then each view field assigned in bind is set back
      // to null so the activity no longer holds its views.
      super.unbind(target);

      target.selfieRoot = null;
      target.stickerRoot = null;
      target.selfieView = null;
      target.finishButton = null;
      target.badge = null;
      target.saveMessage = null;
      target.addStickersPrompt = null;
      target.saveMeme = null;
      target.scaledImageView = null;
      target.submitMessage = null;
      target.shareMenu = null;
      target.submitSelfie = null;
      target.print = null;
      target.saveAsset = null;
      target.copy = null;
      target.share = null;
    }
  }
}
