/*
 * Binds the five closed-caption views of a SwipeUpFragment's layout onto its fields and clears
 * them again on unbind. The parent binder runs first in both directions, so the inherited fields
 * are handled before these five.
 */
package com.evtetec.fun.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.wedgits.SwitchWithStyle;

public class SwipeUpFragment$$ViewBinder<T extends SwipeUpFragment> extends ContentFragment$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The parent binds the inherited fields first. The cast needs the unbinder it returns to be
    // this class's InnerUnbinder, which createUnbinder below supplies.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // Each lookup is required: if the id is missing from source, Butter Knife fails and names the
    // quoted field. castView converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.cc_icon, "field 'closedCaption'");
    target.closedCaption = finder.castView(view, R.id.cc_icon, "field 'closedCaption'");
    view = finder.findRequiredView(source, R.id.cc_setting, "field 'closedCaptionSetting'");
    target.closedCaptionSetting = view;
    view = finder.findRequiredView(source, R.id.cc_setting_panel, "field 'closedCaptionSettingPanel'");
    target.closedCaptionSettingPanel = view;
    view = finder.findRequiredView(source, R.id.closed_caption_switch, "field 'closedCaptionSwitch'");
    target.closedCaptionSwitch = finder.castView(view, R.id.closed_caption_switch, "field 'closedCaptionSwitch'");
    view = finder.findRequiredView(source, R.id.cc_done, "field 'closedCaptionDone'");
    target.closedCaptionDone = view;

    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends SwipeUpFragment> extends ContentFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      // Nulling the fields after the parent's unbind stops the fragment from holding these views
      // once the binding is released.
      target.closedCaption = null;
      target.closedCaptionSetting = null;
      target.closedCaptionSettingPanel = null;
      target.closedCaptionSwitch = null;
      target.closedCaptionDone = null;
    }
  }
}
