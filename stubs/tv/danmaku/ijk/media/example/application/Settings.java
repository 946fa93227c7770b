package tv.danmaku.ijk.media.example.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ijkplayer example app's Settings: the chosen player type and the
 * hardware-decoding switch, kept in the SharedPreferences file "ijk_settings".
 */
public class Settings {
    private final SharedPreferences prefs;

    public Settings(Context context) {
        // Its own preferences file, not the default SharedPreferences that ijkplayer's Settings
        // reads.
        prefs = context.getSharedPreferences("ijk_settings", Context.MODE_PRIVATE);
    }

    public void setPlayer(int player) {
        prefs.edit().putInt("player", player).apply();
    }

    public boolean getUsingMediaCodec() {
        return prefs.getBoolean("using_media_codec", false);
    }

    public void setUsingMediaCodec(boolean enabled) {
        prefs.edit().putBoolean("using_media_codec", enabled).apply();
    }
}
