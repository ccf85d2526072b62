/*
 * Binds the fields of a VideoPlayFragment to views found in a layout source, routes the video's
 * touch events and the play/pause click to fragment methods, and returns an unbinder that undoes
 * all of it. bind lets the parent binder attach the shared fields first, then looks up each view
 * by id and assigns it. The two views that carry listeners are stored on the unbinder. unbind runs
 * the parent's cleanup, then detaches those listeners and nulls every field set here.
 */
package com.evtetec.fun.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtetec.fun.R;

/**
 * T is the concrete fragment whose fields are written. The parent binder handles the fields that
 * ContentFragment declares.
 */
public class VideoPlayFragment$$ViewBinder<T extends VideoPlayFragment> extends ContentFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The result is cast to this class's InnerUnbinder so the two listener views can be stored on
    // it; createUnbinder below is overridden to build that type.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is not found in source, and the quoted text names the
    // field in that error. A layout missing any of these ids therefore fails during binding rather
    // than leaving a field null.
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = view;
    view = finder.findRequiredView(source, R.id.frame, "field 'frame'");
    target.frame = view;
    // One view serves both the videoView field and the onVideoClick touch handler. It is kept on
    // the unbinder so unbind can remove the listener later.
    view = finder.findRequiredView(source, R.id.video, "field 'videoView' and method 'onVideoClick'");
    target.videoView = finder.castView(view, R.id.video, "field 'videoView'");
    unbinder.videoClickView = view;
    ((View) view).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onVideoClick(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.video_control_layout, "field 'videoControlLayout'");
    target.videoControlLayout = finder.castView(view, R.id.video_control_layout, "field 'videoControlLayout'");
    view = finder.findRequiredView(source, R.id.video_play_pause, "field 'videoPlayPause' and method 'onPlayPause'");
    target.videoPlayPause = finder.castView(view, R.id.video_play_pause, "field 'videoPlayPause'");
    unbinder.playPauseView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPause();
      }
    });
    view = finder.findRequiredView(source, R.id.video_time, "field 'videoTime'");
    target.videoTime = finder.castView(view, R.id.video_time, "field 'videoTime'");
    view = finder.findRequiredView(source, R.id.video_progress, "field 'videoProgress'");
    target.videoProgress = finder.castView(view, R.id.video_progress, "field 'videoProgress'");
    view = finder.findRequiredView(source, R.id.tap_to_watch, "field 'tapToWatch'");
    target.tapToWatch = finder.castView(view, R.id.tap_to_watch, "field 'tapToWatch'");
    view = finder.findRequiredView(source, R.id.tap_to_watch_layout, "field 'tapToWatchLayout'");
    target.tapToWatchLayout = view;
    view = finder.findRequiredView(source, R.id.sound_anim, "field 'tapToWatchAnim'");
    target.tapToWatchAnim = finder.castView(view, R.id.sound_anim, "field 'tapToWatchAnim'");
    view = finder.findRequiredView(source, R.id.tap_for_sound_layout, "field 'mTapForSoundLayout'");
    target.mTapForSoundLayout = view;
    view = finder.findRequiredView(source, R.id.sound_icon, "field 'mSoundIcon'");
    target.mSoundIcon = finder.castView(view, R.id.sound_icon, "field 'mSoundIcon'");
    view = finder.findRequiredView(source, R.id.tap_for_sound, "field 'mTapForSound'");
    target.mTapForSound = finder.castView(view, R.id.tap_for_sound, "field 'mTapForSound'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.progress_text_view, "field 'progressTextView'");
    target.progressTextView = finder.castView(view, R.id.progress_text_view, "field 'progressTextView'");
    view = finder.findRequiredView(source, R.id.fragment, "field 'videoLayout'");
    target.videoLayout = finder.castView(view, R.id.fragment, "field 'videoLayout'");
    view = finder.findRequiredView(source, R.id.ads_label, "field 'adsLabel'");
    target.adsLabel = finder.castView(view, R.id.ads_label, "field 'adsLabel'");
    view = finder.findRequiredView(source, R.id.subtitles_layout, "field 'subtitleLayout'");
    target.subtitleLayout = finder.castView(view, R.id.subtitles_layout, "field 'subtitleLayout'");
    view = finder.findRequiredView(source, R.id.cc_icon, "field 'closedCaption'");
    target.closedCaption = finder.castView(view, R.id.cc_icon, "field 'closedCaption'");
    view = finder.findRequiredView(source, R.id.cc_setting, "field 'closedCaptionSetting'");
    target.closedCaptionSetting = view;
    view = finder.findRequiredView(source, R.id.cc_setting_panel, "field 'closedCaptionSettingPanel'");
    target.closedCaptionSettingPanel = view;
    view = finder.findRequiredView(source, R.id.closed_caption_switch, "field 'closedCaptionSwitch'");
    target.closedCaptionSwitch = finder.castView(view, R.id.closed_caption_switch, "field 'closedCaptionSwitch'");
    view = finder.findRequiredView(source, R.id.cc_done, "field 'closedCaptionDone'");
    target.closedCaptionDone = view;
    view = finder.findRequiredView(source, R.id.bottom_gradient, "field 'bottomGradient'");
    target.bottomGradient = view;
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target together with the two views whose listeners must be cleared on unbind.
   */
  protected static class InnerUnbinder<T extends VideoPlayFragment> extends ContentFragment$$ViewBinder.InnerUnbinder<T> {
    View videoClickView;

    View playPauseView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // Parent-owned fields are released first. Each listener is cleared before its field is
      // nulled, using the view saved at bind time rather than the fragment field.
      super.unbind(target);

      target.background = null;
      target.frame = null;
      ((View) videoClickView).setOnTouchListener(null);
      target.videoView = null;
      target.videoControlLayout = null;
      ((View) playPauseView).setOnClickListener(null);
      target.videoPlayPause = null;
      target.videoTime = null;
      target.videoProgress = null;
      target.tapToWatch = null;
      target.tapToWatchLayout = null;
      target.tapToWatchAnim = null;
      target.mTapForSoundLayout = null;
      target.mSoundIcon = null;
      target.mTapForSound = null;
      target.progress = null;
      target.progressTextView = null;
      target.videoLayout = null;
      target.adsLabel = null;
      target.subtitleLayout = null;
      target.closedCaption = null;
      target.closedCaptionSetting = null;
      target.closedCaptionSettingPanel = null;
      target.closedCaptionSwitch = null;
      target.closedCaptionDone = null;
      target.bottomGradient = null;
    }
  }
}
