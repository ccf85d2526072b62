/*
 * Base for full-screen activities: it treats the action bar's home item as back and applies
 * immersive sticky fullscreen flags. The flag change is posted to contentRoot's queue, so it runs
 * later on the UI thread, and it is skipped when contentRoot is null.
 */
package com.evtetec.fun.ui.activities;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

public abstract class PureActivity extends BaseActivity {

    //
    // UI
    //

    protected void setupBackButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Both the up arrow and the title are hidden, even though home selections are still
            // routed to back below.
            actionBar.setDisplayHomeAsUpEnabled(false); //Hide back button
            actionBar.setDisplayShowTitleEnabled(false); //Hide title
        }
    }

    //
    // Events
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                //Treat the home button as back
                onBackPressed();
                break;
            default:
                // Only the home item is handled here; every other item goes to the base class.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void setSystemUiVisibility() {
        if (contentRoot != null) {
            // Posting defers the change until the content root's queued work runs instead of
            // applying it during the current call.
            contentRoot.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                        ); }
                    });
        }
    }
}
