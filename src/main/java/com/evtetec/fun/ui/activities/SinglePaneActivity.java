package com.evtetec.fun.ui.activities;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Screen made of one fragment. The pane from onCreatePane is added to the container on first
 * create only; after a restore the fragment manager brings it back by itself.
 */
public abstract class SinglePaneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            addFragment(getContainerId(), onCreatePane());
        }
    }

    /**
     * The fragment shown in the container.
     */
    protected abstract Fragment onCreatePane();
}
