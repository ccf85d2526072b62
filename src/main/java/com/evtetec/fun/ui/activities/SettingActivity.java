/*
 * Runs the settings screen, which reads stored preferences into styled switches and writes each
 * change back. onPostCreate sets the toolbar title, chooses push or local notification wording
 * based on the stored age, and sets every switch's state before attaching its listener. Each
 * listener vibrates, saves the new value with apply() and reports an analytics event. The logout
 * row appears only when the user is logged in and the current country is the US, and hides itself
 * after a logout. applyTheme styles the four switches with the selected theme.
 */
package com.evtetec.fun.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.wedgits.SwitchWithStyle;

public class SettingActivity extends PureActivity {

    @BindView(R.id.change_theme)
    Button changeTheme;
    @BindView(R.id.notification_switch)
    SwitchWithStyle notificationSwitch;
    @BindView(R.id.sound_switch)
    SwitchWithStyle soundSwitch;
    @BindView(R.id.wifi_only_switch)
    SwitchWithStyle wifiOnlySwitch;
    @BindView(R.id.cc_switch)
    SwitchWithStyle closedCaptionSwitch;
    @BindView(R.id.notification_title)
    TextView notificationTitle;
    @BindView(R.id.notification_text)
    TextView notificationText;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.logout_layout)
    View logoutLayout;
    @BindView(R.id.notification_layout)
    View notificationLayout;
    @BindView(R.id.logout_button)
    Button logoutButton;

    /**
     * Records the navigation and the option event before opening the theme screen.
     */
    @OnClick(R.id.change_theme)
    void onChangeTheme() {
        DMOTracker.INSTANCE.delayedNav("theme_change", "menu/settings");
        DMOTracker.INSTANCE.gameEvent("option_theme", "menu/settings", null);
        navigator.navigateToChangeTheme(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toolbarTitle.setText(getString(R.string.settings));
        DMOTracker.INSTANCE.page("menu/settings");
        // A missing age reads as -1, which falls into the under-13 branch, so users with no stored
        // age see local notifications.
        final int age = preferences.getInt("pref_age", -1);

        // -1 when never saved, which leaves the switch off, since only 1 counts as on.
        int notification = preferences.getInt("notifications", -1);
        // Users under 13 only get local notifications
        if (age < 13) {
            notificationTitle.setText(getResources().getString(R.string.local_notifications));
            notificationText.setText(getResources().getString(R.string.local_notification_desc));
            notification = preferences.getInt("local_notifications", -1);
        } else {
            notificationTitle.setText(getResources().getString(R.string.push_notifications));
            notificationText.setText(getResources().getString(R.string.notification_desc));
        }

        // Both conditions must hold for the row to show, e.g. a logged-in user outside the US does
        // not see it.
        logoutLayout.setVisibility(OneIDWrapper.getInstance().isLoggedIn() && AndroidApplication.isCurrentCountryUS() ? View.VISIBLE : View.GONE);

        // Each switch's initial state is set before its listener is attached, so filling in stored
        // values never goes through the save and tracking code.
        notificationSwitch.setChecked(notification == 1);

        notificationSwitch.setOnCheckedChangeListener(new SwitchWithStyle.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchWithStyle button, boolean isChecked) {
                Util.vibrate(SettingActivity.this);
                // Both keys are written on every toggle: age 10 switching on stores notifications
                // 0 and local 1, age 20 switching on stores 1 and 1, and switching off stores 0
                // and 0 at any age.
                boolean hasPermission = age >= 13 && isChecked;
                preferences.edit()
                        .putInt("notifications", hasPermission ? 1 : 0)
                        .putInt("local_notifications", isChecked ? 1 : 0)
                        .apply();
                DMOTracker.INSTANCE.gameEvent("option_push", "menu/settings", isChecked ? "on" : "off");
            }
        });

        // Sound defaults to on, while Wi-Fi-only streaming and closed captions default to off,
        // when the keys are missing.
        soundSwitch.setChecked(preferences.getBoolean("sound", true));
        wifiOnlySwitch.setChecked(preferences.getBoolean("stream_wifi_only", false));
        closedCaptionSwitch.setChecked(preferences.getBoolean("closed_caption", false));

        soundSwitch.setOnCheckedChangeListener(new SwitchWithStyle.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchWithStyle button, boolean isChecked) {
                Util.vibrate(SettingActivity.this);
                preferences.edit().putBoolean("sound", isChecked).apply();
                DMOTracker.INSTANCE.gameEvent("option_sound", "menu/settings", isChecked ? "on" : "off");
            }
        });

        wifiOnlySwitch.setOnCheckedChangeListener(new SwitchWithStyle.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchWithStyle button, boolean isChecked) {
                Util.vibrate(SettingActivity.this);
                preferences.edit().putBoolean("stream_wifi_only", isChecked).apply();
                DMOTracker.INSTANCE.gameEvent("option_wifi", "menu/settings", isChecked ? "on" : "off");
            }
        });

        closedCaptionSwitch.setOnCheckedChangeListener(new SwitchWithStyle.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchWithStyle button, boolean isChecked) {
                Util.vibrate(SettingActivity.this);
                preferences.edit().putBoolean("closed_caption", isChecked).apply();
                DMOTracker.INSTANCE.gameEvent("option_closedcaptioning", "menu/settings", isChecked ? "on" : "off");
            }
        });

        // After a logout the row is hidden straight away, with no need to reopen the screen.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneIDWrapper.getInstance().logout();
                showToastMessage(getString(R.string.logout_successful_message));
                logoutLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void applyTheme() {
        // Styles the four switches with the currently selected theme after the base theming, then
        // calls themeApplied.
        super.applyTheme();
        Decorator.selectedTheme
                .applyTo(notificationSwitch)
                .applyTo(soundSwitch)
                .applyTo(wifiOnlySwitch)
                .applyTo(closedCaptionSwitch);
        themeApplied();
    }

    @Override
    public void onBackPressed() {
        // Logs the back navigation and ends the screen with finish() instead of calling the base
        // back handling.
        DMOTracker.INSTANCE.delayedNav("back", "menu/settings");
        finish();
    }
}
