/*
 * Checks an age typed on the age gate screen and shows an error through the view unless it is a
 * whole number from 1 to 149. A valid age logs a tracking event, is stored in shared preferences
 * under "pref_age", and the view is told it is done. setView must be called before done or
 * checkAge, because both use the view.
 */
package com.evtetec.fun.ui.presenters;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.evtetec.fun.R;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.ui.views.AgeGateView;

import javax.inject.Inject;

public class AgeGatePresenter implements Presenter{

    private AgeGateView view;
    private final SharedPreferences preferences;

    @Inject
    public AgeGatePresenter(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setView(@NonNull AgeGateView view) {
        this.view = view;
    }

    public void done(String age) {
        int ageInt = checkAge(age);

        if(ageInt > 0) {
            // Ages 1 to 12 are logged as no_pass and 13 and up as pass, but both still store the
            // age and finish the gate.
            if(ageInt < 13) {
                DMOTracker.INSTANCE.gameEvent("no_pass", "age_gate", age);
            } else {
                DMOTracker.INSTANCE.gameEvent("pass", "age_gate", age);
            }
            DMOTracker.INSTANCE.delayedNav("button_go", "age_gate");
            preferences.edit().putInt("pref_age", ageInt).apply();
            this.view.done();
        }
    }

    public int checkAge(String ageInput) {
        int ageInt = -1;
        if(ageInput != null && ageInput.length() != 0) {
            try {
                ageInt = Integer.parseInt(ageInput);
                // Both 0 and 150 are rejected here, while text that is not a number is caught
                // below and keeps the starting -1.
                if (ageInt <= 0 || ageInt >= 150) {
                    view.showError(view.getContextCompat().getString(R.string.error_age));
                    ageInt = -1;
                }
            } catch (Exception e) {
                view.showError(view.getContextCompat().getString(R.string.error_age));
            }
        } else {
            view.showError(view.getContextCompat().getString(R.string.error_age));
        }
        return ageInt;
    }


    @Override
    public void destroy() {
    }
}
