/*
 * Looks up each view of an inflated StickerTrayFragment layout by id and assigns it to the
 * matching fragment field. Typed fields are cast to their declared widget class, and plain View
 * fields are stored as found. bind returns the unbinder from createUnbinder, which keeps the
 * target until unbind sets every bound field back to null. Calling unbind a second time throws, so
 * each binding can be cleared once.
 */
package com.evtetec.fun.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class StickerTrayFragment$$ViewBinder<T extends StickerTrayFragment> implements ViewBinder<T> {
  /**
   * Views are searched in source through the finder. findRequiredView throws if an id is absent,
   * and the quoted description names the field in that error, so every id listed here must exist
   * in the layout.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.content_root, "field 'contentRoot'");
    target.contentRoot = finder.castView(view, R.id.content_root, "field 'contentRoot'");
    view = finder.findRequiredView(source, R.id.sticker_tab, "field 'stickerTab'");
    target.stickerTab = finder.castView(view, R.id.sticker_tab, "field 'stickerTab'");
    view = finder.findRequiredView(source, R.id.tray_button, "field 'trayButton'");
    target.trayButton = finder.castView(view, R.id.tray_button, "field 'trayButton'");
    view = finder.findRequiredView(source, R.id.tray_arrow, "field 'trayArrow'");
    target.trayArrow = finder.castView(view, R.id.tray_arrow, "field 'trayArrow'");
    view = finder.findRequiredView(source, R.id.tray_trash, "field 'trayTrash'");
    target.trayTrash = finder.castView(view, R.id.tray_trash, "field 'trayTrash'");
    view = finder.findRequiredView(source, R.id.category_collection_recycler, "field 'categoryCollectionRecycler'");
    target.categoryCollectionRecycler = finder.castView(view, R.id.category_collection_recycler, "field 'categoryCollectionRecycler'");
    view = finder.findRequiredView(source, R.id.sticker_collection_recyler, "field 'stickerCollectionRecycler'");
    target.stickerCollectionRecycler = finder.castView(view, R.id.sticker_collection_recyler, "field 'stickerCollectionRecycler'");
    // The four remaining fields are declared as plain View, so the found view is assigned without
    // a cast.
    view = finder.findRequiredView(source, R.id.tab_decorations, "field 'tabDecorationsView'");
    target.tabDecorationsView = view;
    view = finder.findRequiredView(source, R.id.tab_bottom, "field 'tabBottomView'");
    target.tabBottomView = view;
    view = finder.findRequiredView(source, R.id.tab_circle, "field 'tabCircleView'");
    target.tabCircleView = view;
    view = finder.findRequiredView(source, R.id.bottom_blank, "field 'bottomBlankView'");
    target.bottomBlankView = view;
    return unbinder;
  }

  /**
   * Protected so a subclass can return its own unbinder, for example one that also clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends StickerTrayFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Marked final so the one-shot guard always runs. Nulling target after clearing makes any
     * second call hit the exception.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must null every field that bind assigns; a field bound above but not cleared here would keep
     * its view reachable after unbind.
     */
    protected void unbind(T target) {
      target.contentRoot = null;
      target.stickerTab = null;
      target.trayButton = null;
      target.trayArrow = null;
      target.trayTrash = null;
      target.categoryCollectionRecycler = null;
      target.stickerCollectionRecycler = null;
      target.tabDecorationsView = null;
      target.tabBottomView = null;
      target.tabCircleView = null;
      target.bottomBlankView = null;
    }
  }
}
