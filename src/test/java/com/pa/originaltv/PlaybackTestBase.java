/*
 * Shared setup for the playback tests: each test gets a fresh MockWebServer, started before and
 * shut down after, and a temporary folder for the playlist file. Subclasses call launch first,
 * which fills activity and fragment. tap, listView, requestFor and errorMessage all assume launch
 * has run. idleUntil and tap drive the Robolectric main looper by hand, because work posted from
 * background loads runs only when the looper is idled.
 */
package com.pa.originaltv;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pa.originaltv.presentation.view.activity.PlaybackActivity;

import app.player.playback.PlaybackFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts PlaybackActivity as the app starts it, with a playlist file whose channels point at a
 * local server that answers every stream request with 404.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlaybackTestBase {
    /**
     * TemporaryFolder makes a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected final MockWebServer server = new MockWebServer();
    protected PlaybackActivity activity;
    protected PlaybackFragment fragment;

    @Before
    public void startServer() throws IOException {
        // Every path gets 404, so stream loads always fail and tests observe the requests and
        // error handling, not playback.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    protected String url(String path) {
        return server.url(path).toString();
    }

    protected void launch(String playlist) throws Exception {
        // newFile fails when the file already exists, so launch with playlist text works only once
        // per test.
        File file = folder.newFile("playlist.m3u");
        Files.write(file.toPath(), playlist.getBytes(StandardCharsets.UTF_8));
        launch(Uri.fromFile(file));
    }

    /**
     * Returns once the playlist has been loaded into the list.
     */
    protected void launch(Uri playlist) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // exist when it returns.
        activity = Robolectric.buildActivity(PlaybackActivity.class, new Intent(Intent.ACTION_VIEW, playlist)).setup().get();
        fragment = activity.playbackFragment;
        // The adapter is set only once the playlist has been read, so its presence marks the end
        // of the load; if five seconds pass first, the assertion reports the failure.
        idleUntil(() -> listView().getAdapter() != null);
        assertNotNull("the playlist was not loaded", listView().getAdapter());
    }

    /**
     * Runs the main looper while background threads work, until done holds or five seconds pass.
     */
    protected void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms make the five seconds, and each round idles the looper so that
        // results posted from background threads are delivered.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected ListView listView() {
        return activity.playlistFragment.getListView();
    }

    protected void tap(int position) {
        // The position doubles as the item id, and the idle runs whatever the click posted.
        listView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next request for path, passing over others such as retries; null when none comes.
     */
    protected RecordedRequest requestFor(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            // Each take waits up to five seconds; requests for other paths, such as retries of an
            // earlier channel, are consumed and dropped, so later calls never see them.
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !path.equals(request.getPath()));
        return request;
    }

    /**
     * The message the player view shows, or null.
     */
    protected CharSequence errorMessage() {
        TextView view = activity.findViewById(com.google.android.exoplayer2.ui.R.id.exo_error_message);
        // Text in a hidden view counts as no message, so a message left behind after hiding is not
        // reported.
        return view.getVisibility() == View.VISIBLE ? view.getText() : null;
    }
}
