/*
 * Forwards a click on the bar's settings button to the host's onSettingsRequested, which in
 * PlaybackActivity opens the resize-mode dialog.
 */
package app.player.playback;

import android.view.View;

public class SettingsClickListener implements View.OnClickListener {
    private final PlaybackFragment fragment;

    public SettingsClickListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // With no host attached, the click is ignored.
        if (fragment.callbacks != null) {
            fragment.callbacks.onSettingsRequested();
        }
    }
}
