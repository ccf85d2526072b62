/*
 * Fragment showing a progress bar whose layout and view id are looked up by name in the host app's
 * resources at runtime, so it needs no compile-time R references.
 */
package com.evtetec.id.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class DIDProgress extends Fragment {
    private ProgressBar mProgressBar;


    private static final String DID_PROGRESS_BAR = "did_progress_bar";
    private static final String DID_PROGRESS_LAYOUT = "did_progress_layout";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

    	// first inflate the layout
    	View v = inflater.inflate(  getResources().getIdentifier(DID_PROGRESS_LAYOUT, "layout", getActivity().getPackageName()) , parent, false);
		   
    	
    	// Then find the progress bar
    	try {
    		// If this lookup fails, mProgressBar stays null and setProgress does nothing.
    		mProgressBar = (ProgressBar) v.findViewById(getResources().getIdentifier(DID_PROGRESS_BAR, "id", getActivity().getPackageName()));
        } catch (NoSuchFieldError e) {
            // no-op
        }

    	return v;
    }




    public void setProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }




    @Override
    public void onDestroyView() {
        // Clearing the reference below makes setProgress a no-op once the view is gone.
        super.onDestroyView();
        // let GC handle this
        mProgressBar = null;
    }

}
