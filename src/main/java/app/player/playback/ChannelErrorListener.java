/*
 * A ProviderHolder that adds nothing, bound to a single playback fragment for its lifetime.
 */
package app.player.playback;

/**
 * Takes the load errors of the fragment's channels, which RetryPolicy reports through it.
 */
public class ChannelErrorListener extends ProviderHolder {
    public ChannelErrorListener(PlaybackFragment playbackFragment) {
        super(playbackFragment);
    }
}
