/*
 * Plays the splash screen's intro: frame animations on two image views, a slow fade and endless
 * upward drift of a line pattern, and a multi-stage logo animation built from keyframed scale,
 * translation and rotation. onViewCreated builds the logo's letter images in code, then waits for
 * layout through one-shot global layout listeners, because the animations need measured sizes and
 * the centring translations computed from them. Once the logo container is laid out, every step
 * method but one is started at the same moment, and their start delays set the order. The
 * exception, step2ScaleLettersUp, is chained to the end of the last letter's first animator. The
 * frame animations and the looping set are kept in fields so onDestroyView can stop them.
 */
package com.evtetec.fun.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.evtetec.fun.R;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.ui.activities.BaseActivity;

public class SplashFragment extends BaseFragment {

    /**
     * These are set in the layout listeners and kept so onDestroyView can stop them and release
     * the drawables.
     */
    AnimationDrawable swipeAnimation;
    AnimationDrawable swirlsAnimation;

    @BindView(R.id.splashlines) ImageView splashlines;

    @BindView(R.id.swipe_left_layout) FrameLayout swipeLeftLayout;
    @BindView(R.id.swirls_layout) FrameLayout swirlsLayout;

    @BindView(R.id.swirlsanim) ImageView swirlsAnim;
    @BindView(R.id.swipe_anim) ImageView swipAnim;
    /**
     * Holds the fade plus the endlessly repeating slide from startAnimation. It never ends by
     * itself, so onDestroyView cancels it.
     */
    AnimatorSet animatorSet;

    @BindView(R.id.viewLogoContainer) FrameLayout viewLogoContainer;
    @BindView(R.id.viewLogoContainerScale1) FrameLayout viewLogoContainerScale1;
    @BindView(R.id.viewLogoContainerScale2) FrameLayout viewLogoContainerScale2;
    @BindView(R.id.viewLogoContainerRotation) FrameLayout viewLogoContainerRotation;

    /**
     * This view is created in code and is not bound. It sits inside viewLogoContainerRotation and
     * holds the letters and the smile. The logo_lol_d image is added to the rotation container
     * directly, so the two groups can be animated apart.
     */
    FrameLayout viewLOLContainer;
    ImageView viewDisney;
    ImageView viewL1;
    ImageView viewO;
    ImageView viewL2;
    ImageView viewSmile;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both tracker calls run on every view creation, before inflation. attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        DMOTracker.INSTANCE.page("splash");
        DMOTracker.INSTANCE.delayedNav("loaded", "splash");
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    /**
     * Reads the screen metrics through the activity, so it is only called from the swirls layout
     * listener while the fragment is attached.
     */
    private void startAnimation() {
        DisplayMetrics metrics = new DisplayMetrics();
        int pages = 12;

        //screen width and height
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The integer division happens before the float conversion, so the drift is a whole number
        // of pixels. A 1920-pixel-high screen gives -1920/24 = -80, and a 1000-pixel one gives
        // -41, truncated toward zero. Each one-second loop moves the lines up by that amount, then
        // jumps back to 0.
        float endY = -metrics.heightPixels / (pages * 2);


        // This animator is started on its own and not stored. It runs for 3 s and stops, so
        // onDestroyView does not track it.
        ObjectAnimator swirlsFadeIn = ObjectAnimator.ofFloat(swirlsAnim, "alpha", 0f, 0.035f);
        swirlsFadeIn.setDuration(3000);
        swirlsFadeIn.setInterpolator(new LinearInterpolator());
        swirlsFadeIn.start();

        // The lines stay nearly transparent, topping out at 5% alpha.
        ObjectAnimator fade = ObjectAnimator.ofFloat(splashlines, "alpha", 0f, 0.05f);
        fade.setDuration(3000); // Make fade happen at a slow speed.
        fade.setInterpolator(new LinearInterpolator());

        ObjectAnimator slideBackground = ObjectAnimator.ofFloat(splashlines, "translationY", 0f, endY);
        slideBackground.setDuration(1000);
        slideBackground.setRepeatCount(ValueAnimator.INFINITE); // Repeat always.
        slideBackground.setInterpolator(new LinearInterpolator()); // Give smooth, infinite motion.


        // Playing fade with slideBackground starts both at once. Because the slide repeats
        // infinitely, the set never finishes.
        animatorSet = new AnimatorSet();
        animatorSet.play(fade).with(slideBackground);
        animatorSet.start();

    }


    /**
     * The bound views exist here, so the listeners and the code-built logo views are attached to
     * them. The animation starts wait for layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DMOTracker.INSTANCE.page("swipe_left");
        DMOTracker.INSTANCE.delayedNav("swiped", "swipe_left");

        // Runs after the first layout pass, when swirlsLayout has a size. It loads and starts the
        // swirl frame animation, starts the background animations, then unregisters itself so
        // later layout passes do not restart them.
        swirlsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        swirlsAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.swirl_anim);
                        swirlsAnim.setImageDrawable(swirlsAnimation);
                        // If the drawable lookup gave null, only start() is skipped; the image
                        // view is simply left with no drawable.
                        if (swirlsAnimation != null) {
                            swirlsAnimation.start();
                        }
                        startAnimation();

                        // Ensure you call it only once :
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // removeOnGlobalLayoutListener exists from API 16 on; older devices
                            // use the deprecated name of the same call.
                            swirlsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            swirlsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        // The same one-shot pattern for the swipe hint frame animation, without the background
        // animations.
        swipeLeftLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        swipeAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.swip_anim);
                        swipAnim.setImageDrawable(swipeAnimation);
                        if (swipeAnimation != null) {
                            swipeAnimation.start();
                        }

                        // Ensure you call it only once :
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            swipeLeftLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            swipeLeftLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        // MATCH_PARENT with centre gravity makes the letters container fill
        // viewLogoContainerRotation. Rotating that container then spins the letters and smile
        // together with the logo_lol_d image.
        FrameLayout.LayoutParams lpCenter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lpCenter.gravity = Gravity.CENTER;

        viewLOLContainer = new FrameLayout(getActivity().getBaseContext());
        // The children are later translated far from their top-left slot, so clipping is turned
        // off to keep them drawn outside this container's bounds.
        viewLOLContainer.setClipChildren(false);
        viewLogoContainerRotation.addView(viewLOLContainer, lpCenter);

        // Plain ViewGroup params carry no gravity, so FrameLayout places each image at its
        // top-left corner. The layout listener below moves each one into place with translations.
        ViewGroup.LayoutParams lpNatural = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewDisney = new ImageView(getActivity().getBaseContext());
        viewDisney.setImageResource(R.drawable.logo_lol_d);
        // This image goes into the rotation container, not viewLOLContainer, so step3RevealDisney
        // can scale and fade it apart from the letters.
        viewLogoContainerRotation.addView(viewDisney, lpNatural);

        viewL1 = new ImageView(getActivity().getBaseContext());
        viewL1.setImageResource(R.drawable.logo_lol_l1);
        // Insertion order sets the drawing order: L1, O, L2, then the smile on top.
        viewLOLContainer.addView(viewL1, lpNatural);

        viewO = new ImageView(getActivity().getBaseContext());
        viewO.setImageResource(R.drawable.logo_lol_o);
        viewLOLContainer.addView(viewO, lpNatural);

        viewL2 = new ImageView(getActivity().getBaseContext());
        viewL2.setImageResource(R.drawable.logo_lol_l2);
        viewLOLContainer.addView(viewL2, lpNatural);

        viewSmile = new ImageView(getActivity().getBaseContext());
        viewSmile.setImageResource(R.drawable.logo_lol_s);
        viewLOLContainer.addView(viewSmile, lpNatural);

        //set defaults
        float density1 = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
        // A fixed 43% scale on the outer container shrinks the whole logo. The step animations act
        // only on the inner Scale1, Scale2 and Rotation containers and the images, so they never
        // overwrite this value.
        viewLogoContainer.setScaleX(0.43f);
        viewLogoContainer.setScaleY(0.43f);

        // Runs once viewLogoContainer is measured, because the centring below needs both the
        // container's size and each image's size.
        viewLogoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float density = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
                // hw and hh are half the container's laid-out size, which getWidth and getHeight
                // report without its 0.43 scale.
                float hw = (float)viewLogoContainer.getWidth()*0.5f;
                float hh = (float)viewLogoContainer.getHeight()*0.5f;
                // Each image is moved from the top-left so its centre lands at (hw, hh), then
                // shifted by a dp offset times density. For example, with density 2, a width of
                // 800 (hw 400) and a 100-pixel-wide L1, L1 gets 400 - 50 - 346 = 4 px.
                viewDisney.setTranslationX(hw-viewDisney.getWidth()*0.5f-16f*density);
                viewDisney.setTranslationY(hh - viewDisney.getHeight()*0.5f-145f*density);
                viewO.setTranslationX(hw-viewO.getWidth()*0.5f-0.5f*density);
                viewO.setTranslationY(hh-viewO.getHeight()*0.5f+0.25f*density);
                viewL1.setTranslationX(hw-viewL1.getWidth()*0.5f-173f*density);
                viewL1.setTranslationY(hh-viewL1.getHeight()*0.5f-1f*density);
                viewL2.setTranslationX(hw-viewL2.getWidth()*0.5f+181f*density);
                viewL2.setTranslationY(hh-viewL2.getHeight()*0.5f-14f*density);
                viewSmile.setTranslationX(hw-viewSmile.getWidth()*0.5f+15*density);
                viewSmile.setTranslationY(hh-viewSmile.getHeight()*0.5f+114f*density);
                // Shifts the whole logo 4.5 dp left and 103 dp up; at density 3 that is -13.5 and
                // -309 pixels.
                viewLogoContainer.setTranslationX(-4.5f*density);
                viewLogoContainer.setTranslationY(-103f*density);

                // These calls must follow the translations above, because step1ScaleLettersDown
                // reads each letter's current translation as its resting point. All six start now
                // and their delays order them. The letters fly in over 0–600 ms and Scale1 dips
                // from 200 ms. The Scale2 wobble, the rotation and the smile and logo_lol_d
                // reveals begin at 1500 ms.
                step1ScaleLettersDown();
                step1ScaleLogoDown();
                step2ScaleLogoUp();
                step3RevealSmile();
                step3RevealDisney();
                step3RotateLogoAround();

                // getActivity() is null if the fragment has been detached by now. The cast
                // requires the host to be a BaseActivity.
                BaseActivity baseActivity = (BaseActivity)getActivity();
                if(baseActivity != null) {
                    baseActivity.getSoundProvider().play(R.raw.lol_airhorn_3a);
                }

                // Unregistering here stops later layout passes from replaying the sequence and
                // stacking new animators.
                viewLogoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        applyTheme(true);
        themeApplied();
    }

    //********************************************************//
    //********************************************************//
    //******************** STEP 1 Functions ******************//
    //********************************************************//
    //********************************************************//
    private void step1ScaleLettersDown() {
        // Flies L1, O and L2 in from 20x scale and large offsets, each over 400 ms. L1 comes from
        // 1000 dp left, O comes straight in, and L2 comes from 1000 dp right, all starting 200 dp
        // below.
        float density = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
        ImageView[] viewsDown = {viewL1, viewO, viewL2};
        for (int i = 0, len = viewsDown.length; i < len; i++) {
            float ox = 0f;
            float oy = 200f * density;
            if (i == 0) {
                ox = -1000f * density;
            } else if (i == 1) {
                ox = 0f * density;
            } else if (i == 2) {
                ox = 1000f * density;
            }

            ImageView viewAnimate = viewsDown[i];
            long duration = 400;
            // The delays are 0, 100 and 200 ms, so L2 ends last, at 600 ms. Its listener below
            // hands off to step 2.
            long startDelay = i * 100;

            //scale letters down
            float xStartScale = 20f;
            float xEndScale = 1f;
            float xBounce = 0.1f;
            float xDiff = xEndScale - xStartScale;
            int numKeyFrames = 30;

            Keyframe[] keyframesX = new Keyframe[numKeyFrames];
            Keyframe[] keyframesY = new Keyframe[numKeyFrames];
            Keyframe[] keyframesOx = new Keyframe[numKeyFrames];
            Keyframe[] keyframesOy = new Keyframe[numKeyFrames];
            // Keyframes sit at fractions j/30, so the last is at 29/30. t = fraction^0.1 climbs
            // very fast: at j=1, t is about 0.71, giving scale 20 - 19*0.71 ≈ 6.5, and the offset
            // shrinks by the same factor (1 - t). At j=29, t ≈ 0.997 and the scale is about 1.06.
            for (int j = 0; j < numKeyFrames; j++) {
                float fraction = (float) j / (float) numKeyFrames;
                float t = (float) Math.pow(fraction, xBounce);
                float x = xStartScale + (xDiff * t);
                // The base translation is read before the animator starts, so it is the value set
                // in the layout listener.
                float vx = viewAnimate.getTranslationX() + ox * (1 - t);
                float vy = viewAnimate.getTranslationY() + oy * (1 - t);
                keyframesX[j] = Keyframe.ofFloat(fraction, x);
                // Y reuses the X value so scaling stays uniform.
                keyframesY[j] = Keyframe.ofFloat(fraction, x);
                keyframesOx[j] = Keyframe.ofFloat(fraction, vx);
                keyframesOy[j] = Keyframe.ofFloat(fraction, vy);
            }

            //pvh for X/Y scale
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe("scaleX", keyframesX);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe("scaleY", keyframesY);
            PropertyValuesHolder pvhTx = PropertyValuesHolder.ofKeyframe("translationX", keyframesOx);
            PropertyValuesHolder pvhTy = PropertyValuesHolder.ofKeyframe("translationY", keyframesOy);

            ObjectAnimator viewAnimator = ObjectAnimator.ofPropertyValuesHolder(viewAnimate, pvhScaleX, pvhScaleY, pvhTx, pvhTy);
            viewAnimator.setDuration(duration);
            viewAnimator.setStartDelay(startDelay);
            viewAnimator.start();

            // Only L2, the letter that starts and ends last, chains the next step.
            // step2ScaleLettersUp therefore runs once, after all three letters have landed.
            if (i == 2) {
                viewAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fragment may be detached after 600 ms. step2ScaleLettersUp reads
                        // resources through getActivity(), so it is skipped in that case.
                        if (getActivity() != null) {
                            step2ScaleLettersUp();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        }
    }

    /**
     * Dips viewLogoContainerScale1 from 1 to 0.5 and back over 1.5 s, starting at 200 ms.
     */
    private void step1ScaleLogoDown() {
        View viewAnimate = viewLogoContainerScale1;
        long duration = 1500;
        long startDelay = 200;

        //scale logo down, then back up
        float xStartScale = 1f;
        float xEndScale = 0.5f;
        float xInBounce = 0.25f;
        float xOutBounce = 4f;

        int numKeyFrames = 90;

        Keyframe[] keyframesX = new Keyframe[numKeyFrames];
        Keyframe[] keyframesY = new Keyframe[numKeyFrames];
        for (int j = 0; j < numKeyFrames; j++) {
            float fraction = (float) j / (float) numKeyFrames;
            float t;
            float xDiff;
            float xStart;
            float xEnd;
            // In the first half, t = (2f)^0.25 rises fast, so the logo shrinks quickly (f=0.1
            // gives t≈0.67 and scale≈0.67) and hovers near 0.5. In the second half, t = (2f-1)^4
            // stays small and then rises sharply (f=0.75 gives t=0.0625 and scale≈0.53), so the
            // logo snaps back near the end. The last keyframe, at 89/90, is about 0.96.
            if (fraction < 0.5f) {
                float ft = (fraction - 0.0f) * 2f;
                t = (float) Math.pow(ft, xInBounce);
                xStart = xStartScale;
                xEnd = xEndScale;
            } else {
                float ft = (fraction - 0.5f) * 2f;
                t = (float) Math.pow(ft, xOutBounce);
                xStart = xEndScale;
                xEnd = xStartScale;
            }
            xDiff = xEnd - xStart;
            float x = xStart + (xDiff * t);

            keyframesX[j] = Keyframe.ofFloat(fraction, x);
            keyframesY[j] = Keyframe.ofFloat(fraction, x);
        }

        //pvh for X/Y scale
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe("scaleX", keyframesX);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe("scaleY", keyframesY);

        ObjectAnimator viewAnimator = ObjectAnimator.ofPropertyValuesHolder(viewAnimate, pvhScaleX, pvhScaleY);
        viewAnimator.setDuration(duration);
        viewAnimator.setStartDelay(startDelay);
        viewAnimator.start();
    }

    //********************************************************//
    //********************************************************//
    //******************** STEP 2 Functions ******************//
    //********************************************************//
    //********************************************************//

    private void step2ScaleLogoUp() {
        // A damped wobble of viewLogoContainerScale2, starting at 1500 ms and lasting 1.2 s.
        // xStartScale equals xEndScale, so xDiff is 0 and the scale is 1 + 1.5*sin(6πf)*e^(-6f).
        View viewAnimate = viewLogoContainerScale2;
        long duration = 1200;
        long startDelay = 1500;

        //damped bounce of the logo scale
        float xStartScale = 1f;
        float xEndScale = 1f;
        float xDiff = xEndScale - xStartScale;
        int numKeyFrames = 80;
        float xBounce = 1.5f;

        Keyframe[] keyframesX = new Keyframe[numKeyFrames];
        Keyframe[] keyframesY = new Keyframe[numKeyFrames];
        for (int j = 0; j < numKeyFrames; j++) {
            float fraction = (float) j / (float) numKeyFrames;

            double d2 = 2.0 * Math.PI;
            double period = 3;
            double damp = 6;
            // Three sine cycles fade under e^(-6f). At f=0.0875 the scale is about 1 +
            // 1.5*0.997*0.59 ≈ 1.89, and at f=0.25 it is about 1 - 1.5*0.223 ≈ 0.67. Near the last
            // keyframes it is close to 1. Math.pow(fraction, 1) is just fraction.
            float t2 = (float) (Math.sin(Math.pow(fraction, 1) * d2 * period) * Math.exp(-fraction * damp));
            float t = ((float)xBounce * t2);
            float x = xStartScale + t + (xDiff * fraction);

            keyframesX[j] = Keyframe.ofFloat(fraction, x);
            keyframesY[j] = Keyframe.ofFloat(fraction, x);
        }

        //pvh for X/Y scale
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe("scaleX", keyframesX);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe("scaleY", keyframesY);

        ObjectAnimator viewAnimator = ObjectAnimator.ofPropertyValuesHolder(viewAnimate, pvhScaleX, pvhScaleY);
        viewAnimator.setDuration(duration);
        viewAnimator.setStartDelay(startDelay);
        viewAnimator.start();
    }

    /**
     * Runs when step1ScaleLettersDown ends (about 600 ms), then waits a further 1000 ms for O and
     * 1100 ms for L1 and L2. Each letter wobbles in scale for 900 ms. L1 and L2 also sway by ox*t,
     * first toward the centre, while O stays in place.
     */
    private void step2ScaleLettersUp() {
        float density = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
        ImageView[] viewsDown = {viewL1, viewO, viewL2};
        for (int i = 0, len = viewsDown.length; i < len; i++) {
            float ox = 0f;
            float oy = 0f;
            long mDelay = 100;
            if (i == 0) {
                ox = 20f * density;
            } else if (i == 1) {
                oy = 0f * density;
                mDelay = 0;
            } else if (i == 2) {
                ox = -20f * density;
            }

            ImageView viewAnimate = viewsDown[i];
            long duration = 900;
            long startDelay = 1000 + mDelay;

            //damped bounce of the letters
            float xStartScale = 1f;
            float xBounce = 0.75f;
            float xDiff = 0f;
            int numKeyFrames = 60;

            Keyframe[] keyframesX = new Keyframe[numKeyFrames];
            Keyframe[] keyframesY = new Keyframe[numKeyFrames];
            Keyframe[] keyframesOx = new Keyframe[numKeyFrames];
            Keyframe[] keyframesOy = new Keyframe[numKeyFrames];
            for (int j = 0; j < numKeyFrames; j++) {
                float fraction = (float) j / (float) numKeyFrames;
                double d2 = 2.0 * Math.PI;
                double period = 2;
                double damp = 6;
                // Two sine cycles under e^(-6f), scaled by 0.75. At f=8/60≈0.133, sin≈0.99 and
                // e^-0.8≈0.45, so t≈0.34 and the scale is about 1.34. With density 2, L1 is then
                // shifted 40*0.34≈13.4 px. At f=0, t is 0, so the letters start from their current
                // state.
                float t2 = (float) (Math.sin(Math.pow(fraction, 1) * d2 * period) * Math.exp(-fraction * damp));
                float t = ((float)xBounce * t2);
                float x = xStartScale + t + (xDiff * fraction);
                // The base is each letter's translation when this method runs, which is where step
                // 1 left it.
                float vx = viewAnimate.getTranslationX() + ox * t;
                float vy = viewAnimate.getTranslationY() + oy * t;
                keyframesX[j] = Keyframe.ofFloat(fraction, x);
                keyframesY[j] = Keyframe.ofFloat(fraction, x);
                keyframesOx[j] = Keyframe.ofFloat(fraction, vx);
                keyframesOy[j] = Keyframe.ofFloat(fraction, vy);
            }

            //pvh for X/Y scale
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe("scaleX", keyframesX);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe("scaleY", keyframesY);
            PropertyValuesHolder pvhTx = PropertyValuesHolder.ofKeyframe("translationX", keyframesOx);
            PropertyValuesHolder pvhTy = PropertyValuesHolder.ofKeyframe("translationY", keyframesOy);

            ObjectAnimator viewAnimator = ObjectAnimator.ofPropertyValuesHolder(viewAnimate, pvhScaleX, pvhScaleY, pvhTx, pvhTy);
            viewAnimator.setDuration(duration);
            viewAnimator.setStartDelay(startDelay);
            viewAnimator.start();
        }
    }

    //********************************************************//
    //********************************************************//
    //******************** STEP 3 Functions ******************//
    //********************************************************//
    //********************************************************//
    private void step3RotateLogoAround() {
        // Spins viewLogoContainerRotation, and with it the letters and the logo_lol_d image, once
        // counter-clockwise in 500 ms, starting at 1500 ms.
        View viewAnimate = viewLogoContainerRotation;
        long duration = 500;
        long startDelay = 1500;

        //one full turn counter-clockwise, eased in and out
        float xStartRot = 0;
        float xEndRot = -2.0f * (float) Math.PI;
        float xBounce = 0.5f;
        float xDiff;
        float xStart;
        float xEnd;
        int numKeyFrames = 60;

        Keyframe[] keyframesX = new Keyframe[numKeyFrames];
        for (int j = 0; j < numKeyFrames; j++) {
            float fraction = (float) j / (float) numKeyFrames;
            float t;
            // t eases in, then out. It is (2f)^2/2 in the first half and sqrt(2f-1)/2 + 1/2 in the
            // second, and the halves meet at 0.5. The angle is -2π*t radians converted to the
            // degrees the rotation property expects, so f=0.25 gives -45° and f=0.75 gives about
            // -307°.
            if (fraction < 0.5f) {
                float ft = (fraction - 0.0f) * 2f;
                t = (float) (Math.pow(ft, 2.0) * xBounce);
                xStart = xStartRot;
                xEnd = xEndRot;
            } else {
                float ft = (fraction - 0.5f) * 2f;
                t = (float) (Math.pow(ft, 0.5) * xBounce + xBounce);
                xStart = xStartRot;
                xEnd = xEndRot;
            }
            xDiff = xEnd - xStart;
            float x = xStart + (xDiff * t);
            keyframesX[j] = Keyframe.ofFloat(fraction, (float) Math.toDegrees(x));
        }

        //pvh for rotation
        PropertyValuesHolder pvhRot = PropertyValuesHolder.ofKeyframe("rotation", keyframesX);

        ObjectAnimator viewAnimator = ObjectAnimator.ofPropertyValuesHolder(viewAnimate, pvhRot);
        viewAnimator.setDuration(duration);
        viewAnimator.setStartDelay(startDelay);
        viewAnimator.start();
    }

    /**
     * Reveals the smile at 1500 ms over 500 ms. A property animator drives the image alpha, and
     * view Animations handle the slide and the horizontal stretch.
     */
    private void step3RevealSmile() {
        float density = getActivity().getBaseContext().getResources().getDisplayMetrics().density;

        // Alpha is zeroed at once so the smile stays hidden during the delay. The int animator
        // then feeds 0 to 255 into setImageAlpha, which affects only the drawable.
        viewSmile.setImageAlpha(0);
        ValueAnimator fadeAnim = ValueAnimator.ofInt(0, 255);
        fadeAnim.setStartDelay(1500);
        fadeAnim.setDuration(500);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                viewSmile.setImageAlpha(progress);
            }
        });
        fadeAnim.start();

        // TranslateAnimation takes deltas: X runs from the current translationX minus 200 dp to
        // the current translationX, and Y stays at translationY.
        float pos1 = viewSmile.getTranslationX()-(200f*density);
        float pos2 = viewSmile.getTranslationX();
        TranslateAnimation anim1 = new TranslateAnimation(pos1, pos2, viewSmile.getTranslationY(), viewSmile.getTranslationY());
        anim1.setStartOffset(1500);
        anim1.setDuration(500);
        // false lets each child keep its own default interpolator instead of sharing the set's.
        AnimationSet smileAnims = new AnimationSet(false);
        smileAnims.addAnimation(anim1);

        // X scales from 0.1 to 1 while Y stays at 1. No pivot is given, so the pivot is the view's
        // left edge and the smile stretches out to the right.
        ScaleAnimation anim2 = new ScaleAnimation(0.1f, 1f, 1f, 1f);
        anim2.setStartOffset(1500);
        anim2.setDuration(500);
        smileAnims.addAnimation(anim2);
        viewSmile.startAnimation(smileAnims);
    }

    /**
     * Pops the logo_lol_d image in at 1500 ms, with a scale bounce and a 1.2 s fade over the same
     * window.
     */
    private void step3RevealDisney() {
        View viewAnimate = viewDisney;
        long duration = 1200;
        long startDelay = 1500;

        //damped bounce of the logo scale
        float xStartScale = 1f;
        int numKeyFrames = 90;
        float xBounce = 1f;

        Keyframe[] keyframesX = new Keyframe[numKeyFrames];
        Keyframe[] keyframesY = new Keyframe[numKeyFrames];
        for (int j = 0; j < numKeyFrames; j++) {
            float fraction = (float) j / (float) numKeyFrames;

            double d2 = 2.0 * Math.PI;
            double period = 2;
            double damp = 6;
            // Cosine puts the first keyframe at its peak. scale = 1 + |4*cos(4πf)*e^(-6f)| is 5 at
            // f=0, 1 at f=0.125 and about 1 + 4*0.223 ≈ 1.89 at f=0.25. The absolute value keeps
            // every bounce at or above 1, so the image shrinks from 5x to its size and rebounds
            // outward only.
            float t2 = (float) (Math.cos(Math.pow(fraction, 1) * d2 * period) * Math.exp(-fraction * damp));
            float t = ((float)xBounce * t2);
            float x = xStartScale + Math.abs(4f*t);

            keyframesX[j] = Keyframe.ofFloat(fraction, x);
            keyframesY[j] = Keyframe.ofFloat(fraction, x);
        }

        //pvh for X/Y scale
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe("scaleX", keyframesX);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe("scaleY", keyframesY);

        ObjectAnimator viewAnimator = ObjectAnimator.ofPropertyValuesHolder(viewAnimate, pvhScaleX, pvhScaleY);
        viewAnimator.setDuration(duration);
        viewAnimator.setStartDelay(startDelay);
        viewAnimator.start();

        // Hidden at once, like the smile, so the image is not seen at normal size during the
        // delay.
        viewDisney.setImageAlpha(0);
        ValueAnimator fadeAnim = ValueAnimator.ofInt(0, 255);
        fadeAnim.setStartDelay(1500);
        fadeAnim.setDuration(1200);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                viewDisney.setImageAlpha(progress);
            }
        });
        fadeAnim.start();

    }

    /**
     * Stops the frame animations, releases their drawables and cancels the looping set before the
     * base class tears down the view. Each block is skipped when its field is null, for example
     * when layout never ran.
     */
    @Override
    public void onDestroyView() {
        Log.d("Disney", "SplashFragment onDestroyView");
        if (swipeAnimation != null) {
            swipeAnimation.stop();
            swipeAnimation = null;
            // Clears the image so the bound view no longer holds the stopped drawable.
            swipAnim.setImageDrawable(null);
        }
        if (swirlsAnimation != null) {
            swirlsAnimation.stop();
            swirlsAnimation = null;
            swirlsAnim.setImageDrawable(null);
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        super.onDestroyView();
    }

}
