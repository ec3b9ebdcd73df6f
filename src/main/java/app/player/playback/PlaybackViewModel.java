package app.player.playback;

import androidx.lifecycle.ViewModel;

/**
 * The playback screen's view model, kept across configuration changes; it holds no state yet.
 */
public class PlaybackViewModel extends ViewModel {
}
