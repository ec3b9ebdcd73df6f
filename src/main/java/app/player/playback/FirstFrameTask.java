/*
 * A Runnable that asks the fragment's screen layout for focus when it runs, and does nothing if
 * the layout is null at that moment.
 */
package app.player.playback;

/**
 * Posted on the screen layout: once its first frame is laid out, the screen takes the focus so
 * keys reach it.
 */
public class FirstFrameTask implements Runnable {
    private final PlaybackFragment fragment;

    public FirstFrameTask(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.screenLayout != null) {
            fragment.screenLayout.requestFocus();
        }
    }
}
