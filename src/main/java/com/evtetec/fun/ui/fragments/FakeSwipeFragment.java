/*
 * Inflates the fragment_fake_swipe layout, paints the selected theme's background image onto the
 * progress view and starts a pulse animation on the progress label. When the view is destroyed, it
 * cancels that animation and asks the VM to collect garbage. onViewCreated relies on both views
 * already being bound when it runs.
 */
package com.evtetec.fun.ui.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.ui.Decorator;

public class FakeSwipeFragment extends BaseFragment {

    ObjectAnimator pulseAnimator;
    @BindView(R.id.progress_text_view)
    TextView progressTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fake_swipe, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Decorator.selectedTheme.applyBackgroundImageTo(progress);
        // The animator is kept in a field so that onDestroyView can stop it later.
        pulseAnimator = Util.pulseAnimator(progressTextView);
        pulseAnimator.start();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check lets teardown run even if onViewCreated never created an animator, and
        // cancelling stops the pulse on a view that is going away.
        if(pulseAnimator!=null){
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // This is only a hint to the VM, and the VM can ignore it.
        System.gc();
    }

    @BindView(R.id.progress) View progress;



}
