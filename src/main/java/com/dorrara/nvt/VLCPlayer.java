/*
 * Wraps one libVLC instance, made once in the constructor, and at most one MediaPlayer at a time,
 * which VLCStart replaces on each call. The playback controls and queries all check hasPlayer
 * first, so before VLCStart or after a release they do nothing and return false or 0. Player
 * events go to onEvent, which forwards the types it knows to the listener set with
 * setVlcPlayerListener. A playback error is reported as onStopped, and events that arrive while no
 * listener is set are dropped.
 */
package com.dorrara.nvt;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Plays a file or stream through libVLC's MediaPlayer on a VLCVideoLayout and turns the player's
 * events into VLCPlayerListener calls. mMediaPlayer stays null until VLCStart.
 */
public class VLCPlayer {
    private static final String TAG = "VLCPlayer";

    /**
     * Made once per VLCPlayer and shared by every MediaPlayer and Media that VLCStart creates.
     */
    private final LibVLC mLibVLC;
    private final VLCVideoLayout mVideoLayout;
    /**
     * Public and replaced on every VLCStart, so a reference taken earlier may point to a player
     * that has since been released.
     */
    public MediaPlayer mMediaPlayer;
    /**
     * Read on each event and may be set or changed at any time; while it is null every event is
     * ignored.
     */
    private VLCPlayerListener vlcPlayerListener;

    public VLCPlayer(Context context, VLCVideoLayout videoLayout) {
        mLibVLC = new LibVLC(context);
        mVideoLayout = videoLayout;
    }

    public void setVlcPlayerListener(VLCPlayerListener listener) {
        vlcPlayerListener = listener;
    }

    /**
     * Starts playing the path (a local file or a URL); a player from an earlier call is released.
     */
    public void VLCStart(String path) {
        // The previous player is released before a new one is attached to the same layout.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer(mLibVLC);
        // The listener is set before play, so the events of this media reach onEvent from the
        // start.
        mMediaPlayer.setEventListener(this::onEvent);
        mMediaPlayer.attachViews(mVideoLayout);
        Media media = path.contains("://") ? new Media(mLibVLC, Uri.parse(path)) : new Media(mLibVLC, path);
        mMediaPlayer.setMedia(media);
        mMediaPlayer.play();
    }

    /**
     * Runs for every player event; types not listed fall to default and are ignored.
     */
    private void onEvent(MediaPlayer.Event event) {
        if (vlcPlayerListener == null) {
            return;
        }
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                vlcPlayerListener.onOpening();
                break;
            case MediaPlayer.Event.Buffering:
                vlcPlayerListener.onBuffering(event.getBuffering());
                break;
            case MediaPlayer.Event.LengthChanged:
                vlcPlayerListener.onLengthChanged();
                break;
            case MediaPlayer.Event.Playing:
                vlcPlayerListener.onPlaying();
                break;
            case MediaPlayer.Event.PositionChanged:
                vlcPlayerListener.onPositionChanged(event.getPositionChanged());
                break;
            case MediaPlayer.Event.Paused:
                vlcPlayerListener.onPaused();
                break;
            case MediaPlayer.Event.Stopped:
                vlcPlayerListener.onStopped();
                break;
            case MediaPlayer.Event.EndReached:
                vlcPlayerListener.onEndReached();
                break;
            case MediaPlayer.Event.EncounteredError:
                // The listener has no error callback, so an error is logged and reported the same
                // way as a stop.
                Log.e(TAG, "playback error");
                vlcPlayerListener.onStopped();
                break;
            default:
                break;
        }
    }

    /**
     * True only when a player exists and has not been released; every public control below depends
     * on it.
     */
    private boolean hasPlayer() {
        return mMediaPlayer != null && !mMediaPlayer.isReleased();
    }

    public void mediaPlay() {
        if (hasPlayer()) {
            mMediaPlayer.play();
        }
    }

    public void mediaPause() {
        if (hasPlayer()) {
            mMediaPlayer.pause();
        }
    }

    public void mediaStop() {
        if (hasPlayer()) {
            mMediaPlayer.stop();
        }
    }

    public boolean VLCisPlaying() {
        return hasPlayer() && mMediaPlayer.isPlaying();
    }

    /** Seeks to a fraction, 0 to 1, of the length. */
    public void VLCSetPosition(float position) {
        if (hasPlayer()) {
            mMediaPlayer.setPosition(position);
        }
    }

    /** Played time in milliseconds, 0 before VLCStart. */
    public long getCurrentTime() {
        return hasPlayer() ? mMediaPlayer.getTime() : 0;
    }

    public void updateVideoSurfaces() {
        if (hasPlayer()) {
            mMediaPlayer.updateVideoSurfaces();
        }
    }

    public interface VLCPlayerListener {
        void onOpening();

        void onBuffering(float percent);

        void onLengthChanged();

        void onPlaying();

        void onPositionChanged(float position);

        void onPaused();

        void onStopped();

        void onEndReached();
    }
}
