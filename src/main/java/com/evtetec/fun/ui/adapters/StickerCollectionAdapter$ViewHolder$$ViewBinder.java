/*
 * Wires a sticker tray row's image and loading label into its holder and clears them again. bind
 * looks up each required view by id in the source, casts it to the field's type, stores it on the
 * target and returns an unbinder holding that target. That unbinder's unbind nulls both fields and
 * works only once.
 */
package com.evtetec.fun.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class StickerCollectionAdapter$ViewHolder$$ViewBinder<T extends StickerCollectionAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made before any lookup through a protected factory, so a subclass can supply
    // its own unbinder type.
    StickerCollectionAdapter$ViewHolder$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tray_item_image, "field 'itemImage'");
    target.itemImage = finder.castView(view, R.id.tray_item_image, "field 'itemImage'");
    view = finder.findRequiredView(source, R.id.loadingTextView, "field 'loadingTextView'");
    target.loadingTextView = finder.castView(view, R.id.loadingTextView, "field 'loadingTextView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends StickerCollectionAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first call sets target to null, so any later call throws instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.itemImage = null;
      target.loadingTextView = null;
    }
  }
}
