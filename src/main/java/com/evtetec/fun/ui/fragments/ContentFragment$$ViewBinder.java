/*
 * Binds the fragment's view fields from its layout and clears them again. bind looks up each id
 * through the Finder, casts to the field's type where the field is not a plain View, and returns
 * an InnerUnbinder that holds the target. Calling unbind on that unbinder nulls the same fields.
 * The bestofcontainer, swipe_badge, swipe_badge_text and swipe_up_poster_title lookups use
 * findOptionalView, so layouts without them still bind; every other id is required.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.wedgits.AutoResizeTextView;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionButton;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;

/**
 * Typed on T extends ContentFragment so one binder serves every subclass, since all the fields it
 * writes are declared on ContentFragment.
 */
public class ContentFragment$$ViewBinder<T extends ContentFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made before any lookup, through an overridable factory, so a subclass binder
    // can return its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each required lookup passes a description of its field, so a failure can name the binding it
    // could not satisfy. The view variable is reused for every id.
    view = (View) finder.findRequiredView(source, R.id.share_menu, "field 'shareMenu'");
    target.shareMenu = (FloatingActionMenu) finder.castView(view, R.id.share_menu, "field 'shareMenu'");
    view = (View) finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = (FloatingActionButton) finder.castView(view, R.id.share, "field 'share'");
    view = (View) finder.findRequiredView(source, R.id.copy, "field 'copy'");
    target.copy = (FloatingActionButton) finder.castView(view, R.id.copy, "field 'copy'");
    view = (View) finder.findRequiredView(source, R.id.save_asset, "field 'saveAsset'");
    target.saveAsset = (FloatingActionButton) finder.castView(view, R.id.save_asset, "field 'saveAsset'");
    view = (View) finder.findRequiredView(source, R.id.print, "field 'print'");
    target.print = (FloatingActionButton) finder.castView(view, R.id.print, "field 'print'");
    // Optional lookups pass no description; a view absent from the layout leaves its field null.
    view = (View) finder.findOptionalView(source, R.id.bestofcontainer, null);
    target.bestofContainerView = view;
    view = (View) finder.findRequiredView(source, R.id.is_bestof, "field 'isBestOfView'");
    target.isBestOfView = view;
    view = (View) finder.findRequiredView(source, R.id.fragment, "field 'fragment'");
    target.fragment = view;
    view = (View) finder.findRequiredView(source, R.id.promo_message, "field 'promoMessage'");
    target.promoMessage = (TextView) finder.castView(view, R.id.promo_message, "field 'promoMessage'");
    view = (View) finder.findRequiredView(source, R.id.heart, "field 'heart'");
    target.heart = view;
    view = (View) finder.findRequiredView(source, R.id.likes, "field 'likes'");
    target.likes = (TextView) finder.castView(view, R.id.likes, "field 'likes'");
    view = (View) finder.findRequiredView(source, R.id.heart_background, "field 'heartBackground'");
    target.heartBackground = (ImageView) finder.castView(view, R.id.heart_background, "field 'heartBackground'");
    view = (View) finder.findRequiredView(source, R.id.heart_inside, "field 'heartInside'");
    target.heartInside = (ImageView) finder.castView(view, R.id.heart_inside, "field 'heartInside'");
    view = (View) finder.findRequiredView(source, R.id.unfavorite_inside, "field 'unfavoriteInside'");
    target.unfavoriteInside = (ImageView) finder.castView(view, R.id.unfavorite_inside, "field 'unfavoriteInside'");
    view = (View) finder.findOptionalView(source, R.id.swipe_badge, null);
    target.swipeBadge = view;
    view = (View) finder.findOptionalView(source, R.id.swipe_badge_text, null);
    target.swipeBadgeText = (TextView) finder.castView(view, R.id.swipe_badge_text, "field 'swipeBadgeText'");
    view = (View) finder.findOptionalView(source, R.id.swipe_up_poster_title, null);
    target.swipeUpPosterTitle = (AutoResizeTextView) finder.castView(view, R.id.swipe_up_poster_title, "field 'swipeUpPosterTitle'");
    return unbinder;
  }

  /**
   * Subclass hook; an overriding binder can return an InnerUnbinder subclass whose unbind(T) also
   * clears its own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ContentFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws instead of doing nothing. target is nulled only after the fields
      // are cleared, which is what arms this guard for the next call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind assigned, so the fragment keeps no references to views of a
     * destroyed layout.
     */
    protected void unbind(T target) {
      target.shareMenu = null;
      target.share = null;
      target.copy = null;
      target.saveAsset = null;
      target.print = null;
      target.bestofContainerView = null;
      target.isBestOfView = null;
      target.fragment = null;
      target.promoMessage = null;
      target.heart = null;
      target.likes = null;
      target.heartBackground = null;
      target.heartInside = null;
      target.unfavoriteInside = null;
      target.swipeBadge = null;
      target.swipeBadgeText = null;
      target.swipeUpPosterTitle = null;
    }
  }
}
