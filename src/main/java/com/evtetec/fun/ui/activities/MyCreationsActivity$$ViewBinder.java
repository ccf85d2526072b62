/*
 * Binds the creations screen's recycler view and four tab buttons onto the activity's fields after
 * the base binder has run, and attaches to each tab a touch listener that forwards events to the
 * activity's matching handler. bind starts from the unbinder produced by createUnbinder and
 * records each tab view on it. unbind later uses those saved views to detach the listeners, then
 * clears the fields. The cast in bind depends on createUnbinder returning this InnerUnbinder
 * subtype.
 */
package com.evtetec.fun.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class MyCreationsActivity$$ViewBinder<T extends MyCreationsActivity>
    extends BaseActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // super.bind returns the object built by createUnbinder below, so the cast to InnerUnbinder
    // holds.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // findRequiredView reports the quoted field description when the id is missing from the
    // inflated layout, so a layout without this view fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.mylols_all_button, "field 'tabAllButton' and method 'onTabAllTouch'");
    target.tabAllButton = finder.castView(view, R.id.mylols_all_button, "field 'tabAllButton'");
    // The view is kept on the unbinder so unbind can remove the listener from it after the
    // target's field has been cleared.
    unbinder.tabAllView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // The handler's return value decides whether the touch is consumed; the activity's tab
        // handlers return false, so the button still processes the event itself.
        return target.onTabAllTouch(view, event);
      }
    });
    view = finder.findRequiredView(source, R.id.mylols_memes_button, "field 'tabMemesButton' and method 'onTabMemesTouch'");
    target.tabMemesButton = finder.castView(view, R.id.mylols_memes_button, "field 'tabMemesButton'");
    unbinder.tabMemesView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return target.onTabMemesTouch(view, event);
      }
    });
    view = finder.findRequiredView(source, R.id.mylols_selfies_button, "field 'tabSelfiesButton' and method 'onTabSelfiesTouch'");
    target.tabSelfiesButton = finder.castView(view, R.id.mylols_selfies_button, "field 'tabSelfiesButton'");
    unbinder.tabSelfiesView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return target.onTabSelfiesTouch(view, event);
      }
    });
    view = finder.findRequiredView(source, R.id.mylols_favorites_button, "field 'tabFavoritesButton' and method 'onTabFavoritesTouch'");
    target.tabFavoritesButton = finder.castView(view, R.id.mylols_favorites_button, "field 'tabFavoritesButton'");
    unbinder.tabFavoritesView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return target.onTabFavoritesTouch(view, event);
      }
    });
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the four tab views whose listeners must be detached; it is filled during bind and read
   * only in unbind.
   */
  protected static class InnerUnbinder<T extends MyCreationsActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    View tabAllView;

    View tabMemesView;

    View tabSelfiesView;

    View tabFavoritesView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // Base fields are cleared first, then this screen's fields.
      super.unbind(target);
      target.recyclerView = null;
      // Removing the listener drops the anonymous class's reference to the activity held by the
      // view.
      tabAllView.setOnTouchListener(null);
      target.tabAllButton = null;
      tabMemesView.setOnTouchListener(null);
      target.tabMemesButton = null;
      tabSelfiesView.setOnTouchListener(null);
      target.tabSelfiesButton = null;
      tabFavoritesView.setOnTouchListener(null);
      target.tabFavoritesButton = null;
    }
  }
}
