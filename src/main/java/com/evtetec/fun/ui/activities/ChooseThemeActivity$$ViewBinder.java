/*
 * Binds the theme chooser activity's view fields to views found by layout id, after the base
 * activity binder has bound its own fields, and clears them again on unbind. The bind step fills
 * seven fields, and the nested unbinder nulls the same seven after the base unbinder has run, so
 * binding and clearing stay paired.
 */
package com.evtetec.fun.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class ChooseThemeActivity$$ViewBinder<T extends com.evtetec.fun.ui.activities.ChooseThemeActivity>
        extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // super.bind runs first so the base activity's views are bound before this screen's. The cast
    // holds because createUnbinder below builds this class's InnerUnbinder.
    ChooseThemeActivity$$ViewBinder.InnerUnbinder unbinder =
            (ChooseThemeActivity$$ViewBinder.InnerUnbinder) super.bind(finder, target, source);
    // findRequiredView reports a missing id as an error rather than leaving the field null. The
    // text names the field in that error.
    View view = (View) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = (TextView) finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.progress_theme, "field 'progress'");
    // progress, actionBar and errorLayout are declared as plain View, so they need no castView
    // step.
    target.progress = view;
    view = (View) finder.findRequiredView(source, R.id.theme_action_bar, "field 'actionBar'");
    target.actionBar = view;
    view = (View) finder.findRequiredView(source, R.id.progress_text_view, "field 'progressTextView'");
    target.progressTextView = (TextView) finder.castView(view, R.id.progress_text_view, "field 'progressTextView'");
    view = (View) finder.findRequiredView(source, R.id.next, "field 'next'");
    target.next = (Button) finder.castView(view, R.id.next, "field 'next'");
    view = (View) finder.findRequiredView(source, R.id.error_layout, "field 'errorLayout'");
    target.errorLayout = view;
    return unbinder;
  }

  /**
   * Overridden so the unbinder returned by bind also clears the fields bound here.
   */
  @Override protected ChooseThemeActivity$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new ChooseThemeActivity$$ViewBinder.InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.evtetec.fun.ui.activities.ChooseThemeActivity>
          extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      // The base fields are cleared first, then this screen's seven fields, so the activity holds
      // no view references once unbinding is done.
      super.unbind(target);

      target.toolbarTitle = null;
      target.recyclerView = null;
      target.progress = null;
      target.actionBar = null;
      target.progressTextView = null;
      target.next = null;
      target.errorLayout = null;
    }
  }
}
