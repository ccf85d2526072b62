/*
 * Binds the settings screen's views to its activity fields, adding to what the base binder binds.
 * bind finds each view by id and casts it to the field's type, except for the two layout rows
 * whose fields are plain View and are assigned directly. Only the theme button gets a click
 * listener from here, so it is the only view the unbinder keeps. unbind runs the base unbind,
 * detaches that listener and nulls every field bound here.
 */
package com.evtetec.fun.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

public class SettingActivity$$ViewBinder<T extends com.evtetec.fun.ui.activities.SettingActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast relies on the base bind returning the object from createUnbinder, which this class
    // overrides so the unbinder can store the theme button's view.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView treats a missing id as an error, and the description names the field and
    // method tied to that view for the message.
    view = finder.findRequiredView(source, R.id.change_theme, "field 'changeTheme' and method 'onChangeTheme'");
    target.changeTheme = finder.castView(view, R.id.change_theme, "field 'changeTheme'");
    // Kept so unbind can still reach this view and remove its listener after the target's field
    // has been nulled.
    unbinder.changeThemeView = view;
    // The debouncing listener drops rapid repeat taps, so one press opens the theme screen once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeTheme();
      }
    });
    view = finder.findRequiredView(source, R.id.notification_title, "field 'notificationTitle'");
    target.notificationTitle = finder.castView(view, R.id.notification_title, "field 'notificationTitle'");
    view = finder.findRequiredView(source, R.id.notification_text, "field 'notificationText'");
    target.notificationText = finder.castView(view, R.id.notification_text, "field 'notificationText'");
    view = finder.findRequiredView(source, R.id.notification_switch, "field 'notificationSwitch'");
    target.notificationSwitch = finder.castView(view, R.id.notification_switch, "field 'notificationSwitch'");
    view = finder.findRequiredView(source, R.id.sound_switch, "field 'soundSwitch'");
    target.soundSwitch = finder.castView(view, R.id.sound_switch, "field 'soundSwitch'");
    view = finder.findRequiredView(source, R.id.wifi_only_switch, "field 'wifiOnlySwitch'");
    target.wifiOnlySwitch = finder.castView(view, R.id.wifi_only_switch, "field 'wifiOnlySwitch'");
    view = finder.findRequiredView(source, R.id.cc_switch, "field 'closedCaptionSwitch'");
    target.closedCaptionSwitch = finder.castView(view, R.id.cc_switch, "field 'closedCaptionSwitch'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.notification_layout, "field 'notificationLayout'");
    // The field is declared as a plain View, so no cast is needed.
    target.notificationLayout = view;
    view = finder.findRequiredView(source, R.id.logout_layout, "field 'logoutLayout'");
    target.logoutLayout = view;
    view = finder.findRequiredView(source, R.id.logout_button, "field 'logoutButton'");
    target.logoutButton = finder.castView(view, R.id.logout_button, "field 'logoutButton'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.evtetec.fun.ui.activities.SettingActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    View changeThemeView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The base unbind runs first; afterwards the listener is cleared from the stored view and
      // each field bound by this class is set to null.
      super.unbind(target);
      changeThemeView.setOnClickListener(null);
      target.changeTheme = null;
      target.notificationTitle = null;
      target.notificationText = null;
      target.notificationSwitch = null;
      target.soundSwitch = null;
      target.wifiOnlySwitch = null;
      target.closedCaptionSwitch = null;
      target.toolbarTitle = null;
      target.notificationLayout = null;
      target.logoutLayout = null;
      target.logoutButton = null;
    }
  }
}
