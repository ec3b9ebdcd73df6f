/*
 * The channel bar inflated from view_player_control. setChannel copies a ChannelRequest into the
 * labels and toggles, and the set...Listener methods attach the caller's listeners to the buttons.
 * show, hide and isShowing use the view's own visibility as the only state. The view model and
 * player are only held in public fields, and listeners that flip a channel's marks call setChannel
 * afterwards to redraw the bar.
 */
package com.pa.originaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.exoplayer2.Player;
import com.pa.originaltv.R;

import app.player.playback.PlaybackViewModel;
import app.tv.client.data.remote.api.channels.models.ChannelRequest;

/**
 * The channel bar: the channel's number and name, its favourite and lock marks, and settings.
 */
public class PlayerControlView extends LinearLayout {
    public PlaybackViewModel viewModel;
    public Player player;
    private final TextView numberView;
    private final TextView nameView;
    private final ToggleButton favoriteButton;
    private final ToggleButton lockButton;
    private final View settingsButton;

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the layout's children inside this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_player_control, this, true);
        numberView = findViewById(R.id.channel_number);
        nameView = findViewById(R.id.channel_name);
        favoriteButton = findViewById(R.id.favorite_button);
        lockButton = findViewById(R.id.lock_button);
        settingsButton = findViewById(R.id.settings_button);
    }

    public void setViewModel(PlaybackViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Starts hidden, for a newly built player.
     */
    public void init() {
        hide();
    }

    /**
     * Shows the channel, or an empty bar for null.
     */
    public void setChannel(ChannelRequest channel) {
        // number is 0-based, so the first channel shows as "1"; a null channel clears both labels.
        numberView.setText(channel == null ? "" : String.valueOf(channel.number + 1));
        nameView.setText(channel == null ? "" : channel.name);
        // The buttons' checked states are overwritten here from the channel, so the bar always
        // mirrors the object passed in.
        favoriteButton.setChecked(channel != null && channel.favorite);
        lockButton.setChecked(channel != null && channel.locked);
    }

    public void setFavoriteToggleListener(OnClickListener listener) {
        favoriteButton.setOnClickListener(listener);
    }

    public void setLockToggleListener(OnClickListener listener) {
        lockButton.setOnClickListener(listener);
    }

    public void setSettingsClickListener(OnClickListener listener) {
        settingsButton.setOnClickListener(listener);
    }

    /**
     * With focus, the bar takes the focus so its buttons can be reached with keys.
     */
    public void show(boolean focus) {
        setVisibility(VISIBLE);
        if (focus) {
            // Focus goes to the favourite button, so key navigation starts there.
            favoriteButton.requestFocus();
        }
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space and cannot hold
        // focus.
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
