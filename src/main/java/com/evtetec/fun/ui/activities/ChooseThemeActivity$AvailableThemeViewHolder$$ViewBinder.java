/*
 * Binds one theme grid cell's holder to its seven child views and returns an unbinder that can
 * clear them exactly once. It stands alone rather than extending another binder. bind creates the
 * unbinder before any lookup and hands it back holding the target. A later unbind() nulls the
 * fields and drops the target, and any second call fails.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

public class ChooseThemeActivity$AvailableThemeViewHolder$$ViewBinder<T extends com.evtetec.fun.ui.activities.ChooseThemeActivity.AvailableThemeViewHolder>
        implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first and keeps a reference to the holder until unbind() is called.
    ChooseThemeActivity$AvailableThemeViewHolder$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view = (View) finder.findRequiredView(source, R.id.container, "field 'container'");
    // container is a plain View, so no cast is needed. The six fields after it are cast to
    // TextView or ImageView.
    target.container = view;
    view = (View) finder.findRequiredView(source, R.id.title, "field 'titleTextView'");
    target.titleTextView = (TextView) finder.castView(view, R.id.title, "field 'titleTextView'");
    view = (View) finder.findRequiredView(source, R.id.is_active, "field 'isActiveText'");
    target.isActiveText = (TextView) finder.castView(view, R.id.is_active, "field 'isActiveText'");
    view = (View) finder.findRequiredView(source, R.id.dark_background_image, "field 'darkBackgroundImage'");
    target.darkBackgroundImage = (ImageView) finder.castView(view, R.id.dark_background_image, "field 'darkBackgroundImage'");
    view = (View) finder.findRequiredView(source, R.id.dark_foreground_image, "field 'darkForegroundImage'");
    target.darkForegroundImage = (ImageView) finder.castView(view, R.id.dark_foreground_image, "field 'darkForegroundImage'");
    view = (View) finder.findRequiredView(source, R.id.heart_background_image, "field 'heartBackgroundImage'");
    target.heartBackgroundImage = (ImageView) finder.castView(view, R.id.heart_background_image, "field 'heartBackgroundImage'");
    view = (View) finder.findRequiredView(source, R.id.heart_foreground_image, "field 'heartForegroundImage'");
    target.heartForegroundImage = (ImageView) finder.castView(view, R.id.heart_foreground_image, "field 'heartForegroundImage'");
    return unbinder;
  }

  /**
   * Protected, so a subclass can supply an unbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new ChooseThemeActivity$AvailableThemeViewHolder$$ViewBinder.InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.evtetec.fun.ui.activities.ChooseThemeActivity.AvailableThemeViewHolder>
          implements Unbinder {
    /**
     * A null value here is the marker that bindings were already cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call fails here instead of silently nulling fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the holder be freed and makes any later call hit the check
      // above.
      target = null;
    }

    /**
     * This step does the field clearing. It is reached only through the final unbind(), so the
     * already-cleared check always runs first.
     */
    protected void unbind(T target) {
      target.container = null;
      target.titleTextView = null;
      target.isActiveText = null;
      target.darkBackgroundImage = null;
      target.darkForegroundImage = null;
      target.heartBackgroundImage = null;
      target.heartForegroundImage = null;
    }
  }
}
