/*
 * A Runnable that plays the fragment's current channel again, reading currentChannel when it runs
 * rather than when it was built.
 */
package app.player.playback;

/**
 * Replays the current channel when the player stays stuck in one state.
 */
public class BufferingTimeoutTask implements Runnable {
    private final PlaybackFragment fragment;

    public BufferingTimeoutTask(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.playChannel(fragment.currentChannel, false);
    }
}
