/*
 * A click listener that toggles the fragment's control bar. The bar's own visibility is the only
 * state, so each click reverses the one before it.
 */
package app.player.playback;

import android.view.View;

import com.pa.originaltv.presentation.view.custom.PlayerControlView;

/**
 * A click on the screen shows the controls, or hides them when they show.
 */
public class ControlClickListener implements View.OnClickListener {
    private final PlaybackFragment fragment;

    public ControlClickListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PlayerControlView controlView = fragment.controlView;
        if (controlView.isShowing()) {
            controlView.hide();
        } else {
            // Passing true also moves focus onto the bar, so key presses reach its buttons.
            controlView.show(true);
        }
    }
}
