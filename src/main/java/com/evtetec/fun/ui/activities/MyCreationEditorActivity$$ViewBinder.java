/*
 * Binds the editor activity's views and click handlers after the parent binder has bound its own,
 * and returns an unbinder that undoes both. bind looks up four required views, stores them in the
 * target's fields, and wires the delete and edit buttons to onDeleteMeme and onEditMeme through
 * debouncing listeners. The InnerUnbinder keeps those two views so that unbind can detach their
 * listeners before clearing the fields.
 */
package com.evtetec.fun.ui.activities;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class MyCreationEditorActivity$$ViewBinder<T extends MyCreationEditorActivity>
    extends MemeEditorAbsActivity$$ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The cast only holds when the parent's bind returns this subtype, which createUnbinder below
    // builds.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.percent_relative_layout, "field 'percentRelativeLayout'");
    target.percentRelativeLayout = (PercentRelativeLayout) finder.castView(view, R.id.percent_relative_layout, "field 'percentRelativeLayout'");
    view = (View) finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.image_view, "field 'imageView'");
    view = (View) finder.findRequiredView(source, R.id.delete_meme, "field 'deleteMeme' and method 'onDeleteMeme'");
    target.deleteMeme = view;
    // The view is also kept on the unbinder, not only on the target, so that its click listener
    // can still be removed in unbind.
    unbinder.deleteMemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.onDeleteMeme();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.edit_meme, "field 'editMeme' and method 'onEditMeme'");
    target.editMeme = view;
    unbinder.editMemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.onEditMeme();
      }
    });
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MyCreationEditorActivity> extends MemeEditorAbsActivity$$ViewBinder.InnerUnbinder<T> {

    View deleteMemeView;
    View editMemeView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // Parent bindings are released first. Each button's listener is detached before the target's
      // reference to it is cleared.
      super.unbind(target);
      target.percentRelativeLayout = null;
      target.imageView = null;
      deleteMemeView.setOnClickListener(null);
      target.deleteMeme = null;
      editMemeView.setOnClickListener(null);
      target.editMeme = null;
    }
  }
}
