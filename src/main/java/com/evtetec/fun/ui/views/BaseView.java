/*
 * Base view contract that offers error display plus a Context for resource lookups.
 */
package com.evtetec.fun.ui.views;

import android.content.Context;

public interface BaseView {
    void showError(String message);
    Context getContextCompat();
}
