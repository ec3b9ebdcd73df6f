/*
 * Checks PlaybackActivity end to end over PlaybackTestBase. It covers the RxJava error handler
 * installed at application start and the list built from a playlist. It also covers a tap that
 * plays a channel and hides the list, and the empty-view messages for an empty playlist and for an
 * unreadable one. The first test calls no launch, since the handler is in place as soon as the
 * application exists.
 */
package com.pa.originaltv.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import com.pa.originaltv.PlaybackTestBase;
import com.pa.originaltv.R;

import app.ui.ErrorLogger;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;

public class PlaybackActivityTest extends PlaybackTestBase {
    @Test
    public void applicationInstallsTheErrorLogger() {
        assertSame(ErrorLogger.INSTANCE, RxJavaPlugins.getErrorHandler());
    }

    @Test
    public void listsThePlaylistAndPlaysTheTappedChannel() throws Exception {
        launch("#EXTM3U\n"
                + "#EXTINF:-1,One\n" + url("/one") + "\n"
                + "#EXTINF:-1,Two\n" + url("/two") + "\n"
                + "#EXTINF:-1,Three\n" + url("/three") + "\n");
        assertEquals(3, listView().getCount());
        // Each row reads as the number, two spaces and the name; numbers count from 1, so position
        // 1 is "2  Two".
        assertEquals("2  Two", listView().getItemAtPosition(1).toString());

        tap(1);

        // A request for /two shows that the tap started loading that channel; the 404 reply does
        // not matter here.
        assertNotNull(requestFor("/two"));
        assertFalse(activity.isPlaylistShowing());
        assertEquals("Two", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
        // Back while a channel plays returns to the playlist.
        activity.onBackPressed();
        assertTrue(activity.isPlaylistShowing());
    }

    @Test
    public void anEmptyPlaylistShowsAMessage() throws Exception {
        launch("#EXTM3U\n");
        assertEquals(0, listView().getCount());
        assertEquals(activity.getString(R.string.playlist_empty), ((TextView) listView().getEmptyView()).getText().toString());
    }

    @Test
    public void anUnreadablePlaylistShowsAMessage() throws Exception {
        // The server answers /missing.m3u with 404, so the playlist load fails and the list shows
        // the unreadable message.
        launch(Uri.parse(url("/missing.m3u")));
        assertEquals(activity.getString(R.string.playlist_unreadable), ((TextView) listView().getEmptyView()).getText().toString());
    }
}
