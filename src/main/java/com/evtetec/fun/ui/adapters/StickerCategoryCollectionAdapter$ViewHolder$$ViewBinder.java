/*
 * Binds the tray_item_image view of a sticker category row into the holder's itemImage ImageView
 * and returns an unbinder that clears it. The unbinder can run only once: it nulls its target and
 * throws IllegalStateException if called again.
 */
package com.evtetec.fun.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class StickerCategoryCollectionAdapter$ViewHolder$$ViewBinder<T extends StickerCategoryCollectionAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tray_item_image, "field 'itemImage'");
    // The quoted label names the field in the error raised when the view found is not an
    // ImageView.
    target.itemImage = (ImageView) finder.castView(view, R.id.tray_item_image, "field 'itemImage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends StickerCategoryCollectionAdapter.ViewHolder> implements Unbinder {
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

    protected void unbind(T target) {
      target.itemImage = null;
    }
  }
}
