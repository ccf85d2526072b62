/*
 * Connects the views of a CategoryActivity layout to the activity's fields and click methods, and
 * later disconnects them. bind runs the parent binder first. It then looks up each view by id,
 * casts it when the field type is narrower than View, and stores it on the target. For clickable
 * views it also keeps the view in the unbinder and attaches a debouncing listener that calls the
 * matching activity method. The unbinder's unbind reverses this. It relies on the view references
 * that bind stored.
 */
package com.evtetec.fun.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.views.MySearchView;
import com.evtetec.fun.ui.views.TutorialView;

public class CategoryActivity$$ViewBinder<T extends CategoryActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * Every lookup reuses the single local view variable, so each view must be stored in its field
   * and unbinder slot before the next lookup overwrites it.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The cast to this class's InnerUnbinder succeeds only if the parent builds its unbinder
    // through the createUnbinder override below.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // If the id is missing from the layout, findRequiredView fails, and the quoted description
    // names the affected field or method in the error.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    // One view serves as both the searchView field and a click target, so its description names
    // both.
    view = finder.findRequiredView(source, R.id.search_view, "field 'searchView' and method 'onSearchClick'");
    target.searchView = (MySearchView) finder.castView(view, R.id.search_view, "field 'searchView'");
    // The unbinder keeps its own reference so unbind can still detach the listener when the target
    // fields are cleared.
    unbinder.searchViewButton = view;
    // The debouncing listener ignores rapid repeat clicks until it re-enables itself, so a double
    // tap does not run the navigation method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSearchClick();
      }
    });
    view = finder.findRequiredView(source, R.id.close_category, "field 'closeCategory' and method 'onCloseCategoryClick'");
    target.closeCategory = (ImageView) finder.castView(view, R.id.close_category, "field 'closeCategory'");
    unbinder.closeCategoryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCloseCategoryClick();
      }
    });
    // memeLayout is declared as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.meme_layout, "field 'memeLayout'");
    target.memeLayout = view;
    view = finder.findRequiredView(source, R.id.fun_icon, "field 'funIcon' and method 'onLogoClick'");
    target.funIcon = view;
    unbinder.funIconButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onLogoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.unseen_selfie_dot, "field 'unseenSelfieDot'");
    target.unseenSelfieDot = view;
    view = finder.findRequiredView(source, R.id.selfie_creator, "field 'lolSelfiesButton' and method 'onSelfieCreator'");
    target.lolSelfiesButton = view;
    unbinder.lolSelfiesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSelfieCreator();
      }
    });
    view = finder.findRequiredView(source, R.id.meme_creator, "field 'lolMemesButton' and method 'onMemeCreator'");
    target.lolMemesButton = view;
    unbinder.lolMemesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onMemeCreator();
      }
    });
    view = finder.findRequiredView(source, R.id.my_creations, "field 'myLOLsButton' and method 'onMemeCreations'");
    target.myLOLsButton = view;
    unbinder.myLOLsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onMemeCreations();
      }
    });
    view = finder.findRequiredView(source, R.id.tutorial_root, "field 'tutorialRoot'");
    target.tutorialRoot = view;
    view = finder.findRequiredView(source, R.id.tutorial_view, "field 'tutorialView'");
    target.tutorialView = (TutorialView) finder.castView(view, R.id.tutorial_view, "field 'tutorialView'");
    view = finder.findRequiredView(source, R.id.tutorial_textview, "field 'tutorialTextView'");
    target.tutorialTextView = (TextView) finder.castView(view, R.id.tutorial_textview, "field 'tutorialTextView'");
    view = finder.findRequiredView(source, R.id.arrow_left, "field 'arrowLeft'");
    target.arrowLeft = view;
    view = finder.findRequiredView(source, R.id.arrow_center, "field 'arrowCenter'");
    target.arrowCenter = view;
    view = finder.findRequiredView(source, R.id.arrow_right, "field 'arrowRight'");
    target.arrowRight = view;
    // The about button is bound only for its click, with no field on the activity, so the unbinder
    // slot is the only place this class keeps the view.
    view = finder.findRequiredView(source, R.id.btn_about, "method 'onAboutClick'");
    unbinder.aboutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onAboutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_settings, "method 'onSettingClick'");
    unbinder.settingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSettingClick();
      }
    });
    // Unlike the other handlers, the terms and privacy handlers receive the clicked view, because
    // the activity reads the link URL from that view's tag.
    view = finder.findRequiredView(source, R.id.termsOfUseTextView, "method 'onTermsOfUse'");
    unbinder.termsOfUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onTermsOfUse(view);
      }
    });
    view = finder.findRequiredView(source, R.id.privacyPolicyTextView, "method 'onPrivacyPolicy'");
    unbinder.privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPrivacyPolicy(view);
      }
    });
    // The returned unbinder is later used to undo every binding made above.
    return unbinder;
  }

  /**
   * Overridden so the parent's bind creates an unbinder that has the extra view slots declared
   * below.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds each view that received a click listener, so unbind can remove those listeners.
   */
  protected static class InnerUnbinder<T extends CategoryActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    View termsOfUseView;
    View privacyPolicyView;
    View aboutButton;
    View funIconButton;
    View settingsButton;
    View searchViewButton;
    View lolSelfiesButtonView;
    View lolMemesButtonView;
    View myLOLsButtonView;
    View closeCategoryButton;

    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * The parent's bindings are cleared first. Then each listener is removed and each target field
     * is set to null, which drops the activity's references to these views.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.recyclerView = null;
      searchViewButton.setOnClickListener(null);
      target.searchView = null;
      closeCategoryButton.setOnClickListener(null);
      target.closeCategory = null;
      target.memeLayout = null;
      funIconButton.setOnClickListener(null);
      target.funIcon = null;
      target.unseenSelfieDot = null;
      lolSelfiesButtonView.setOnClickListener(null);
      target.lolSelfiesButton = null;
      lolMemesButtonView.setOnClickListener(null);
      target.lolMemesButton = null;
      myLOLsButtonView.setOnClickListener(null);
      target.myLOLsButton = null;
      target.tutorialRoot = null;
      target.tutorialView = null;
      target.tutorialTextView = null;
      target.arrowLeft = null;
      target.arrowCenter = null;
      target.arrowRight = null;
      aboutButton.setOnClickListener(null);
      settingsButton.setOnClickListener(null);
      termsOfUseView.setOnClickListener(null);
      privacyPolicyView.setOnClickListener(null);
    }
  }
}
