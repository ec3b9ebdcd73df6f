/*
 * Follows the favourite toggle's pattern for the locked flag. The flip changes the shared
 * ChannelRequest, whose new state ChannelInfo.isPinned then reports.
 */
package app.player.playback;

import android.view.View;

import app.tv.client.data.remote.api.channels.models.ChannelRequest;

/**
 * Flips the current channel's lock and shows it on the control bar.
 */
public class LockToggleListener implements View.OnClickListener {
    private final PlaybackFragment fragment;

    public LockToggleListener(PlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ChannelRequest channel = fragment.currentChannel;
        if (channel != null) {
            channel.locked = !channel.locked;
        }
        // With no current channel, this empties the bar.
        fragment.controlView.setChannel(channel);
    }
}
