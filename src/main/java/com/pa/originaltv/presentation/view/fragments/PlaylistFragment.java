/*
 * A ListFragment whose rows are PlaylistItem wrappers, displayed through their toString.
 * setChannels replaces the whole adapter on each call. A tapped row is passed to the host
 * activity's onPlaylistItemSelected, so the host must implement PlaybackFragment.PlaybackCallbacks
 * or the cast fails.
 */
package com.pa.originaltv.presentation.view.fragments;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.pa.originaltv.R;

import app.player.playback.PlaybackFragment;
import app.tv.client.data.remote.api.channels.models.ChannelRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist's channels, a row each; a tap hands the channel to the activity.
 */
public class PlaylistFragment extends ListFragment {

    /**
     * Shows the channels, or a message where the list would be when there is none; null means
     * the playlist could not be read.
     */
    public void setChannels(List<ChannelRequest> channels) {
        List<PlaylistItem> items = new ArrayList<>();
        // Null and an empty list both give no rows; only the empty text differs.
        if (channels != null) {
            for (ChannelRequest channel : channels) {
                items.add(new PlaylistItem(channel));
            }
        }
        setEmptyText(getString(channels == null ? R.string.playlist_unreadable : R.string.playlist_empty));
        // requireContext throws if the fragment is detached, so this must be called while it is
        // attached, as PlaybackActivity does from the main thread.
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The items come from the adapter built in setChannels, so the cast holds for every row.
        PlaylistItem item = (PlaylistItem) listView.getItemAtPosition(position);
        ((PlaybackFragment.PlaybackCallbacks) requireActivity()).onPlaylistItemSelected(item.channel, position, item);
    }

    /**
     * A row: the channel's number and name.
     */
    public static class PlaylistItem {
        public final ChannelRequest channel;

        public PlaylistItem(ChannelRequest channel) {
            this.channel = channel;
        }

        @Override
        public String toString() {
            // Shows the 0-based number plus one, so number 0 with the name News reads "1  News".
            return (channel.number + 1) + "  " + channel.name;
        }
    }
}
