package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (native): only its static library hooks. Playback here
 * goes through android.media.MediaPlayer, so there is no native library to load or profile.
 */
public final class IjkMediaPlayer {

    /**
     * Cannot be instantiated here, unlike ijkplayer's IjkMediaPlayer, which has public
     * constructors.
     */
    private IjkMediaPlayer() {
    }

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
