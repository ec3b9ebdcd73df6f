/*
 * Hosts the player and the playlist and routes between them. The playlist is loaded on one
 * background thread and handed to PlaylistFragment on the main thread. Picking a channel hides the
 * list and plays it, while an error, the end of playback or Back brings the list back. The
 * activity also serves the fragment's callbacks for resize mode, unlock confirmation and settings,
 * and persists the resize mode through AppSettings.
 */
package com.pa.originaltv.presentation.view.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.Format;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.pa.originaltv.R;
import com.pa.originaltv.presentation.view.fragments.PlaylistFragment;

import app.executor.ListeningExecutorDefaults;
import app.player.playback.PlaybackFragment;
import app.tv.client.data.remote.api.channels.ChannelManager;
import app.tv.client.data.remote.api.channels.models.ChannelRequest;
import app.tv.client.util.AppSettings;
import common.net.HttpClients;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The player with its playlist. Started with the playlist's URI (file:, content: or http(s):) as
 * its intent data.
 */
public class PlaybackActivity extends FragmentActivity implements PlaybackFragment.PlaybackCallbacks {
    /**
     * A single worker thread runs playlist loads one at a time, in the order they were requested;
     * onDestroy shuts it down.
     */
    private final ListeningExecutorService executor =
            MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
    public PlaybackFragment playbackFragment;
    public PlaylistFragment playlistFragment;
    private View playlistContainer;

    /**
     * Run by showDialog once the viewer agrees.
     */
    public interface PlaybackAction {
        void run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        // This must come before the getters below, which read the preferences it opens.
        AppSettings.init(this);
        playlistContainer = findViewById(R.id.playlist_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores both fragments, so they are looked up by
        // container instead of being added a second time.
        if (savedInstanceState == null) {
            playbackFragment = new PlaybackFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("RESIZE_MODE", AppSettings.getResizeMode());
            arguments.putInt("BUFFER_SIZE", AppSettings.getBufferSize());
            playbackFragment.setArguments(arguments);
            playlistFragment = new PlaylistFragment();
            // commitNow applies the transaction synchronously, so both fragments are in the
            // manager before onCreate returns.
            fragmentManager.beginTransaction()
                    .add(R.id.player_container, playbackFragment)
                    .add(R.id.playlist_container, playlistFragment)
                    .commitNow();
        } else {
            playbackFragment = (PlaybackFragment) fragmentManager.findFragmentById(R.id.player_container);
            playlistFragment = (PlaylistFragment) fragmentManager.findFragmentById(R.id.playlist_container);
        }
        // This runs on every creation, including after rotation, so the playlist is read again
        // each time.
        loadPlaylist(getIntent().getData());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running load and drops any queued ones.
        executor.shutdownNow();
    }

    /**
     * Reads and parses the playlist off the main thread; its channels, or null when it can't be
     * read, reach the playlist on the main thread.
     */
    private void loadPlaylist(Uri uri) {
        ListeningExecutorDefaults.submit(executor, () -> {
            List<ChannelRequest> channels;
            // try-with-resources closes the stream, or the HTTP body, whether parsing succeeds or
            // throws.
            try (InputStream inputStream = openPlaylist(uri)) {
                channels = ChannelManager.getInstance().load(inputStream);
            } catch (IOException | RuntimeException e) {
                channels = null;
            }
            // The lambda needs an effectively final variable, and channels is assigned on two
            // paths.
            List<ChannelRequest> loaded = channels;
            // UI changes must happen on the main thread, so this hop delivers the result there.
            runOnUiThread(() -> playlistFragment.setChannels(loaded));
        });
    }

    private InputStream openPlaylist(Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("No playlist given");
        }
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            OkHttpClient client = new OkHttpClient(HttpClients.newBuilder());
            // execute blocks until the response arrives, which is fine because this runs on the
            // worker thread.
            Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
            if (!response.isSuccessful()) {
                // The response is closed before throwing because the caller never sees it and
                // could not release its connection.
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            // The caller closes this stream, which also releases the response.
            return response.body().byteStream();
        }
        // file: and content: URIs, and any other scheme, go through the ContentResolver, which can
        // return null instead of throwing.
        InputStream inputStream = getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return inputStream;
    }

    private void setPlaylistShowing(boolean showing) {
        playlistContainer.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    private boolean play(ChannelRequest channel) {
        // The list is hidden first, so the player is visible when playback starts.
        setPlaylistShowing(false);
        playbackFragment.playChannel(channel, true);
        return true;
    }

    @Override
    public void onBackPressed() {
        // From the list, Back leaves as usual; from the player, Back only brings the list back.
        if (isPlaylistShowing()) {
            super.onBackPressed();
        } else {
            setPlaylistShowing(true);
        }
    }

    @Override
    public boolean onChannelSelected(ChannelRequest channel, int position) {
        return play(channel);
    }

    @Override
    public boolean onPlaylistItemSelected(ChannelRequest channel, int position, PlaylistFragment.PlaylistItem item) {
        return play(channel);
    }

    @Override
    public void onPlayerReady() {
    }

    @Override
    public void onVideoFormatChanged(Format format) {
    }

    @Override
    public void onStateSaved() {
    }

    @Override
    public void onPlaybackStateUpdated(PlaybackFragment.PlaybackState state) {
    }

    /**
     * Shows the playlist, so another channel can be picked.
     */
    @Override
    public void onPlayerError() {
        setPlaylistShowing(true);
    }

    @Override
    public boolean isPlaylistShowing() {
        return playlistContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the mode for the next player and applies it to the current one at once.
     */
    @Override
    public void onResizeModeChanged(int resizeMode) {
        AppSettings.setResizeMode(resizeMode);
        playbackFragment.resizeMode = resizeMode;
        if (playbackFragment.playerView != null) {
            playbackFragment.playerView.setResizeMode(resizeMode);
        }
    }

    /**
     * Asks whether to unlock a locked channel; OK lets the action play it once.
     */
    @Override
    public void showDialog(PlaybackAction action) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.unlock_channel)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The flag is set before action.run, so the playChannel that the action
                    // triggers sees it. Cancel passes no listener and only closes the dialog.
                    ChannelManager.getInstance().skipPinCheck = true;
                    action.run();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The resize modes are listed in the order of their values, fit (0) to zoom (4).
     */
    @Override
    public void onSettingsRequested() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.resize_mode)
                .setSingleChoiceItems(R.array.resize_modes, AppSettings.getResizeMode(), (dialog, which) -> {
                    dialog.dismiss();
                    onResizeModeChanged(which);
                })
                .show();
    }

    @Override
    public void onBeforePlayerInit() {
    }

    @Override
    public void onPlaybackCompleted() {
        // Once a stream ends, the list is shown so the viewer can pick the next channel.
        setPlaylistShowing(true);
    }
}
