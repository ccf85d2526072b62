/*
 * Builds a three-button AlertDialog. Each button's listener records one of the constants below
 * through a RatingsHelper created when the dialog is built.
 */
package com.evtetec.fun.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evtetec.fun.BuildConfig;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.RatingsHelper;

/**
 * Asks the user to rate the app and stores the answer through RatingsHelper: yes opens the app's
 * store page, not yet starts the counts over, and yes or no end the asking.
 */
public class RatingFragment extends DialogFragment {

    /**
     * The code saved for each answer; the numbers, not the names, are what setRatingOption stores.
     */
    private static final int NO = 0;
    private static final int YES = 1;
    private static final int NOT_YET = 2;

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the listeners below can use it; it is made from the hosting activity each time
        // the dialog is built.
        final RatingsHelper ratingsHelper = new RatingsHelper(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setPositiveButton(R.string.rating_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ratingsHelper.setRatingOption(YES);
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
                    }
                })
                .setNeutralButton(R.string.rating_not_yet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ratingsHelper.setRatingOption(NOT_YET);
                        // Saving NOT_YET and clearing the counts together lets the asking begin
                        // again from zero.
                        ratingsHelper.clearCounts();
                    }
                })
                .setNegativeButton(R.string.rating_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the answer is stored; the counts are left as they are.
                        ratingsHelper.setRatingOption(NO);
                    }
                })
                .create();
    }
}
