/*
 * Binds a CategoryViewHolder's name text and icon image from its item view, and clears them on
 * unbind. bind creates the unbinder first, then looks up each required view and casts it to the
 * field's type. The unbinder can be used only once.
 */
package com.evtetec.fun.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class CategoryAdapter$CategoryViewHolder$$ViewBinder<T extends CategoryAdapter.CategoryViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Created before the lookups, so every view is assigned before the unbinder is returned.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryName'");
    target.categoryName = finder.castView(view, R.id.category_name, "field 'categoryName'");
    view = finder.findRequiredView(source, R.id.category_image, "field 'categoryImage'");
    target.categoryImage = finder.castView(view, R.id.category_image, "field 'categoryImage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends CategoryAdapter.CategoryViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because the first one nulls target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overridable step that nulls each bound field.
     */
    protected void unbind(T target) {
      target.categoryName = null;
      target.categoryImage = null;
    }
  }
}
