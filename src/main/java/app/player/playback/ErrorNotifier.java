/*
 * Built with one IOException and run later. A SocketTimeoutException picks the timeout message and
 * any other IOException the generic load message. The host's onPlayerError is then called, which
 * in PlaybackActivity shows the playlist.
 */
package app.player.playback;

import com.pa.originaltv.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Shows a load error on the player view and tells the host. Runs on the UI thread.
 */
public class ErrorNotifier implements Runnable {
    private final PlaybackFragment fragment;
    private final IOException exception;

    public ErrorNotifier(PlaybackFragment fragment, IOException exception) {
        this.fragment = fragment;
        this.exception = exception;
    }

    @Override
    public void run() {
        // Each step is skipped when its target is null, so either part can run without the other.
        if (fragment.playerView != null) {
            fragment.playerView.setCustomErrorMessage(fragment.getString(
                    exception instanceof SocketTimeoutException ? R.string.error_timeout : R.string.error_load));
        }
        if (fragment.callbacks != null) {
            fragment.callbacks.onPlayerError();
        }
    }
}
