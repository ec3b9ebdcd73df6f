/*
 * Starts the app under Robolectric and prints what its screen shows as plain text. start builds
 * the playlist URI from a system property and runs the looper in real time while the list loads.
 * It then optionally clicks one channel and runs the looper again. Last it reports, in order, the
 * playlist rows or the list's empty message, the control bar when visible, the player's error text
 * when visible, and the latest toast.
 */
package com.pa.originaltv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pa.originaltv.presentation.view.activity.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app with Robolectric as its host, doing the host's part and no more: it launches
 * PlaybackActivity with the playlist given as -Dplaylist= (a path or an http URL), runs the main
 * looper while the playlist loads, plays channel -Dchannel=N (as the list numbers it) if given,
 * and prints what the screen then shows. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        String playlist = System.getProperty("playlist", "");
        // A value containing "://" is parsed as a URI; anything else, the empty default included,
        // is taken as a file path.
        Uri uri = playlist.contains("://") ? Uri.parse(playlist) : Uri.fromFile(new File(playlist));
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // Three seconds of looper time with matching real sleeps, so the playlist's background
        // load can finish.
        runMainLooper(3000);
        String channel = System.getProperty("channel");
        if (channel != null) {
            ListView listView = activity.playlistFragment.getListView();
            // The property counts from 1 as the list numbers its rows, while ListView positions
            // count from 0, so channel 1 is position 0; a non-numeric value throws
            // NumberFormatException.
            int position = Integer.parseInt(channel) - 1;
            // performItemClick with a null view and the adapter's item id runs the list's click
            // listener as a tap would.
            listView.performItemClick(null, position, listView.getItemIdAtPosition(position));
            runMainLooper(3000);
        }
        System.out.println("== screen ==");
        if (activity.isPlaylistShowing()) {
            ListView listView = activity.playlistFragment.getListView();
            System.out.println("playlist:");
            for (int i = 0; i < listView.getCount(); i++) {
                System.out.println("  " + listView.getItemAtPosition(i));
            }
            // With no rows, the empty view's text says why, such as an empty or an unreadable
            // playlist.
            if (listView.getCount() == 0) {
                System.out.println("  " + ((TextView) listView.getEmptyView()).getText());
            }
        }
        View controls = activity.findViewById(R.id.control_view);
        if (controls != null && controls.getVisibility() == View.VISIBLE) {
            System.out.println("control bar: " + text(activity, R.id.channel_number) + "  "
                    + text(activity, R.id.channel_name));
        }
        TextView error = activity.findViewById(com.google.android.exoplayer2.ui.R.id.exo_error_message);
        if (error != null && error.getVisibility() == View.VISIBLE) {
            System.out.println("error: " + error.getText());
        }
        // ShadowToast keeps the latest toast even after it has gone, so any toast shown during the
        // run is reported.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static CharSequence text(PlaybackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    /**
     * Runs the main looper in step with the clock, so background work and delayed posts go on.
     */
    private static void runMainLooper(long millis) throws InterruptedException {
        // Each 50 ms step advances the looper clock and sleeps the same real time, so threads
        // outside the looper keep pace with delayed posts; 3000 ms is 60 steps.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
