/*
 * Flips favorite on the fragment's current ChannelRequest object itself, so every holder of that
 * object sees the change, and then redraws the bar from it.
 */
package app.player.playback;

import android.view.View;

import app.tv.client.data.remote.api.channels.models.ChannelRequest;

/**
 * Flips the current channel's favourite mark and shows it on the control bar.
 */
public class FavoriteToggleListener implements View.OnClickListener {
    private final PlaybackFragment fragment;

    public FavoriteToggleListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ChannelRequest channel = fragment.currentChannel;
        if (channel != null) {
            channel.favorite = !channel.favorite;
        }
        // This runs even with no current channel, where setChannel(null) clears the bar instead of
        // failing.
        fragment.controlView.setChannel(channel);
    }
}
