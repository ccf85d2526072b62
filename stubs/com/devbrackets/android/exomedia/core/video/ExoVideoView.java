/*
 * Stand-in for ExoMedia 3's com.devbrackets.android.exomedia.core.video.ExoVideoView (ExoMedia and
 * ExoPlayer r1 are not served). A TextureView that hands playback to Android's MediaPlayer: the
 * members EMVideoView and ExoVideoTextureView call, with MediaPlayer's timed text reported as
 * captions through setCaptionListener.
 */
package com.devbrackets.android.exomedia.core.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.devbrackets.android.exomedia.core.listener.CaptionListener;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExoVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Track kinds as the keys of getAvailableTracks and the first argument of setTrack.
     */
    public static final int TRACK_VIDEO = 0;
    public static final int TRACK_AUDIO = 1;
    public static final int TRACK_TEXT = 2;

    /**
     * Told the video size once MediaPlayer knows it.
     */
    public interface OnVideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnVideoSizeListener onVideoSizeListener;
    private CaptionListener captionListener;

    public ExoVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Drops the current source and prepares uri; the prepared listener runs when it is ready. A
     * source MediaPlayer refuses is reported to the error listener.
     */
    public void setVideoURI(Uri uri) {
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            if (onErrorListener != null) {
                onErrorListener.onError();
            }
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                return onErrorListener != null && onErrorListener.onError();
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                applyScale();
                if (onVideoSizeListener != null && width > 0 && height > 0) {
                    onVideoSizeListener.onVideoSizeChanged(width, height);
                }
            }
        });
        player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (captionListener != null) {
                    // Each timed text becomes at most one cue that holds only its text, so where
                    // MediaPlayer's TimedText places the text (its bounds) is dropped; a null
                    // timed text, or one without text, sends an empty list, which clears the
                    // captions.
                    List<Cue> cues = text == null || text.getText() == null
                            ? Collections.<Cue>emptyList()
                            : Collections.singletonList(new Cue(text.getText()));
                    captionListener.onCues(cues);
                }
            }
        });
        return player;
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int milliseconds) {
        if (prepared) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Plays the prepared source again from its start.
     */
    public boolean restart() {
        if (!prepared) {
            return false;
        }
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        return true;
    }

    /**
     * Back to no source; setVideoURI gives a new one.
     */
    public void reset() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * Stops and lets the player go; a later setVideoURI makes a new one.
     */
    public void stopPlayback() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * The tracks of the prepared source by kind (TRACK_VIDEO, TRACK_AUDIO, TRACK_TEXT); a kind
     * the source lacks has no key. Null before the source is prepared.
     */
    public Map<Integer, List<MediaFormat>> getAvailableTracks() {
        if (!prepared) {
            return null;
        }
        Map<Integer, List<MediaFormat>> tracks = new HashMap<>();
        MediaPlayer.TrackInfo[] infos = mediaPlayer.getTrackInfo();
        if (infos != null) {
            for (MediaPlayer.TrackInfo info : infos) {
                int kind = kindOf(info);
                if (kind < 0) {
                    continue;
                }
                if (!tracks.containsKey(kind)) {
                    tracks.put(kind, new ArrayList<MediaFormat>());
                }
                // ExoPlayer's own MediaFormat also carries a track's MIME type, language and other
                // details, but here each entry holds only a height. Every video entry gets the
                // height of the picture now playing, from getVideoHeight, not a height of its own,
                // and audio and text entries get NO_VALUE.
                tracks.get(kind).add(new MediaFormat(kind == TRACK_VIDEO ? mediaPlayer.getVideoHeight() : MediaFormat.NO_VALUE));
            }
        }
        return tracks;
    }

    /**
     * Selects the index-th audio or text track. MediaPlayer plays a single video track, so a
     * video choice changes nothing.
     */
    public void setTrack(int kind, int index) {
        if (!prepared || kind == TRACK_VIDEO) {
            return;
        }
        MediaPlayer.TrackInfo[] infos = mediaPlayer.getTrackInfo();
        if (infos == null) {
            return;
        }
        int seen = 0;
        for (int i = 0; i < infos.length; i++) {
            if (kindOf(infos[i]) == kind) {
                if (seen == index) {
                    mediaPlayer.selectTrack(i);
                    return;
                }
                seen++;
            }
        }
    }

    private static int kindOf(MediaPlayer.TrackInfo info) {
        switch (info.getTrackType()) {
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                return TRACK_VIDEO;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                return TRACK_AUDIO;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                return TRACK_TEXT;
            default:
                return -1;
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnVideoSizeListener(OnVideoSizeListener listener) {
        onVideoSizeListener = listener;
    }

    /**
     * FIT_CENTER: the texture, which fills the view by default, is shrunk on one axis so the
     * video keeps its aspect and sits in the middle.
     */
    private void applyScale() {
        int width = getWidth();
        int height = getHeight();
        if (scaleType != ScaleType.FIT_CENTER || width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
