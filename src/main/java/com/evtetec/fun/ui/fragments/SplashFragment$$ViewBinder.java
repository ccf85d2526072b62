/*
 * Copies nine views from the given source into SplashFragment's bound fields, looking each one up
 * by id and checking its type, and returns an Unbinder that later sets the same fields back to
 * null. The lookups run in a fixed order, so a missing or wrongly typed view stops the binding at
 * that field. The Unbinder keeps the target only until its first unbind.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evtetec.fun.R;

/**
 * The type parameter lets the binder accept subclasses of SplashFragment. The fields are assigned
 * directly, so they cannot be private.
 */
public class SplashFragment$$ViewBinder<T extends SplashFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so it already holds the target. It is returned after all the
    // fields are set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field in the error thrown when the id is missing or, in
    // castView, when the view has another type. Earlier fields stay assigned if a later lookup
    // throws.
    view = (View) finder.findRequiredView(source, R.id.swipe_left_layout, "field 'swipeLeftLayout'");
    target.swipeLeftLayout = (FrameLayout) finder.castView(view, R.id.swipe_left_layout, "field 'swipeLeftLayout'");
    view = (View) finder.findRequiredView(source, R.id.swirls_layout, "field 'swirlsLayout'");
    target.swirlsLayout = (FrameLayout) finder.castView(view, R.id.swirls_layout, "field 'swirlsLayout'");
    view = (View) finder.findRequiredView(source, R.id.swirlsanim, "field 'swirlsAnim'");
    target.swirlsAnim = (ImageView) finder.castView(view, R.id.swirlsanim, "field 'swirlsAnim'");
    view = (View) finder.findRequiredView(source, R.id.swipe_anim, "field 'swipAnim'");
    target.swipAnim = (ImageView) finder.castView(view, R.id.swipe_anim, "field 'swipAnim'");
    view = (View) finder.findRequiredView(source, R.id.splashlines, "field 'splashlines'");
    target.splashlines = (ImageView) finder.castView(view, R.id.splashlines, "field 'splashlines'");
    view = (View) finder.findRequiredView(source, R.id.viewLogoContainer, "field 'viewLogoContainer'");
    target.viewLogoContainer = (FrameLayout) finder.castView(view, R.id.viewLogoContainer, "field 'viewLogoContainer'");
    view = (View) finder.findRequiredView(source, R.id.viewLogoContainerScale1, "field 'viewLogoContainerScale1'");
    target.viewLogoContainerScale1 = (FrameLayout) finder.castView(view, R.id.viewLogoContainerScale1, "field 'viewLogoContainerScale1'");
    view = (View) finder.findRequiredView(source, R.id.viewLogoContainerScale2, "field 'viewLogoContainerScale2'");
    target.viewLogoContainerScale2 = (FrameLayout) finder.castView(view, R.id.viewLogoContainerScale2, "field 'viewLogoContainerScale2'");
    view = (View) finder.findRequiredView(source, R.id.viewLogoContainerRotation, "field 'viewLogoContainerRotation'");
    target.viewLogoContainerRotation = (FrameLayout) finder.castView(view, R.id.viewLogoContainerRotation, "field 'viewLogoContainerRotation'");
    return unbinder;
  }

  /**
   * This factory is protected so a subclass binder can return an InnerUnbinder subclass that also
   * clears its own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SplashFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first call, so a second unbind throws instead of clearing
      // the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same nine fields that bind assigns, so any new bound field needs a line in both
     * places.
     */
    protected void unbind(T target) {
      target.swipeLeftLayout = null;
      target.swirlsLayout = null;
      target.swirlsAnim = null;
      target.swipAnim = null;
      target.splashlines = null;
      target.viewLogoContainer = null;
      target.viewLogoContainerScale1 = null;
      target.viewLogoContainerScale2 = null;
      target.viewLogoContainerRotation = null;
    }
  }
}
