/*
 * Connects a MainActivity's view fields to the views in its layout, Butter Knife style, on top of
 * the bindings the base activity already makes, and undoes that connection later. bind looks up
 * each required view by id, casts it where the field type is narrower than View, and wires the fun
 * icon's click to onFunIconClick. createUnbinder supplies the InnerUnbinder subtype, which
 * remembers the icon view so unbind can detach its listener before nulling the fields.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.wedgits.AssetViewPager;

public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
      InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (AssetViewPager) finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = (View) finder.findRequiredView(source, R.id.progress_main, "field 'progress'");
    target.progress = view;
    view = (View) finder.findRequiredView(source, R.id.progress_text_view, "field 'progressTextView'");
    target.progressTextView = (TextView) finder.castView(view, R.id.progress_text_view, "field 'progressTextView'");
    view = (View) finder.findRequiredView(source, R.id.error_layout, "field 'errorLayout'");
    target.errorLayout = view;
    view = (View) finder.findRequiredView(source, R.id.fun_icon, "field 'funIcon' and method 'onFunIconClick'");
    target.funIcon = (ImageView) finder.castView(view, R.id.fun_icon, "field 'funIcon'");
      // The icon view is kept on the unbinder because unbind must reach the same view to clear its
      // click listener, while target.funIcon is nulled on its own.
      unbinder.funIconView = view;
    // A debouncing listener is used, so several taps that arrive together call onFunIconClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFunIconClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.no_item_container, "field 'noItem'");
    target.noItem = view;
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Adds funIconView to the base unbinder; it is the one bound view here that also carries a
   * listener to undo.
   */
  protected static class InnerUnbinder<T extends MainActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> { View funIconView;
      protected InnerUnbinder(T target){
        super(target);
      }
      @Override
      protected void unbind(T target) {
        // Base bindings are released first, then this class's fields; the icon listener is removed
        // before funIcon is nulled, while the view is still reachable through funIconView.
        super.unbind(target);
          target.viewPager = null;
          target.progress = null;
          target.progressTextView = null;
          target.errorLayout = null;
          funIconView.setOnClickListener(null);
          target.funIcon = null;
          target.noItem = null;
      }
  }
}
