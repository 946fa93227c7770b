/*
 * Declares only getDuration and two listeners, far fewer than ijkplayer's interface.
 */
package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IMediaPlayer (native player, cannot run on a JVM): the player handed
 * to IjkVideoView's listeners; the stand-in IjkVideoView backs it with android.media.MediaPlayer.
 */
public interface IMediaPlayer {

    /** Length of the media in milliseconds, 0 while unknown. */
    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
