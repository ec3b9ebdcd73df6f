/*
 * Static wrapper around one private SharedPreferences file. Until init runs, preferences is null
 * and every getter or setter throws NullPointerException. Values survive restarts, and a missing
 * key returns the default.
 */
package app.tv.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

/**
 * The player's settings, kept in SharedPreferences. init must run before any getter.
 */
public final class AppSettings {
    private static final String RESIZE_MODE = "RESIZE_MODE";
    private static final String BUFFER_SIZE = "BUFFER_SIZE";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * One of AspectRatioFrameLayout's RESIZE_MODE_ values.
     */
    public static int getResizeMode() {
        // Falls back to fill when nothing has been saved.
        return preferences.getInt(RESIZE_MODE, AspectRatioFrameLayout.RESIZE_MODE_FILL);
    }

    public static void setResizeMode(int resizeMode) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getResizeMode call that follows already sees the new mode.
        preferences.edit().putInt(RESIZE_MODE, resizeMode).apply();
    }

    /**
     * Milliseconds buffered before playback starts.
     */
    public static int getBufferSize() {
        return preferences.getInt(BUFFER_SIZE, 5000);
    }
}
