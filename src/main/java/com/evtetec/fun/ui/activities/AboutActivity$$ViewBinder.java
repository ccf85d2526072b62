/*
 * Binds AboutActivity's views and click handlers from a layout source, layered on the base
 * activity binder. bind lets the superclass bind the inherited fields first and returns that
 * call's unbinder. It then looks up each required view, casts it into its field on the activity,
 * and gives four link views debouncing click listeners that forward to the matching activity
 * method. Those four views are also gathered into linkViews. The unbinder keeps the four clickable
 * views so that unbind can detach their listeners after it clears the fields.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.evtetec.fun.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast holds because the superclass builds its unbinder through createUnbinder, which this
    // class overrides to return InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.version, "field 'versionTextView'");
    target.versionTextView = finder.castView(view, R.id.version, "field 'versionTextView'");
    view = finder.findRequiredView(source, R.id.logo, "field 'logoImageView'");
    target.logoImageView = finder.castView(view, R.id.logo, "field 'logoImageView'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.emoji, "field 'emoji'");
    target.emoji = finder.castView(view, R.id.emoji, "field 'emoji'");
    view = finder.findRequiredView(source, R.id.disneyTextView, "method 'onDisney'");
    // The view is stored on the unbinder because no activity field holds it, and unbind needs it
    // to remove the listener.
    unbinder.disneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onDisney(view);
      }
    });
    view = finder.findRequiredView(source, R.id.supportTextView, "method 'onSupport'");
    unbinder.supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSupport(view);
      }
    });
    view = finder.findRequiredView(source, R.id.termsOfUseTextView, "method 'onTermsOfUse'");
    unbinder.termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onTermsOfUse(view);
      }
    });
    view = finder.findRequiredView(source, R.id.privacyPolicyTextView, "method 'onPrivacy'");
    unbinder.privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPrivacy(view);
      }
    });
    // These are the same four views that got click listeners above, looked up again by id and
    // collected into one list in this order.
    target.linkViews = Utils.listOf(
        finder.<TextView>findRequiredView(source, R.id.disneyTextView, "field 'linkViews'"), 
        finder.<TextView>findRequiredView(source, R.id.supportTextView, "field 'linkViews'"), 
        finder.<TextView>findRequiredView(source, R.id.termsOfUseTextView, "field 'linkViews'"), 
        finder.<TextView>findRequiredView(source, R.id.privacyPolicyTextView, "field 'linkViews'"));
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the four clickable views found in bind, so unbind can reach them after the activity's
   * own references are cleared.
   */
  protected static class InnerUnbinder<T extends AboutActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    View disneyView;
    View supportView;
    View termsView;
    View privacyView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      target.versionTextView = null;
      target.logoImageView = null;
      target.toolbarTitle = null;
      target.emoji = null;

      // These fields are set only in bind, so unbind relies on a finished bind having filled them.
      disneyView.setOnClickListener(null);
      supportView.setOnClickListener(null);
      termsView.setOnClickListener(null);
      privacyView.setOnClickListener(null);

      target.linkViews = null;
    }
  }
}
