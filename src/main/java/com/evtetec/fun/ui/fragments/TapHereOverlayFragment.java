/*
 * Shows a tutorial overlay that highlights an icon with an animated spotlight once the fragment is
 * visible to the user. A visibility hint can arrive before the views are bound, so a flag records
 * it and onViewCreated replays it. showSpotlight adds at most one SpotlightView to spotHolder and
 * leaves the timing to that view, which calls back into createAnimation. createAnimation fades the
 * spotlight in, then chains a mask zoom and a text-size pop. Taps on the icon go to MainActivity,
 * and onResume and onPause report navigation and page events to DMOTracker.
 */
package com.evtetec.fun.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.evtetec.fun.R;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.activities.MainActivity;
import com.evtetec.fun.ui.views.SpotlightView;

public class TapHereOverlayFragment extends BaseFragment {

    @BindView(R.id.tapToExploreText)
    TextView tapToExploreTextView;

    @BindView(R.id.fun_icon)
    ImageView funIcon;

    @BindView(R.id.spot_holder)
    LinearLayout spotHolder;

    @BindView(R.id.ll_icon)
    View backgroundView;

    /**
     * Set only when setUserVisibleHint(true) arrives while spotHolder is still null, so
     * onViewCreated can show the spotlight later.
     */
    boolean isVisibleToUser;

    public TapHereOverlayFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_taphereoverlay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (backgroundView != null) {
            Decorator.selectedTheme
                    .applyBackgroundImageTo(backgroundView);
        }

        // Replays a visibility hint that arrived before the views existed; getUserVisibleHint()
        // confirms the fragment is still visible now.
        if (isVisibleToUser && getUserVisibleHint()) {
            showSpotlight();
        }

        if (funIcon != null) {
            funIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFunIconClick();
                }
            });
            // The icon starts fully transparent, but its click listener is already attached and
            // still receives taps.
            funIcon.setAlpha(0);
        }
    }

    /**
     * Forwards the tap only when the host is a MainActivity; with any other host, or when detached
     * and getActivity() is null, the tap is ignored.
     */
    protected void onFunIconClick() {
        Context context = getActivity();
        if (context instanceof MainActivity) {
            ((MainActivity)context).onFunIconClick();
        }
    }

    /**
     * Runs from the SpotlightView setup callback, so the spotlight already has a size here. It
     * places the mask, fades the view in, and when the fade ends builds and starts the chained
     * animations.
     */
    private void createAnimation(final SpotlightView spotlight) {
        if (tapToExploreTextView == null || spotlight == null)
            return;

        // The mask is centred horizontally and placed at the text view's height; for example, a
        // 1080 px wide spotlight gives maskX 540.
        spotlight.setMaskX(spotlight.getWidth() / 2.0f);
        spotlight.setMaskY(tapToExploreTextView.getHeight());

        spotlight.setVisibility(View.INVISIBLE);
        spotlight.animate().alpha(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The unbinder may have nulled the text view by the time the fade ends, so the
                // chain is skipped then.
                if (tapToExploreTextView == null)
                    return;

                // ANIMATE SCALE
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(spotlight, "maskScale", 20.0f, 1.2f);
                objectAnimator.setDuration(500);

                // ANIMATE MOVE TO CENTER
                final ObjectAnimator slideObjectAnimator = ObjectAnimator.ofFloat(spotlight, "maskX", spotlight.getWidth() / 2.0f);
                slideObjectAnimator.setDuration(500);

                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(spotlight, "maskScale", 1.2f, 1.5f);
                objectAnimator1.setDuration(500);

                // ANIMATE TEXT
                final ObjectAnimator textAnimation = ObjectAnimator.ofFloat(tapToExploreTextView, "textSize", 0f, 22f);
                textAnimation.setDuration(500);

                ObjectAnimator textAnimation2 = ObjectAnimator.ofFloat(tapToExploreTextView, "textSize", 22f, 20f);
                textAnimation2.setDuration(100);


                spotlight.setVisibility(View.VISIBLE);
                if (null != tapToExploreTextView) {
                    // Text size is reset to 0 before the view is shown, so the text grows from
                    // nothing when textAnimation starts.
                    tapToExploreTextView.setTextSize(0f);
                    tapToExploreTextView.setVisibility(View.VISIBLE);
                }

                // Timeline: slide and zoom 20x→1.2x run together for 500 ms, then 1.2x→1.5x for
                // 500 ms, then text 0→22 for 500 ms, then 22→20 for 100 ms, about 1600 ms in all.
                AnimatorSet animatorSet = new AnimatorSet();

                animatorSet.play(slideObjectAnimator).with(objectAnimator);
                animatorSet.play(objectAnimator1).after(objectAnimator);
                animatorSet.play(textAnimation).after(objectAnimator1);
                animatorSet.play(textAnimation2).after(textAnimation);

                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (spotHolder != null) {
                showSpotlight();
            } else {
                this.isVisibleToUser = true;
            }
        }
    }

    /**
     * Adds a full-size, transparent SpotlightView that targets R.id.ll_icon with the spot_mask
     * drawable. The animation is not started here: it begins when the view invokes the setup
     * callback.
     */
    private void showSpotlight() {
        if (spotHolder != null) {
            // A SpotlightView is added to spotHolder only if it does not hold one yet.
            for (int i = 0; i < spotHolder.getChildCount(); i++) {
                if (spotHolder.getChildAt(i) instanceof SpotlightView) {
                    return;
                }
            }
            final SpotlightView spotlight = new SpotlightView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            spotlight.setTargetId(R.id.ll_icon);
            spotlight.setMaskId(R.drawable.spot_mask);
            spotlight.setAlpha(0);

            spotHolder.addView(spotlight, params);

            spotlight.setAnimationSetupCallback(new SpotlightView.AnimationSetupCallback() {
                @Override
                public void onSetupAnimation(SpotlightView spotlight) {
                    createAnimation(spotlight);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports arriving at the tutorial and logs the page; onPause only reports
        // leaving.
        DMOTracker.INSTANCE.delayedNav("to_tutorial", null);
        DMOTracker.INSTANCE.page("tutorial");
    }

    @Override
    public void onPause() {
        super.onPause();
        DMOTracker.INSTANCE.delayedNav("from_tutorial", null);
    }
}
