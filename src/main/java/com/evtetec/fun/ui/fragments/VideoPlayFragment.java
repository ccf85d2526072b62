/*
 * Plays one video asset on a pager page, with an optional ad run before it, and keeps layout,
 * sound, captions and the surrounding chrome in step with orientation and swipe-up mode.
 * onViewCreated reads the arguments, creates the ad controller, prepares the player and sizes the
 * view. onPrepared then sets isPrepared and replays any play request that arrived earlier through
 * isAskedToPlay. play drives a small ad state (PREPARE, PLAYING, COMPLETED); when the ad ends,
 * transitionAdToVideo resets the shared view and prepares the content. One Handler queues progress
 * ticks, controller fade-out and the tap-to-watch popup, while isSoundOn holds the sound state
 * that toggleStreamMute applies to the player.
 */
package com.evtetec.fun.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.NetworkErrorFactory;
import com.evtetec.fun.network.models.LikeData;
import com.evtetec.fun.network.models.LikeVideoData;
import com.evtetec.fun.network.models.ObjectItem;
import com.evtetec.fun.network.models.VideoItem;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.activities.MainActivity;
import com.evtetec.fun.ui.wedgits.ExoVideoTextureView;
import com.evtetec.fun.ui.wedgits.SwitchWithStyle;
import com.evtetec.fun.ui.wedgits.doubleclick.VideoPlayer;
import com.evtetec.fun.ui.wedgits.doubleclick.VideoPlayerController;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoPlayFragment extends ContentFragment implements ExoVideoTextureView.Callback {

    private static final String TAG = VideoPlayFragment.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores adsState and setupDoubleClickAds reads it
     * back.
     */
    private static final String DOUBLE_CLICK_STATE = "double_click_state";

    /**
     * Ad states held in adsState: play moves PREPARE to PLAYING, and transitionAdToVideo sets
     * COMPLETED. PLAYING and COMPLETED have the same values, 1 and 2, as the handler codes
     * SHOW_PROGRESS and FADE_OUT, and they are also used as handler message codes.
     */
    private static final int PREPARE = 0;

    private static final int PLAYING = 1;

    private static final int COMPLETED = 2;

    /**
     * Argument keys read in onViewCreated; each one reads as false when absent.
     */
    public static final String EXTRA_PLAY_IMMEDIATELY = "EXTRA_PLAY_IMMEDIATELY";

    public static final String EXTRA_STAND_ALONE_AD = "EXTRA_STAND_ALONE_AD";

    public static final String EXTRA_PLAY_SWIPE_UP_AD = "EXTRA_PLAY_SWIPE_UP_AD";

    @BindView(R.id.background)
    View background;

    @BindView(R.id.frame)
    View frame;

    @BindView(R.id.video)
    ExoVideoTextureView videoView;

    @BindView(R.id.video_control_layout)
    LinearLayout videoControlLayout;

    @BindView(R.id.video_play_pause)
    ImageView videoPlayPause;

    @BindView(R.id.video_time)
    TextView videoTime;

    @BindView(R.id.video_progress)
    SeekBar videoProgress;

    @BindView(R.id.tap_to_watch)
    TextView tapToWatch;

    @BindView(R.id.tap_to_watch_layout)
    View tapToWatchLayout;

    @BindView(R.id.sound_anim)
    ImageView tapToWatchAnim;
    /**
     * Pulse started on the tap-to-watch layout, kept so that hideTapToWatch can cancel it.
     */
    private ObjectAnimator tapToWatchAnimator;

    /**
     * Milliseconds used by the widescreen scale animation and by the tap-for-sound fade, both as
     * its duration and as its start delay.
     */
    private static final long ANIMATION_DURATION = 500;

    private ObjectAnimator progressAnimator;

    /**
     * Set in onDestroyView and cleared in onViewCreated. Player and ad callbacks check it and do
     * nothing once the view is gone.
     */
    private boolean isDestroyed;

    @BindView(R.id.tap_for_sound_layout)
    View mTapForSoundLayout;

    @BindView(R.id.sound_icon)
    ImageView mSoundIcon;

    @BindView(R.id.tap_for_sound)
    TextView mTapForSound;

    private ObjectAnimator tapForSoundAnimator;

    AnimationDrawable soundWaveAnimation;

    @BindView(R.id.progress)
    View progress;

    @BindView(R.id.progress_text_view)
    TextView progressTextView;

    @BindView(R.id.fragment)
    ViewGroup videoLayout;

    @BindView(R.id.ads_label)
    ImageView adsLabel;

    @BindView(R.id.subtitles_layout)
    SubtitleLayout subtitleLayout;

    @BindView(R.id.cc_icon)
    ImageView closedCaption;
    
    @BindView(R.id.cc_setting)
    View closedCaptionSetting;

    @BindView(R.id.cc_setting_panel)
    View closedCaptionSettingPanel;

    @BindView(R.id.closed_caption_switch)
    SwitchWithStyle closedCaptionSwitch;

    @BindView(R.id.cc_done)
    View closedCaptionDone;

    @BindView(R.id.bottom_gradient)
    View bottomGradient;

    /**
     * Position in ms that play seeks to before starting content. pause and scrubbing set it, and
     * it goes back to 0 when the ad ends.
     */
    private int pausePosition;

    /**
     * fullWidth and fullHeight are the portrait fill size computed by sizeVideo, and
     * initScaleAnimation waits until both are above zero. videoWidth and videoHeight come from
     * onVideoSizeChanged.
     */
    private int fullHeight;
    private int fullWidth;
    private int videoHeight;
    private int videoWidth;

    //Duration of tap to watch popup
    private static final int TAP_T0_WATCH_DURATION = 3 * 1000;

    /**
     * Handler message codes. SHOW_PROGRESS reposts itself every second while videoView is bound.
     */
    private static final int SHOW_PROGRESS = 1;

    private static final int FADE_OUT = 2;
    private static final int SHOW_TAP_TO_WATCH = 3;
    private static final int HIDE_TAP_TO_WATCH = 4;

    /**
     * isPrepared is set by onPrepared and cleared when the ad hands over to content. isAskedToPlay
     * records a play request made before preparation, so that onPrepared can replay it.
     */
    private boolean isPrepared;
    private boolean isAskedToPlay;
    /**
     * The sound state as this fragment tracks it. toggleStreamMute applies a mute or unmute to the
     * player without changing this flag, so the view can be silenced temporarily and restored from
     * it.
     */
    private boolean isSoundOn;

    /**
     * isFullScreen is true while the portrait video uses the cropped fill size and false after the
     * widescreen scale-down. isZoomedOutByLandscape records a return to fill that happened while
     * not in portrait, so that handleOrientation can restore widescreen on the way back.
     */
    private boolean isFullScreen;
    private boolean isZoomedOutByLandscape;

    /**
     * formatBuilder backs formatter. stringForTime empties it before each format so results do not
     * accumulate.
     */
    private StringBuilder formatBuilder;

    private Formatter formatter;

    private boolean playImmediately;
    private boolean playSwipeUpAd;
    private boolean standAloneAd;

    private ObjectAnimator scaleAnimation;
    private ObjectAnimator scaleAdsAnimation;

    private boolean showing;
    private boolean suppressHiding; // keeps the progress view visible while an ad placeholder is loading

    /**
     * True when the prepared player reports more than one track group; canPlayAudio depends on it.
     */
    private boolean mHasAudioTrack;

    /**
     * One of PREPARE, PLAYING or COMPLETED. It survives recreation through the saved-state bundle.
     */
    private int adsState;

    /**
     * Implemented by a host activity that wants to hear about ad completion and fun-icon
     * visibility; onAttach picks it up.
     */
    public interface FragmentCallback {
        void adsCompeleted();
        void setFunIconVisibility(boolean show);
    }

    /**
     * Set when the configuration turns landscape. The next portrait pass of handleOrientation in
     * swipe-up schedules fixSwipeupVideoSize and clears it.
     */
    private boolean videoRequiresLandscapeAdjustment;

    /**
     * No-op implementation used whenever no host callback is attached, so calls on callback need
     * no null check.
     */
    private final FragmentCallback dummyCallback = new FragmentCallback() {
        public void adsCompeleted() {}
        public void setFunIconVisibility(boolean show) {}
    };

    private FragmentCallback callback = dummyCallback;

    /**
     * True while the ad sequence owns the player. play sets it from its argument, and
     * transitionAdToVideo clears it.
     */
    private boolean playAds;

    private boolean isClosedCaptionVisible;

    /**
     * Last delta passed to pageSelected. onAdsCompleted slides the ad out to the left when it is
     * positive, to the right when it is negative, and not at all when it is zero.
     */
    private int pagePositionDelta;

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * the fragment. handleMessage returns true for every code, including unknown ones.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    // Any message with code 1 lands here, including the PLAYING message that play
                    // sends, so play also starts this once-a-second refresh.
                    setProgress();
                    if (videoView != null) {
                        handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                    }
                    break;
                case FADE_OUT:
                    hideVideoController();
                    break;
                case SHOW_TAP_TO_WATCH:
                    showTapToWatch();
                    break;
                case HIDE_TAP_TO_WATCH:
                    hideTapToWatch();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The instance can outlive an earlier view, so the per-view flags are reset on each new
        // view.
        isDestroyed = false;
        isFullScreen = true;
        // showAllControls starts true, matching the chrome shown when the page first appears.
        showAllControls = true;

        formatBuilder = new StringBuilder();

        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Keeps the screen awake while this view is attached, and starts with FIT_CENTER before
        // sizeVideo sets explicit sizes.
        videoView.setKeepScreenOn(true);
        videoView.setScaleType(ScaleType.FIT_CENTER);
        tapToWatchShownForThisVideo = false;
        shareMenuIsOpen = false;

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        playSwipeUpAd = getArguments().getBoolean(EXTRA_PLAY_SWIPE_UP_AD, false);
        standAloneAd = getArguments().getBoolean(EXTRA_STAND_ALONE_AD, false);
        playImmediately = getArguments().getBoolean(EXTRA_PLAY_IMMEDIATELY, false);

        soundWaveAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.sound_wave_anim);

        Log.d(TAG, "onViewCreated " + asset.getId() + " , is memevid " + isMemevid());

        // setupDoubleClickAds creates mVideoPlayerController, which play and onDestroyView use, so
        // it runs before prepareVideo can lead to play. handleOrientation then sizes the view and
        // sets the chrome, and setupScrubber wires the seek bar.
        setupDoubleClickAds(savedInstanceState);
        prepareVideo();
        handleOrientation();
        setupScrubber();

        // start the ad sequence right away when requested
        if (playImmediately) {
            initAds();
        }

        // Outside swipe-up this fragment's own caption views get listeners. In swipe-up the icon
        // is hidden, and overrideCloseCaptionControls can supply replacement views.
        if (!withinSwipeUp) {
            setupClosedCaptionListeners();
        } else {
            hideAllClosedCaptionControls();
        }
    }

    @Override
    protected void setupFrameLayout() {
        // Shortform or micro videos in portrait swipe-up past position 0 get equal top and bottom
        // margins scaled by the screen ratio. For example, 1080x1920 gives 0.5625, so a default
        // margin of 32 px becomes 18 px. Landscape gets no margins, and the remaining portrait
        // cases use the parent layout.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        float defaultMargin = getResources().getDimension(R.dimen.default_margin_double);
        float scale = (float) screenWidth / (float) screenHeight;
        float topMargin = scale * defaultMargin;

        if ((isVideo() || isVine()) && withinPortraitSwipeup() && swipeUpPosition != 0) {
            layout.setMargins(0, (int) topMargin, 0, (int) topMargin);
            frame.setLayoutParams(layout);
        } else {
            if (!Util.isPortrait(screenWidth, screenHeight)) {
                layout.setMargins(0, 0, 0, 0);
                frame.setLayoutParams(layout);
            } else {
                super.setupFrameLayout();
            }
        }
    }

    /**
     * True for shortform or micro videos in swipe-up past position 0. These are sized to the frame
     * width instead of being filled, in either orientation.
     */
    private boolean shouldSizeSwipeupVideoForWidth() {
        return (isVideo() || isVine()) && withinSwipeUp && swipeUpPosition != 0;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // The flag is set first so player callbacks that arrive during teardown do nothing. The ad
        // controller's queued messages are dropped before the parent tears the view down.
        isDestroyed = true;
        mVideoPlayerController.removeMessages();
        super.onDestroyView();
    }

    private void setupScrubber() {
        if (videoView != null) {
            // Keeps the progress and thumb drawables, then maps the bar's 0 to 100 range onto the
            // clip duration.
            videoProgressDrawble = (LayerDrawable)videoProgress.getProgressDrawable();
            videoProgressThumbDrawable = videoProgress.getThumb();
            videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // For example, progress 40 on a 120000 ms clip gives pausePosition 48000,
                    // which play later seeks to. The handler's setProgress also fires this
                    // callback, so pausePosition follows playback as well as the user's drags.
                    pausePosition = videoView.getDuration() * progress / 100;
                    videoTime.setText(stringForTime(pausePosition));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Shows the current time as the drag begins; onProgressChanged then updates it
                    // as the thumb moves.
                    videoTime.setText(stringForTime(videoView.getCurrentPosition()));
                    videoTime.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    DMOTracker.INSTANCE.assetEvent("video_scrub", asset);
                    videoTime.setVisibility(View.GONE);
                    // Dropping the thumb logs a scrub and resumes as content, seeking to the
                    // pausePosition set during the drag.
                    play(false);
                }
            });

            if(videoProgress !=null) {
                Decorator.selectedTheme.applyTo(videoProgress.getThumb());
            }
        }
    }

    /**
     * Drives ad playback on the shared video view. It is created in setupDoubleClickAds and
     * flushed in onDestroyView and transitionAdToVideo.
     */
    private VideoPlayerController mVideoPlayerController;

    private void setupDoubleClickAds(Bundle savedInstanceState) {
        if (videoView != null) {
            videoView.setCallback(this);
            // The controller shares videoView and videoLayout with content playback and receives
            // the content URL; playSwipeUpAd is passed through unchanged.
            mVideoPlayerController = new VideoPlayerController(getActivity(), videoView, videoLayout, categoryKeyName,
                    playSwipeUpAd);
            mVideoPlayerController.setContentVideo(asset.getUrl());

            // A restored adsState lets a recreated fragment continue from the same ad step; fresh
            // starts begin at PREPARE.
            if (savedInstanceState != null) {
                adsState = savedInstanceState.getInt(DOUBLE_CLICK_STATE, PREPARE);
            } else {
                adsState = PREPARE;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forced to false so the toggle below flips it to true. After each rotation the controls
        // are therefore shown, without bouncing the fun icon.
        showAllControls = false;
        toggleControlVisibility(false);

        // swipe-up video needs its size fixed once it is back in portrait
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoRequiresLandscapeAdjustment = true;
        }

        // Recomputes dimensions, margins, video size and chrome for the new orientation.
        handleOrientation();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (!(playAds && adsState == PLAYING)) {
            if (isClosedCaptionVisible) {
                onCloseCaptionSettingDone();
            } else {
                handled = super.onBackPressed();
            }
        }
        return handled;
    }

    private boolean shareMenuIsOpen;

    private boolean tapToWatchShownForThisVideo;
    
    @OnTouch(R.id.video)
    boolean onVideoClick(View v, MotionEvent ev) {

        if (!playAds) {
            // In swipe-up, a tap toggles sound and updates the tap-for-sound label, as long as the
            // asset has an audio track and is not a gif or memevid.
            if (withinSwipeUp) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (canPlayAudio()) {
                        toggleSoundTap();
                    }
                    return true;
                } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
            } else if (!Util.isPortrait(screenWidth, screenHeight)) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (isSoundOnInSetting()) {
                            toggleMuteVideo();
                        }

                        return true;

                    default:
                        return true;
                }
            } else {
                // In portrait, the first qualifying ACTION_UP leaves the fill view for widescreen
                // and may unmute. Later taps only toggle mute. ACTION_UP returns false in this
                // branch.
                if (ev.getAction() == MotionEvent.ACTION_UP) {

                    if (canPlayAudio()) {
                        if (isFullScreen) {
                            hideTapToWatch();

                            if (isSoundOnInSetting()) {
                                toggleMuteVideo();
                            }

                            showVideoWidescreenPortrait();

                        } else {

                            if (isSoundOnInSetting()) {
                                toggleMuteVideo();
                            }
                        }
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                    return true;
                }
            }
        }

        return false;
    }

    public void muteVideo() {
        // Acts only when sound is on, so repeated calls change nothing.
        if (isSoundOn) {
            toggleStreamMute(true);
            isSoundOn = false;
        }
    }

    public void toggleMuteVideo() {
        // The argument is the old state. When sound is on, toggleStreamMute(true) mutes, then the
        // flag flips and the matching event is logged.
        toggleStreamMute(isSoundOn);

        isSoundOn = !isSoundOn;
        if (isSoundOn) {
            DMOTracker.INSTANCE.assetEvent("video_sound_on", asset);
        } else {
            DMOTracker.INSTANCE.assetEvent("video_sound_off", asset);
        }
    }

    public void unmuteVideo() {
        if (!isSoundOn) {
            toggleStreamMute(false);
            isSoundOn = true;
        }

        // Besides turning sound on, a portrait content video in the fill view that is neither a
        // gif nor a memevid drops to the widescreen view, as a first tap does.
        if (!playAds && Util.isPortrait(screenWidth, screenHeight) && !isGif()
                && !isMemevid() && isFullScreen) {
            showVideoWidescreenPortrait();
        }
    }

    @OnClick(R.id.video_play_pause)
    void onPlayPause() {
        // Resuming passes the current playAds, so a paused ad resumes as an ad.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                pause();
            } else {
                play(playAds);
            }
        }
    }

    /**
     * Each time the panel opens, the switch is set from the saved closed_caption preference and
     * its listener is attached again. Flipping it writes the preference and shows or hides
     * subtitles at once.
     */
    void onCloseCaption() {
        closedCaptionSwitch.setChecked(preferences.getBoolean("closed_caption", false));
        closedCaptionSwitch.setOnCheckedChangeListener(new SwitchWithStyle.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchWithStyle button, boolean isChecked) {
                // apply writes asynchronously; the in-memory preference changes at once, so later
                // reads in this fragment already see it.
                preferences.edit().putBoolean("closed_caption", isChecked).apply();

                if (isChecked) {
                    subtitleLayout.setVisibility(View.VISIBLE);
                } else {
                    subtitleLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        Decorator.selectedTheme.applyTo(closedCaptionSwitch);

        closedCaptionSetting.setVisibility(View.VISIBLE);
        isClosedCaptionVisible = true;
    }

    /**
     * Clears the flag that onBackPressed checks, so the next back press goes to the parent.
     */
    void onCloseCaptionSettingDone() {
        isClosedCaptionVisible = false;
        closedCaptionSetting.setVisibility(View.GONE);
    }

    private boolean showAllControls;

    /**
     * Flips showAllControls and pushes it to the share and best-of controls, and in portrait to
     * the host's fun icon, which bounces only when shown and asked to. The heart changes only in
     * portrait while the share menu is closed. The player bar and caption icon are hidden for
     * every type but shown only for assets that are not gifs or memevids.
     */
    private void toggleControlVisibility(boolean bounceFunIcon) {

        showAllControls = !showAllControls;

        if (!shareMenuIsOpen && Util.isPortrait(screenWidth, screenHeight)) {
            setHeartVisibility(showAllControls);
        }

        setShareMenuVisibility(showAllControls);
        setBestOfVisibility(showAllControls);

        if (Util.isPortrait(screenWidth, screenHeight)) {
            if (getContentActivity() != null) {
                getContentActivity().setFunIconVisibility(showAllControls);
                if (showAllControls && bounceFunIcon) {
                    getContentActivity().bounceFunIcon();
                }
            }
        }

        if (showAllControls) {
            if (!isGif() && !isMemevid()) {
                videoControlLayout.setVisibility(View.VISIBLE);
                closedCaption.setVisibility(View.VISIBLE);
            }
        } else {
            videoControlLayout.setVisibility(View.GONE);
            closedCaption.setVisibility(View.GONE);
        }
    }

    private boolean shouldShowVideoControls() {
        // the video controls are always hidden
        return false;
    }

    private boolean withinPortraitSwipeup() {
        return withinSwipeUp && Util.isPortrait(screenWidth, screenHeight);
    }

    /**
     * Locks the activity to portrait only when the current dimensions are portrait; in landscape
     * it leaves orientation alone.
     */
    private void setFixedPortrait() {
        if (Util.isPortrait(screenWidth, screenHeight)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Acts only when the system auto-rotate setting reads 1, with 0 used when the setting is
     * absent. Gifs, memevids and the first swipe-up item stay locked to portrait; everything else
     * follows the sensor.
     */
    private void setRotatable() {
        if (getActivity() != null) {
            if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                if (isGif() || isMemevid() || (withinSwipeUp && swipeUpPosition == 0)) {
                    setFixedPortrait();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }

        }
    }

    /**
     * Outside swipe-up, scales the filled portrait video down so its width fits, then applies the
     * sound and caption state. isFullScreen is cleared even when the animation could not be built
     * because sizes were not known yet; in that case rotation also stays locked.
     */
    private void showVideoWidescreenPortrait () {
        if (!withinSwipeUp) {
            initScaleAnimation();

            isFullScreen = false;
            if (scaleAnimation != null) {
                scaleAnimation.start();

                if (shouldShowVideoControls()) {
                    videoControlLayout.setVisibility(View.VISIBLE);
                    closedCaption.setVisibility(View.VISIBLE);
                }

                setRotatable();
            }

            // Sound follows isSoundOn here, while the fill view keeps audio muted without changing
            // the flag.
            if (isSoundOn) {
                toggleStreamMute(false);
            } else {
                toggleStreamMute(true);
            }

            // Subtitles are only turned on here. Turning them off is left to revertToFullScreen
            // and onResume.
            boolean ccSet = preferences.getBoolean("closed_caption", false);
            if (ccSet) {
                subtitleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Outside swipe-up, reverses the widescreen scale to return to the fill view and hides the
     * caption icon and player bar. If sound was on it is muted while isSoundOn stays true, so
     * widescreen can restore it. When not in portrait, it records isZoomedOutByLandscape instead
     * of locking orientation.
     */
    private void showVideoFullscreenPortrait() {
        if (!withinSwipeUp) {
            if (closedCaption != null) {
                closedCaption.setVisibility(View.GONE);
            }

            if (Util.isPortrait(screenWidth, screenHeight)) {
                setFixedPortrait();
            } else {
                isZoomedOutByLandscape = true;
            }

            // isFullScreen becomes true only when an animation exists to reverse; otherwise the
            // view never left the fill size.
            if (scaleAnimation != null) {
                scaleAnimation.reverse();

                isFullScreen = true;
                videoControlLayout.setVisibility(View.GONE);
            }

            if (isSoundOn) {
                toggleStreamMute(true);
            }
        }
    }

    private void fixSwipeupVideoSize() {
        // Fits the video to the frame's width at its own aspect ratio. For example, a 1280x720
        // video in a 1080 px frame has ratio 1.78, which gives a height of 607.
        if (shouldSizeSwipeupVideoForWidth() && videoWidth != 0 && videoHeight != 0) {
            float scale = (float) videoWidth / (float) videoHeight;
            int newHeight = (int) ((float) frame.getWidth() / scale);
            changeVideoViewLayout(frame.getWidth(), newHeight);
        }
    }

    /**
     * The animation is built once and reused: start shrinks to widescreen and reverse restores the
     * fill. For example, a 1080x1920 container, a 640x360 video and a fill size of 3413x1920 give
     * a height ratio of 5.33, which is at least the width ratio of 1.69, so the scale is
     * 1080/3413, about 0.32, and the width fits. Nothing is built until sizeVideo has set the fill
     * size, or when the video already covers the container in both dimensions.
     */
    private void initScaleAnimation() {
        if (videoView != null) {
            int containerWidth = withinPortraitSwipeup() ? frame.getWidth() : screenWidth;
            int containerHeight = withinPortraitSwipeup() ? frame.getHeight() : screenHeight;

            if (scaleAnimation == null && fullHeight > 0 && fullWidth > 0) {
                if (videoHeight < containerHeight || videoWidth < containerWidth) {
                    float scaleRatioHeight = (float)containerHeight / (float)videoHeight;
                    float scaleRatioWidth = (float)containerWidth / (float)videoWidth;
                    float scale;

                    if (scaleRatioHeight >= scaleRatioWidth) {
                        scale = (float)containerWidth / (float)fullWidth;
                    } else {
                        scale = (float)containerHeight / (float)fullHeight;
                    }

                    PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat(View.SCALE_X, scale);
                    PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat(View.SCALE_Y, scale);

                    scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(videoView, pvhx, pvhy);
                    scaleAnimation.setDuration(ANIMATION_DURATION);
                }
            }
        }
    }

    /**
     * In portrait, except for width-sized swipe-up, it computes the size that fills the container
     * by the larger ratio and crops the other axis. For example, 640x360 in 1080x1920 gives ratios
     * of 5.33 and 1.69, so the size is 3413x1920. In other cases, except when init is true, it
     * returns to fill state and makes the view exactly the container size. Nothing happens until
     * the video size is known.
     */
    private void sizeVideo(boolean init) {
        if (videoHeight != 0 && videoWidth != 0 && videoView != null) {
            // if we're in swipeup view, the widescreen border is gone
            int containerWidth = withinPortraitSwipeup() ? frame.getWidth() : screenWidth;
            int containerHeight = withinPortraitSwipeup() ? frame.getHeight() : screenHeight;

            // Only a video smaller than the container in at least one dimension is resized; a
            // video at least as large in both dimensions keeps its current params.
            if (Util.isPortrait(screenWidth, screenHeight) && !shouldSizeSwipeupVideoForWidth()) {
                if (videoHeight < containerHeight || videoWidth < containerWidth) {
                    float scaleRatioHeight = (float) containerHeight / (float) videoHeight;
                    float scaleRatioWidth = (float) containerWidth / (float) videoWidth;

                    if (scaleRatioHeight > scaleRatioWidth) {
                        fullHeight = containerHeight;
                        fullWidth = (int) ((float) videoWidth * scaleRatioHeight);
                    } else {
                        fullWidth = containerWidth;
                        fullHeight = (int) ((float) videoHeight * scaleRatioWidth);
                    }

                    changeVideoViewLayout(fullWidth, fullHeight);
                }
            } else {
                // onVideoSizeChanged passes true, so the non-portrait resize runs only from
                // handleOrientation.
                if (!init) {
                    if (!isFullScreen) {
                        showVideoFullscreenPortrait();
                    }

                    changeVideoViewLayout(containerWidth, containerHeight);
                }
            }
        }
    }

    private void setAdsFullScreen() {
        if (videoView != null) {
            // Ads ignore the computed fill size and match the parent. MATCH_PARENT is the same
            // value in every LayoutParams class, so the RelativeLayout constant works, but the
            // cast needs the view's parent to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

            videoView.setLayoutParams(layoutParams);
            videoView.forceLayout();

            // After stretching, the ad shrinks to 95% so the themed background shows around it as
            // a border.
            scaleAdsForBorder();
        }
    }

    private void scaleAdsForBorder() {
        if (videoView != null) {
            PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat(View.SCALE_X, .95f);
            PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat(View.SCALE_Y, .95f);

            // Kept in a field so transitionAdToVideo can reverse the shrink.
            scaleAdsAnimation = ObjectAnimator.ofPropertyValuesHolder(videoView, pvhx, pvhy);
            scaleAdsAnimation.setDuration(100);
            scaleAdsAnimation.start();

            // Portrait swipe-up keeps its transparent look, so the layout is not themed there.
            if (!withinPortraitSwipeup()) {
                Decorator.selectedTheme.applyBackgroundImageTo(videoLayout);
            }
        }
    }

    /**
     * Starts the ad run. It marks playAds, shows the loader, resets adsState to PREPARE so that
     * play starts the controller instead of resuming it, returns to the fill view, stretches for
     * ads and plays. If the player is not prepared yet, play only records the request.
     */
    public void initAds() {
        playAds = true;

        showProgress();

        DMOTracker.INSTANCE.page("ad_view");

        adsState = PREPARE;
        if (!isFullScreen) {
            showVideoFullscreenPortrait();
            Log.d(TAG, "showVideoFullscreenPortrait from initAds");
        }

        setAdsFullScreen();

        play(true);
    }

    @Override
    public void onAdsStarted() {
        // Ignored once the view is destroyed. Otherwise the loader shown by initAds is hidden and
        // the ad label appears as ad playback begins.
        if (!isDestroyed) {
            // keep the plain background within portrait swipe-up
            if (background != null && !withinPortraitSwipeup()) {
                Decorator.selectedTheme.applyBackgroundImageTo(background);
            }
            hideProgress();
            adsLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the shared view from ad to content. It notifies the host, drops controller
     * messages, undoes the 95% shrink, resets the player and clears the ad state. Unless the ad
     * stands alone, prepareVideo loads the content, and isAskedToPlay makes onPrepared start it.
     * The completion event is logged even if the views were already gone and the cleanup was
     * skipped.
     */
    private void transitionAdToVideo() {

        if (background != null) {
            background.setBackgroundResource(R.drawable.background_plain);
        }
        
        if (callback != null) {
            callback.adsCompeleted();
        }

        if (videoLayout != null && videoView != null && adsLabel != null) {
            mVideoPlayerController.removeMessages();
            videoLayout.setBackgroundResource(R.color.bgVideo);

            if (scaleAdsAnimation != null) {
                scaleAdsAnimation.reverse();
            }

            // Reset before prepareVideo so the ad stream is released before the content path is
            // set.
            videoView.reset();

            // clean up ADs
            adsState = COMPLETED;
            playAds = false;
            // isPrepared must be false so that play waits for the new onPrepared, and
            // pausePosition 0 starts the content from the beginning.
            isPrepared = false;
            pausePosition = 0;

            if (!standAloneAd) {
                prepareVideo();

                isAskedToPlay = true;
                // Restores the share, heart, best-of and fun-icon chrome that toggleAdsView hid
                // for the ad.
                toggleAdsView(false);
            }

            if (adsLabel != null) {
                adsLabel.setVisibility(View.GONE);
            }
        }
        DMOTracker.INSTANCE.delayedNav("ad_complete", "ad_view");
    }

    @Override
    public void onAdsCompleted() {
        Log.d(TAG, "onAdsCompleted");
        if (!isDestroyed) {
            // With a nonzero page delta and an ad that does not stand alone, the video slides out
            // first and the transition runs when the slide ends. Otherwise the transition runs at
            // once.
            if (!standAloneAd && pagePositionDelta != 0) {
                Animation slideAnimation;

                if (pagePositionDelta > 0) {
                    slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_on_left);
                } else {
                    slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_on_right);
                }

                slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        transitionAdToVideo();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                videoView.startAnimation(slideAnimation);
            } else {
                transitionAdToVideo();
            }
        }
    }

    @Override
    public void onVideoComplete() {
        if (!isDestroyed) {
            if (videoProgress != null) {
                videoProgress.setProgress(0);
            }

            if (!playAds) {
                if (isVine()) {
                    DMOTracker.INSTANCE.gameEventWithMessage("loop_complete", DMOTracker.EventTracking.generateAssetContext("video_micro", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                    DMOTracker.INSTANCE.gameEventWithMessage("loop_start", DMOTracker.EventTracking.generateAssetContext("video_micro", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                } else if (isVideo()) {
                    DMOTracker.INSTANCE.gameEventWithMessage("video_complete", DMOTracker.EventTracking.generateAssetContext("video_shortform", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                    DMOTracker.INSTANCE.gameEventWithMessage("video_start", DMOTracker.EventTracking.generateAssetContext("video_shortform", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                } else if (isGif()) {
                    DMOTracker.INSTANCE.gameEventWithMessage("gif_complete", DMOTracker.EventTracking.generateAssetContext("video_gif", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                    DMOTracker.INSTANCE.gameEventWithMessage("gif_start", DMOTracker.EventTracking.generateAssetContext("video_gif", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                } else if (isMemevid()) {
                    DMOTracker.INSTANCE.gameEventWithMessage("memevid_complete", DMOTracker.EventTracking.generateAssetContext("video_memevid", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                    DMOTracker.INSTANCE.gameEventWithMessage("memevid_start", DMOTracker.EventTracking.generateAssetContext("video_memevid", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (videoView != null && !isDestroyed) {
            videoHeight = height;
            videoWidth = width;

            if (Util.isPortrait(screenWidth, screenHeight)) {
                if (playAds && isSoundOnInSetting()) {
                    videoView.unmute();
                }

                sizeVideo(true);
            }

            configureSubtitleView();
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues after destruction, or with no subtitle view, are dropped.
        if (!isDestroyed && subtitleLayout != null) {
            subtitleLayout.setCues(cues);
        }
    }

    private void configureSubtitleView() {
        // fontScale is fixed at 1, so captions are drawn at a fraction of 0.0533 of the subtitle
        // view's height.
        CaptionStyleCompat style;
        float fontScale = 1;

        style = new CaptionStyleCompat(Color.WHITE, 0x7F000000, 0x00000000, 0, Color.WHITE, null);

        if (subtitleLayout != null) {
            subtitleLayout.setStyle(style);
            subtitleLayout.setFractionalTextSize(0.0533f * fontScale);
        }
    }

    private void changeVideoViewLayout(int width, int height) {
        // Sets an explicit pixel size. The cast needs the view's parent to be a FrameLayout, and
        // setLayoutParams requests the new layout pass.
        if (videoView != null) {
            Log.d("squash", "fix position of video to " + width + " " + height);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;

            videoView.setLayoutParams(layoutParams);
            videoView.forceLayout();
        }
    }

    private void handleOrientation() {
        // Refreshes the screen dimensions first; every later branch reads them. Portrait swipe-up
        // then drops the plain background and the bottom gradient, and other modes restore both.
        setWidthAndHeight();

        if (withinPortraitSwipeup()) {
            background.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            videoView.setBackground(true);
            bottomGradient.setVisibility(View.GONE);
        } else {
            background.setBackground(getResources().getDrawable(R.drawable.background_plain));
            videoView.setBackground(true);
            bottomGradient.setVisibility(View.VISIBLE);
        }

        // swipeup specific portrait dimensions
        if (withinSwipeUp) {
            setupFrameLayout();
        }

        // false lets the non-portrait branch resize to the container, unlike the call from
        // onVideoSizeChanged.
        sizeVideo(false);
        setHeartVisibility(Util.isPortrait(screenWidth, screenHeight));

        if (shouldSizeSwipeupVideoForWidth()) {
            // Width-sized swipe-up videos push the swipe badge down by a fixed top margin, keeping
            // its other margins.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) swipeBadge.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, (int) getResources().getDimension(R.dimen.swipe_up_widescreen_badge_margin), layoutParams.rightMargin, layoutParams.bottomMargin);
            swipeBadge.setLayoutParams(layoutParams);
        }

        if (shareMenu != null) {
            shareMenu.setIsLandscape(!Util.isPortrait(screenWidth, screenHeight));
        }

        if (withinSwipeUp && !isGif() && !isMemevid()) {
            closedCaption.setVisibility(View.VISIBLE);

            if (Util.isPortrait(screenWidth, screenHeight)) {
                // In portrait swipe-up, the bar stays hidden for shortform and micro videos and
                // for the first item, and is shown for other types.
                if (((isVideo() || isVine()) || swipeUpPosition == 0)) {
                    videoControlLayout.setVisibility(View.GONE);
                } else {
                    videoControlLayout.setVisibility(View.VISIBLE);
                }

                if (videoRequiresLandscapeAdjustment) {
                    // Delayed 250 ms so the frame has its portrait size before fixSwipeupVideoSize
                    // reads its width. A null getView() means the view was destroyed in the
                    // meantime.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                Log.d("squash", "fix swipe up size");
                                fixSwipeupVideoSize();
                            }
                        }
                    }, 250);

                    videoRequiresLandscapeAdjustment = false;
                }
            } else {
                videoControlLayout.setVisibility(View.GONE);
            }
        } else {
            // Portrait fill view outside swipe-up. After a landscape zoom-out it goes back to
            // widescreen and closes the share menu; otherwise it hides the bar and keeps audio
            // muted.
            if (Util.isPortrait(screenWidth, screenHeight) && isFullScreen) {
                if (isZoomedOutByLandscape) {
                    showVideoWidescreenPortrait();

                    if (shareMenuIsOpen) {
                        if (shareMenu != null) {
                            shareMenu.close(true);
                        }
                    }
                } else {
                    videoControlLayout.setVisibility(View.GONE);
                    // mutes the audio only, doesn't change the UI
                    toggleStreamMute(true);
                }
            } else {
                // Otherwise, portrait widescreen restarts the progress loop. Non-portrait shows
                // the bar for types other than gif or memevid, and both close the share menu and
                // reapply sound.
                if (Util.isPortrait(screenWidth, screenHeight)) {
                    handler.sendEmptyMessage(SHOW_PROGRESS);
                } else if (!isGif() && !isMemevid()) {
                    videoControlLayout.setVisibility(View.VISIBLE);

                    if (withinPortraitSwipeup()) {
                        closedCaption.setVisibility(View.VISIBLE);
                    }
                }

                if (shareMenuIsOpen) {
                    if (shareMenu != null) {
                        shareMenu.close(true);
                    }
                }

                if (isSoundOn) {
                    toggleStreamMute(false);
                }
            }
        }
    }

    @Override
    public void unmute() {
        unmuteVideo();
    }

    @Override
    public void mute() {
        muteVideo();
    }

    private void pause() {
        // Records the position so the next play resumes there and switches the icon to play.
        // Removing PLAYING also stops the SHOW_PROGRESS loop because the two codes are equal. The
        // ad controller is paused only in the middle of an ad.
        DMOTracker.INSTANCE.assetEvent("video_pause", asset);

        if (videoView != null) {
            pausePosition = videoView.getCurrentPosition();
            videoView.pauseVideo();
            videoPlayPause.setImageResource(R.drawable.ic_play);
        }

        handler.removeMessages(PLAYING);

        if (playAds && adsState == PLAYING) {
            mVideoPlayerController.pause();
        }
    }

    @Override
    public void leavingFragment() {
        pause();
        muteVideo();
        revertToFullScreen();
        setFixedPortrait();
    }

    @Override
    public void showingFragment(boolean playAds) {
        play(playAds);

        if (withinPortraitSwipeup()) {
            setupTapForSound();
            setRotatable();
        }
    }

    @Override
    public void overrideCloseCaptionControls(ImageView newClosedCaption, View newClosedCaptionSetting, View newClosedCaptionSettingPanel,
                                             SwitchWithStyle newClosedCaptionSwitch, View newClosedCaptionDone) {

        if (closedCaption != null) {
            closedCaption.setOnClickListener(null);
        }

        if (closedCaptionSetting != null) {
            closedCaptionSetting.setOnClickListener(null);
        }

        if (closedCaptionSettingPanel != null) {
            closedCaptionSettingPanel.setOnClickListener(null);
        }

        if (closedCaptionSwitch != null) {
            closedCaptionSwitch.setOnClickListener(null);
        }

        if (closedCaptionDone != null) {
            closedCaptionDone.setOnClickListener(null);
        }

        hideAllClosedCaptionControls();

        closedCaption = newClosedCaption;
        closedCaptionSetting = newClosedCaptionSetting;
        closedCaptionSettingPanel = newClosedCaptionSettingPanel;
        closedCaptionSwitch = newClosedCaptionSwitch;
        closedCaptionDone = newClosedCaptionDone;

        setupClosedCaptionListeners();

        if (!isGif() && !isMemevid()) {
            closedCaption.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only the caption icon; the settings panel keeps its current visibility.
     */
    private void hideAllClosedCaptionControls() {
        if (closedCaption != null) {
            closedCaption.setVisibility(View.GONE);
        }
    }

    /**
     * Only the icon and the done button get listeners here; the switch is wired each time the
     * panel opens in onCloseCaption.
     */
    private void setupClosedCaptionListeners() {
        closedCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseCaption();
            }
        });

        closedCaptionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseCaptionSettingDone();
            }
        });
    }

    /**
     * While an unfinished ad plays, it hides the fun icon, heart, best-of, share menu, caption
     * icon and tap-for-sound label. Otherwise it restores the share menu except in portrait
     * swipe-up, the fun icon unless the share menu is open, the heart in portrait only, and
     * best-of.
     */
    private void toggleAdsView(boolean playAds) {
        if (playAds && adsState != COMPLETED) {
            callback.setFunIconVisibility(false);
            setHeartVisibility(false);
            setBestOfVisibility(false);

            if (shareMenu != null) {
                shareMenu.setVisibility(View.GONE);
            }

            if (closedCaption != null) {
                closedCaption.setVisibility(View.GONE);
            }

            if (mTapForSoundLayout != null) {
                mTapForSoundLayout.setVisibility(View.GONE);
            }

        } else {

            if (shareMenu != null) {
                if (!withinPortraitSwipeup()) {
                    shareMenu.setVisibility(View.VISIBLE);
                }
            }

            if (!shareMenuIsOpen) {
                callback.setFunIconVisibility(true);
            }

            if (Util.isPortrait(screenWidth, screenHeight)) {
                setHeartVisibility(true);
            }

            setBestOfVisibility(true);
        }
    }

    /**
     * Records playAds and updates the chrome first. If the player is not prepared, it only sets
     * isAskedToPlay so onPrepared calls back in. With ads, PREPARE starts the controller and
     * PLAYING resumes it. Otherwise content resumes from pausePosition, a start event is logged and
     * tap-to-watch is queued 500 ms later outside swipe-up.
     */
    public void play(boolean playAds) {

        this.playAds = playAds;
        Log.d(TAG, "play " + playAds);
        // The chrome changes before the prepared check, so it updates even when playback is only
        // deferred.
        toggleAdsView(playAds);

        if (isPrepared) {
            // A finished ad (COMPLETED) falls through to content even if playAds is still true.
            if (playAds && adsState != COMPLETED) {
                if (adsState == PREPARE) {
                    mVideoPlayerController.play();
                    adsState = PLAYING;
                } else if (adsState == PLAYING) {
                    mVideoPlayerController.resume();
                }
            } else {
                hideProgress();

                if (videoView == null) {
                    return;
                }
                // Content resumes from pausePosition, which is 0 for a fresh start and the saved
                // spot after a pause or scrub.
                videoView.seekTo(pausePosition);
                videoView.start();

                if (isVine()) {
                    DMOTracker.INSTANCE.gameEventWithMessage("loop_start", DMOTracker.EventTracking.generateAssetContext("video_micro", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                } else if (isVideo()) {
                    DMOTracker.INSTANCE.gameEventWithMessage("video_start", DMOTracker.EventTracking.generateAssetContext("video_shortform", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                } else if (isGif()) {
                    DMOTracker.INSTANCE.gameEventWithMessage("gif_start", DMOTracker.EventTracking.generateAssetContext("video_gif", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                } else if (isMemevid()) {
                    DMOTracker.INSTANCE.gameEventWithMessage("memevid_start", DMOTracker.EventTracking.generateAssetContext("video_memevid", asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
                }

                if (!withinSwipeUp) {
                    handler.sendEmptyMessageDelayed(SHOW_TAP_TO_WATCH, 500);
                }
            }

            // The icon shows pause once playback is under way, and the deferred request is
            // cleared.
            videoPlayPause.setImageResource(R.drawable.ic_pause);
            isAskedToPlay = false;

        } else {
            isAskedToPlay = true;
        }

        // Sent whether or not the player is prepared. Since PLAYING equals SHOW_PROGRESS, it
        // starts a progress refresh that repeats every second.
        handler.sendEmptyMessage(PLAYING);
    }

    private void showTapToWatch() {
        // With no asset, any pending show and hide messages are dropped. Otherwise the popup needs
        // an audio track, an asset that is not a gif or memevid, and a closed share menu.
        if (asset == null) {
            handler.removeMessages(SHOW_TAP_TO_WATCH);
            handler.removeMessages(HIDE_TAP_TO_WATCH);
        } else if (canPlayAudio() && !shareMenuIsOpen) {
            if (tapToWatchLayout != null) {
                // Starts invisible at alpha 0 and is handed to Util.pulseAnimator; the animator is
                // kept so hideTapToWatch can cancel it.
                tapToWatchLayout.setAlpha(0.0f);
                tapToWatchLayout.setVisibility(View.VISIBLE);

                AnimationDrawable frameAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.sound_anim);
                tapToWatchAnim.setImageDrawable(frameAnimation);
                frameAnimation.start();

                tapToWatchAnimator = Util.pulseAnimator(tapToWatchLayout);
                tapToWatchAnimator.start();

                tapToWatchShownForThisVideo = true;
            }

            // The hide is queued TAP_T0_WATCH_DURATION (3000 ms) later, even if the layout is
            // already unbound.
            handler.sendEmptyMessageDelayed(HIDE_TAP_TO_WATCH, TAP_T0_WATCH_DURATION);
        }
    }

    private void hideTapToWatch() {
        // Cancels a pending show, stops the pulse and fades to alpha 0 over 300 ms before setting
        // GONE. The end listener checks the field again because unbinding may null it before the
        // fade finishes.
        handler.removeMessages(SHOW_TAP_TO_WATCH);

        if (tapToWatchLayout != null) {
            if (tapToWatchAnimator != null) {
                tapToWatchAnimator.cancel();
            }

            tapToWatchLayout.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (tapToWatchLayout != null) {
                        tapToWatchLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void pageSelected(int pagePositionDelta) {
        // Stored before the parent sees it, so that onAdsCompleted can choose the slide direction.
        this.pagePositionDelta = pagePositionDelta;
        super.pageSelected(pagePositionDelta);
    }

    private void prepareVideo() {
        Log.d(TAG, "prepareVideo");
        if (videoView != null) {
            // A stale asset is fetched again on the io scheduler and observed on the main thread.
            // Each result's best flavor URL replaces the asset URL before prepareVideo runs again.
            // The host must be a MainActivity, which receives the subscription.
            if (asset.getIsStale()) {
                final MainActivity mainActivity = (MainActivity) getActivity();
                showProgress();
                Subscription subscription = mainActivity.getApiAdapter().getObject(AndroidApplication.getCellophaneHeader(),
                        AndroidApplication.getCountryEndPoint(), asset.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ObjectItem>() {
                            @Override
                            public void onCompleted() {
                                asset.setIsStale(false);
                                hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                NetworkErrorFactory.handleNetworkError(e, getActivity(), TAG, "reloadVideoObject");
                                hideProgress();
                            }

                            @Override
                            public void onNext(ObjectItem result) {
                                hideProgress();
                                VideoItem videoItem = result.getVideoItem();

                                asset.setUrl(videoItem.getBestFlavor().getUrl());

                                prepareVideo();
                            }
                        });

                mainActivity.setSubscription(subscription);
            } else {
                // Each fresh load resets the view, sets the path, and installs a new prepared
                // listener and error callback.
                showProgress();

                videoView.reset();
                videoView.setVideoPath(asset.getUrl());

                videoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        Log.d(TAG, "onPrepared: " + asset.getUrl());
                        if (videoView != null) {
                            // Ignored if the view was unbound before preparation finished.
                            videoView.onPrepared();

                            // prefer the 480p video track on older Samsung devices
                            if (!playAds && Build.MANUFACTURER.equalsIgnoreCase("samsung")
                                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                // Track group 0 is searched for a format 480 high. If none exists,
                                // track index 0 is selected.
                                int track = 0;
                                Map<Integer, List<MediaFormat>> tracks = videoView.getAvailableTracks();
                                if (tracks != null) {
                                    List<MediaFormat> videoList = tracks.get(0);
                                    if (videoList != null && !videoList.isEmpty()) {
                                        for (int i = 0; i < videoList.size(); i++) {
                                            if (videoList.get(i).height == 480) {
                                                track = i;
                                                break;
                                            }
                                        }
                                        videoView.setTrack(0, track);
                                    }
                                }
                            }

                            // Decided only while isPrepared is false, which means on the first
                            // preparation and again after the ad reset. More than one track group
                            // counts as having audio.
                            if (!isPrepared) {
                                Map<Integer, List<MediaFormat>> tracks = videoView.getAvailableTracks();
                                if (tracks != null && tracks.size() > 1) {
                                    mHasAudioTrack = true;
                                } else {
                                    mHasAudioTrack = false;
                                }
                            }
                            isPrepared = true;
                            // During ads the loader stays up until onAdsStarted hides it.
                            if (!playAds) {
                                hideProgress();
                            }

                            // Sound on unmutes. Sound off mutes content, but an ad's mute state is
                            // left unchanged.
                            if (isSoundOn) {
                                toggleStreamMute(false);
                            } else if (!playAds) {
                                toggleStreamMute(true);
                            }

                            if (Util.isPortrait(screenWidth, screenHeight) && playAds) {
                                if (isSoundOnInSetting()) {
                                    videoView.unmute();
                                }
                            }

                            // Replays a play request that arrived before preparation, with the
                            // current playAds.
                            if (isAskedToPlay) {
                                play(playAds);
                            }
                        }
                    }
                });
                videoView.addPlayerCallback(new VideoPlayer.PlayerCallback() {
                    @Override
                    public void onPlay() {
                    }

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onResume() {
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError() {
                        Log.d(TAG, "onError " + asset.getUrl());
                        // attempt another format if available
                        if (!playAds && asset.getMp4Url() != null && asset.getUrl() != null
                                && !asset.getMp4Url().equals(asset.getUrl())) {
                            asset.setUrl(asset.getMp4Url());
                            videoView.setVideoPath(asset.getUrl());
                        } else {
                            hideProgress();
                        }

                        if (playAds) {
                            onAdsCompleted();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void openShareMenu() {
        // Guarded on videoControlLayout, so it does nothing once the views are unbound. Opening
        // the menu pauses playback and hides the popup and bar.
        if (videoControlLayout != null) {
            super.openShareMenu();
            shareMenuIsOpen = true;
            hideTapToWatch();
            videoControlLayout.setVisibility(View.GONE);
            pause();
        }
    }

    @Override
    public boolean isShareMenuIsOpen() {
        return shareMenuIsOpen;
    }

    @Override
    protected void closeShareMenu() {
        // Resumes with the current playAds and hides host chrome in landscape. The flag is cleared
        // only after play, so toggleAdsView inside play still sees the menu as open and leaves the
        // fun icon alone.
        super.closeShareMenu();
        if (videoControlLayout != null) {
            if (shouldShowVideoControls()) {
                videoControlLayout.setVisibility(View.VISIBLE);
            }

            if (!Util.isPortrait(screenWidth, screenHeight)) {
                callback.setFunIconVisibility(false);
                setHeartVisibility(false);
            }

            play(playAds);

            shareMenuIsOpen = false;
        }
    }

    private void hideVideoController() {
        // Acts only while showing is true outside portrait. It stops the progress loop and hides
        // the bar.
        if (showing && !Util.isPortrait(screenWidth, screenHeight)) {
            try {
                handler.removeMessages(SHOW_PROGRESS);
                if (videoControlLayout != null) {
                    videoControlLayout.setVisibility(View.GONE);
                }
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }

            showing = false;
        }
    }

    private int setProgress() {
        // Returns the current position in ms, or 0 when no view is bound.
        if (videoView == null) {
            return 0;
        }

        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();

        if (videoProgress != null) {
            // A duration of zero or less, not yet known, leaves the bar untouched. For example,
            // 30000 ms into a 120000 ms clip gives 25.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 100L * position / duration;
                videoProgress.setProgress((int) pos);
            }
        }

        return position;
    }

    /**
     * For example, 3725000 ms gives 3725 s, which splits into 1 h, 2 min and 5 s and prints as
     * 1:02:05. 65000 ms prints as 01:05, and the hours part appears only when it is above zero.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);

        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter
                .format("%02d:%02d", minutes, seconds).toString();
    }

    private boolean isSoundOnInSetting() {
        // Defaults to true when the user has never set the preference.
        return preferences.getBoolean("sound", true);
    }

    private void toggleStreamMute(boolean state) {
        // true mutes and false unmutes. Exceptions from the player are logged rather than
        // propagated, and isSoundOn is not touched.
        Log.d(TAG, "toggleStreamMute "+ state);
        if (videoView != null) {
            try{
                if (state) {
                    videoView.mute();
                } else {
                    videoView.unmute();
                }
            }catch(Exception e){
                Log.d(TAG, "toggleStreamMute: error");
                e.printStackTrace();
            }
        }
    }

    private LayerDrawable videoProgressDrawble;
    private Drawable videoProgressThumbDrawable;
    private boolean progressShown;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving adsState lets a recreated fragment avoid restarting an ad that is already under
        // way.
        outState.putInt(DOUBLE_CLICK_STATE, adsState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Only hosts that implement FragmentCallback are used; others keep the no-op.
        super.onAttach(activity);
        if (activity instanceof FragmentCallback) {
            callback = (FragmentCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reverting to the no-op keeps later callback calls from reaching a detached activity.
        callback = dummyCallback;
    }

    @Override
    public void applyTheme(boolean themeBackground) {
        // always theme the background outside portrait swipe-up
        super.applyTheme(!withinPortraitSwipeup() ? true : themeBackground);

        // override the theme from super
        if (closedCaptionSwitch != null) {
            Decorator.selectedTheme.applyTo(closedCaptionSwitch);
        }

        // The panel background is themed without a null check, so the caption views must be bound.
        Decorator.selectedTheme.applyBackgroundTo(closedCaptionSettingPanel);
        if(videoProgress != null) {
            Decorator.selectedTheme.applyTo(videoProgress.getThumb());
        }

        themeApplied();
    }

    public void revertToFullScreen() {
        // Hides subtitles and returns to the fill view only from widescreen. The portrait lock
        // always runs and needs an attached activity.
        if (!isFullScreen) {
            if (subtitleLayout != null) {
                subtitleLayout.setVisibility(View.INVISIBLE);
            }

            showVideoFullscreenPortrait();
        }

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Each check compares the asset's video type string; a null type matches none of them.
     */
    public boolean isVine() {
        return asset.getVideoType() != null && asset.getVideoType().equals("micro");
    }

    public boolean isVideo() {
        return asset.getVideoType() != null && asset.getVideoType().equals("shortform");
    }

    public boolean isGif() {
        return asset.getVideoType() != null && asset.getVideoType().equals("gif");
    }

    public boolean isMemevid() {
        return asset.getVideoType() != null && asset.getVideoType().equals("memevid");
    }

    private void showProgress() {
        // Guarded by progressShown, so repeated calls do not stack pulse animators.
        if (!progressShown) {
            Log.d(TAG, "showProgress " + asset.getDescription());

            progressShown = true;
            progress.setVisibility(View.VISIBLE);
            // keep the plain background within portrait swipe-up
            if (!withinPortraitSwipeup()) {
                Decorator.selectedTheme.applyBackgroundImageTo(progress);
            }
            progressAnimator = Util.pulseAnimator(progressTextView);
            progressAnimator.start();
        }
    }

    private void hideProgress() {
        // While suppressHiding is set, calls from playback leave the loader up. Hiding also drops
        // the themed background and the pulse animator.
        if (progressShown && !suppressHiding) {

            Log.d(TAG, "hideProgress " + asset.getDescription());
            progressShown = false;
            progress.setVisibility(View.GONE);
            progress.setBackground(null);
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }

            System.gc();
        }
    }

    @Override
    public void showProgressForAdPlaceholder() {
        super.showProgressForAdPlaceholder();
        Log.d(TAG, "showProgressAd" + asset.getDescription());
        suppressHiding = true;
        videoView.setVisibility(View.INVISIBLE);
        showProgress();
    }

    @Override
    public void hideProgressForAdPlaceholder() {
        super.hideProgressForAdPlaceholder();
        Log.d(TAG, "hideProgressaAd" + asset.getDescription());
        suppressHiding = false;
        videoView.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume: " + asset.getUrl());

        // Reopens the share menu if the parent's flag says it was open, which also pauses
        // playback.
        if (isShareMenuOpen) {
            if (shareMenu != null) {
                openShareMenu();
            }
        }

        boolean isPortrait = Util.isPortrait(screenWidth, screenHeight);
        boolean ccSet = preferences.getBoolean("closed_caption", false);

        // Subtitles can show in widescreen portrait or in landscape, and then only when the
        // preference is on. The portrait fill view always hides them.
        if ((isPortrait && !isFullScreen) || (!isPortrait)) {
            if (ccSet) {
                subtitleLayout.setVisibility(View.VISIBLE);
            } else {
                subtitleLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            subtitleLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + asset.getUrl());
        // Removes codes 1 to 4. PLAYING and COMPLETED equal SHOW_PROGRESS and FADE_OUT, so the
        // progress loop and fade-out stop as well.
        handler.removeMessages(PLAYING);
        handler.removeMessages(COMPLETED);
        handler.removeMessages(SHOW_TAP_TO_WATCH);
        handler.removeMessages(HIDE_TAP_TO_WATCH);

        // A stand-alone ad keeps its loader and popup state across the pause.
        if (!standAloneAd) {
            hideProgress();
            hideTapToWatch();
        }
    }

    @Override
    protected int getDuration() {
        // Returns 0 when no view is bound, before asking the player for the clip length in ms.
        if (videoView == null) {
            return 0;
        }

        Log.d(TAG, "getDuration " + videoView.getDuration());

        return videoView.getDuration();
    }

    @Override
    protected LikeData buildLikeData() {
        // A null title becomes empty, giving the message " was liked". Each call draws a fresh
        // random UUID, so each request carries its own id.
        final String title = asset.getTitle() != null ? asset.getTitle() : "";

        return new LikeVideoData(
                UUID.randomUUID().toString(), "ANDROID", "en-US", "short", asset.getId(),
                title, title + " was liked"
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forces all chrome on without toggling when the page becomes visible outside ads, so
        // showAllControls matches what is shown.
        if (isVisibleToUser && !playAds) {
            showAllControls = true;
            setHeartVisibility(showAllControls);
            setShareMenuVisibility(showAllControls);
            setBestOfVisibility(showAllControls);

            if (getContentActivity() != null) {
                getContentActivity().setFunIconVisibility(showAllControls);
            }
        }
    }

    private boolean canPlayAudio() {
        // Needs an audio track, and excludes gifs and memevids whatever their tracks.
        return mHasAudioTrack && !isGif() && !isMemevid();
    }

    private void setupTapForSound() {
        if (!playAds && canPlayAudio()) {
            // Mutes the player directly and leaves isSoundOn as it was.
            videoView.mute();

            mTapForSound.setText(R.string.tap_for_sound);
            mSoundIcon.setImageResource(R.drawable.sound_frame_01);

            AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.sound_anim);
            mSoundIcon.setImageDrawable(frameAnimation);
            frameAnimation.start();

            if (tapForSoundAnimator != null) {
                tapForSoundAnimator.cancel();
            }

            // Any earlier pulse is cancelled first, so only one animator drives the layout at a
            // time.
            tapForSoundAnimator = Util.pulseAnimator(mTapForSoundLayout);
            tapForSoundAnimator.start();

            mTapForSoundLayout.clearAnimation();
            mTapForSoundLayout.setVisibility(View.VISIBLE);
            // Fades to alpha 0 over 500 ms after a 500 ms delay, then hides the layout and resets
            // alpha to 1 so the next showing starts visible.
            mTapForSoundLayout.animate().alpha(0f).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mTapForSoundLayout != null) {
                        mTapForSoundLayout.setVisibility(View.GONE);
                        mTapForSoundLayout.setAlpha(1.0f);
                    }
                }
            });
        }
    }

    private void toggleSoundTap() {
        // Flips sound, then shows the resulting state on the label and icon.
        if (canPlayAudio()) {
            toggleMuteVideo();

            if (isSoundOn) {
                mTapForSound.setText(R.string.sound_on);
                mSoundIcon.setImageResource(R.drawable.btn_mute);
            } else {
                mTapForSound.setText(R.string.sound_off);
                mSoundIcon.setImageResource(R.drawable.btn_muted);
            }

            if (getView() != null) {
                // Posted to the view's handler, so it runs after the current touch has been
                // handled. The label shows, drops to alpha 0 at once after a 500 ms delay, and is
                // then hidden with alpha reset to 1.
                getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mTapForSoundLayout.setVisibility(View.VISIBLE);
                        mTapForSoundLayout.clearAnimation();
                        mTapForSoundLayout.animate().alpha(0f).setDuration(0).setStartDelay(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mTapForSoundLayout.setVisibility(View.GONE);
                                mTapForSoundLayout.setAlpha(1.0f);
                            }
                        });
                    }
                });
            }
        }
    }

}
