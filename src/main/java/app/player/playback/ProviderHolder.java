/*
 * Holds one playback fragment in a final public field, the only thing this
 * RetryPolicy.ActivityProvider carries.
 */
package app.player.playback;

import app.player.RetryPolicy;

/**
 * The RetryPolicy host: the playback fragment that reports load errors.
 */
public class ProviderHolder implements RetryPolicy.ActivityProvider {
    public final PlaybackFragment playbackFragment;

    public ProviderHolder(PlaybackFragment playbackFragment) {
        this.playbackFragment = playbackFragment;
    }
}
