package app.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ToggleButton;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.pa.originaltv.MainApplication;
import com.pa.originaltv.PlaybackTestBase;
import com.pa.originaltv.R;
import com.pa.originaltv.model.io.models.ActivateResponse;

import app.player.RetryPolicy;
import app.tv.client.data.remote.api.channels.ChannelManager;
import app.tv.client.data.remote.api.channels.models.ChannelInfo;
import app.tv.client.data.remote.api.channels.models.ChannelRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlaybackFragmentTest extends PlaybackTestBase {
    private void launchTwoChannels() throws Exception {
        launch("#EXTM3U\n#EXTINF:-1,Zero\n" + url("/zero") + "\n#EXTINF:-1,One\n" + url("/one") + "\n");
    }

    @Test
    public void requestCarriesTheChosenUserAgent() throws Exception {
        // Three channels: the first two carry no user-agent attribute, and the third sets its own.
        launch("#EXTM3U\n#EXTINF:-1,Zero\n" + url("/zero") + "\n#EXTINF:-1,One\n" + url("/one") + "\n"
                + "#EXTINF:-1 user-agent=\"Own/1\",Two\n" + url("/two") + "\n");
        MainApplication.activateResponse = new ActivateResponse(new String[]{"Activated/0"});
        // activateResponse is static and outlives this test, so the finally block resets it even
        // when an assertion fails.
        try {
            // The expected headers are the activation response's agent for the first channel,
            // MainApplication.defaultUserAgent for the second, and the playlist's own attribute
            // for the third.
            tap(0);
            assertEquals("Activated/0", requestFor("/zero").getHeader("User-Agent"));
            tap(1);
            assertEquals(MainApplication.defaultUserAgent, requestFor("/one").getHeader("User-Agent"));
            tap(2);
            assertEquals("Own/1", requestFor("/two").getHeader("User-Agent"));
        } finally {
            MainApplication.activateResponse = null;
        }
    }

    @Test
    public void rtmpChannelTakesTheRtmpSource() throws Exception {
        launch("#EXTM3U\n#EXTINF:-1,Radio\nrtmp://127.0.0.1/live/radio\n");
        List<IOException> errors = new ArrayList<>();
        // The policy is replaced before the tap, so every load error passes through this override
        // and is recorded, while the delays stay those of RetryPolicy.
        fragment.loadErrorPolicy = new RetryPolicy() {
            @Override
            public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
                errors.add(loadErrorInfo.exception);
                return super.getRetryDelayMsFor(loadErrorInfo);
            }
        };
        tap(0);
        // The error is raised off the main thread, so the looper is run until one arrives or
        // idleUntil's five seconds pass; a message naming RTMP shows the rtmp data source took the
        // load.
        idleUntil(() -> !errors.isEmpty());
        assertTrue(errors.get(0).getMessage().contains("RTMP"));
    }

    @Test
    public void lockedChannelPlaysOnlyOnceTheDialogIsConfirmed() throws Exception {
        launchTwoChannels();
        // Marks the first channel locked on the shared ChannelManager list, so tapping it opens a
        // confirm dialog instead of playing.
        ChannelRequest locked = ChannelManager.getInstance().channels.get(0);
        locked.locked = true;

        tap(0);
        // Cancelling leaves no current channel; the looper is idled so that the work posted by the
        // click runs before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.currentChannel);

        tap(0);
        // Confirming the same dialog makes the locked channel current and sends its stream
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(locked, fragment.currentChannel);
        assertNotNull(requestFor("/zero"));
    }

    @Test
    public void barButtonsFlipTheChannel() throws Exception {
        launchTwoChannels();
        tap(1);
        ChannelRequest channel = fragment.currentChannel;
        ToggleButton favorite = activity.findViewById(R.id.favorite_button);
        ToggleButton lock = activity.findViewById(R.id.lock_button);

        // One click on each toggle marks the channel favorite and pins it, and checks both
        // buttons; a second lock click unpins it and unchecks the button.
        favorite.performClick();
        lock.performClick();

        assertTrue(channel.favorite && favorite.isChecked());
        assertTrue(ChannelInfo.isPinned(channel) && lock.isChecked());
        lock.performClick();
        assertFalse(ChannelInfo.isPinned(channel) || lock.isChecked());
    }

    @Test
    public void clickOnTheScreenTogglesTheControls() throws Exception {
        launchTwoChannels();
        tap(1);
        // Playing a channel shows the control bar, and each click on the screen layout flips it.
        assertTrue(fragment.controlView.isShowing());
        fragment.screenLayout.performClick();
        assertFalse(fragment.controlView.isShowing());
        fragment.screenLayout.performClick();
        assertTrue(fragment.controlView.isShowing());
    }

    @Test
    public void settingsChoiceChangesTheResizeMode() throws Exception {
        launchTwoChannels();
        tap(1);
        activity.findViewById(R.id.settings_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem takes a list position, so this relies on the settings dialog listing each
        // resize mode at the position equal to its AspectRatioFrameLayout constant.
        shadowOf(dialog).clickOnItem(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, fragment.playerView.getResizeMode());
    }

    @Test
    public void endedFiniteStreamCompletesAndEndedAfterBufferingTimesOut() throws Exception {
        launchTwoChannels();
        tap(1);
        // With the stream not live, STATE_ENDED counts as completion and brings the playlist back
        // at once; a new PlayerListener is called directly, so no real player event is needed.
        fragment.progressState.isLive = false;
        fragment.new PlayerListener().onPlayerStateChanged(true, Player.STATE_ENDED);
        assertTrue(activity.isPlaylistShowing());

        // A live stream that was ready and had been buffering when it ended is instead given a
        // delay before it is replayed.
        fragment.progressState.isLive = true;
        fragment.progressState.ready = true;
        fragment.previousPlaybackState = Player.STATE_BUFFERING;
        fragment.new PlayerListener().onPlayerStateChanged(true, Player.STATE_ENDED);
        // The 4900 and 100 ms steps bracket a five-second delay: the state must still be ready
        // just before it and reset just after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(fragment.progressState.ready);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The buffering timeout replays the channel, which resets the progress state.
        assertFalse(fragment.progressState.ready);
    }

    @Test
    public void playbackStateSurvivesAParcel() {
        PlaybackFragment.PlaybackState state = new PlaybackFragment.PlaybackState();
        state.url = "http://host/live";
        state.playWhenReady = false;
        state.windowIndex = 2;
        state.positionMs = 1234;
        // A non-default bitrate limit makes the final equality check compare a value that differs
        // from the defaults.
        state.trackParameters = state.trackParameters.buildUpon().setMaxVideoBitrate(800000).build();
        // Writes the state, rewinds the parcel to its start, and reads it back through CREATOR, as
        // a restore of saved state would.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        PlaybackFragment.PlaybackState copy = (PlaybackFragment.PlaybackState) PlaybackFragment.PlaybackState.CREATOR.createFromParcel(parcel);

        assertEquals(state.url, copy.url);
        assertFalse(copy.playWhenReady);
        assertEquals(2, copy.windowIndex);
        assertEquals(1234, copy.positionMs);
        assertEquals(state.trackParameters, copy.trackParameters);
    }
}
