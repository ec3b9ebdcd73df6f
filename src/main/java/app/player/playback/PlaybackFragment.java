/*
 * Plays channel streams in an ExoPlayer-backed fragment whose host activity must implement
 * PlaybackCallbacks. initializePlayer builds the track selector, load control, extractors, HTTP
 * client and player, and wires them to the views. playChannel chooses a data source for the
 * channel URL, restores any saved position for that same URL and prepares the player.
 * releasePlayer saves position and track settings into PlaybackState before tearing everything
 * down. Lifecycle methods pair these calls by API level, and PlayerListener reacts to buffering,
 * ready and ended states and to track changes.
 */
package app.player.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.pa.originaltv.MainApplication;
import com.pa.originaltv.R;
import com.pa.originaltv.model.io.models.ActivateResponse;
import com.pa.originaltv.presentation.view.activity.PlaybackActivity;
import com.pa.originaltv.presentation.view.custom.PlayerControlView;
import com.pa.originaltv.presentation.view.custom.ScreenLayout;
import com.pa.originaltv.presentation.view.fragments.PlaylistFragment;

import app.player.RetryPolicy;
import app.tv.client.data.remote.api.channels.ChannelManager;
import app.tv.client.data.remote.api.channels.models.ChannelInfo;
import app.tv.client.data.remote.api.channels.models.ChannelRequest;
import app.tv.client.helpers.gestures.GestureListener;
import app.tv.client.ui.common.PlayerErrorMessageProvider;
import app.tv.client.util.AppSettings;
import app.tv.client.util.ChannelCache;
import common.net.HttpClients;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import java.util.List;
import java.util.Objects;

/**
 * A fragment for displaying video content from a URI.
 */
public class PlaybackFragment extends Fragment implements ScreenLayout.DispatchKeyEventHandler,
                                                          ScreenLayout.DispatchTouchEventHandler {
    public static final int DEFAULT_INDEX = 0;
    
    /**
     * Root container that forwards key and touch events to this fragment; set by initializePlayer
     * and cleared by releasePlayer.
     */
    public ScreenLayout screenLayout;
    
    /**
     * Rebuilt on each initializePlayer with the shared cookie jar; every OkHttp data source made
     * by playChannel reads through it.
     */
    public OkHttpClient httpClient;
    /**
     * Resume data for one stream URL; playChannel replaces it when the URL changes, so a saved
     * position is only reused for the same URL.
     */
    public PlaybackState playbackState;
    
    /**
     * Non-null only between initializePlayer and releasePlayer; onResume uses null here to decide
     * whether to rebuild.
     */
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    
    public View audioTrackView;
    public TextView audioTrackTitle;
    
    /**
     * Last Tracks object handled by onTracksChanged; initializePlayer resets it to null so the
     * first tracks event of a new player is never skipped by the identity check.
     */
    public Tracks currentTracks;
    
    /**
     * Load-error policy passed to every media source from createMediaSource; a fresh one is made
     * on each initializePlayer.
     */
    public RetryPolicy loadErrorPolicy;
    
    /**
     * Made by initializePlayer; every source that createMediaSource builds extracts with it.
     */
    public DefaultExtractorsFactory extractorsFactory;
    
    public GestureDetector gestureDetector;
    
    public PlayerView playerView;
    public PlayerControlView controlView;
    
    public PlayerErrorMessageProvider errorMessageProvider;
    
    /**
     * Reset by every playChannel that passes the pin check, filled on the first STATE_READY after
     * that, and read on STATE_ENDED to decide whether playback really completed.
     */
    public ProgressState progressState = new ProgressState();
    
    public boolean hasStarted;
    
    public TextView channelNumberView;
    
    public Unbinder unbinder;
    
    /**
     * Holds the state from the previous onPlayerStateChanged call, -1 before the first one;
     * STATE_ENDED uses it to tell whether the player came straight from buffering.
     */
    public int previousPlaybackState = -1;
    
    /**
     * Host activity, set in onAttach and cleared in onDetach; every use checks it for null first.
     */
    public PlaybackCallbacks callbacks;
    
    public PlaybackViewModel viewModel;
    
    public ChannelCache channelCache = new ChannelCache(null, 0x14);
    
    /**
     * Applied to playerView in initializePlayer; replaced by the RESIZE_MODE argument when one is
     * given.
     */
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
    /**
     * Used as the buffer needed before playback starts; onCreate overwrites it whenever an
     * arguments bundle exists, and Bundle.getInt gives 0 when BUFFER_SIZE is absent.
     */
    public int bufferSizeMs = 5000;
    
    /**
     * Posted on playerView by PlayerListener; every state change and releasePlayer remove it
     * first, so at most one delay posted by the listener is pending at a time.
     */
    public final Runnable bufferingTimeoutTask = new BufferingTimeoutTask(this);
    /**
     * Set to the channel id once the player reaches STATE_READY; requestedChannelId is set by
     * playChannel with autoPlay when the playlist is hidden. releasePlayer resets both to -1.
     */
    public int playingChannelId = -1;
    public int requestedChannelId = -1;
    /**
     * Assigned only after the pin check passes, even if the views are not ready yet, so onResume
     * can replay it later; it may be null.
     */
    public ChannelRequest currentChannel;
    
    /**
     * Requires initializePlayer to have run, since it reads extractorsFactory and loadErrorPolicy.
     * DefaultMediaSourceFactory picks the source type from the URI, and the data source factory
     * passed in decides transport and headers.
     */
    public final MediaSource createMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        MediaItem mediaItem = MediaItem.fromUri(uri);
        DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(
                dataSourceFactory,
                extractorsFactory
        );
        return defaultMediaSourceFactory
                .setLoadErrorHandlingPolicy(loadErrorPolicy)
                .createMediaSource(mediaItem);
    }
    
    /**
     * Does nothing without an activity and throws if the root view does not exist yet. It looks up
     * the views, builds the helpers and player, then attaches the player to both views. It is
     * reached from onStart on API above 23 and from onResume when the player is null or on API 23
     * and lower.
     */
    public final void initializePlayer() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        if (callbacks != null) {
            // Told before any player component is built, so the host sees the old fields still in
            // place.
            callbacks.onBeforePlayerInit();
        }
        View view = getView();
        Objects.requireNonNull(
                view,
                "onCreateView must be called before calling initializePlayer. Root view is null"
        );
        PlayerView playerView = view.findViewById(R.id.player_view);
        this.playerView = playerView;
        audioTrackTitle = view.findViewById(R.id.audio_track_title);
        audioTrackView = view.findViewById(R.id.audio_track);
        channelNumberView = view.findViewById(R.id.top_channel_number_view);
        controlView = view.findViewById(R.id.control_view);
        // onActivityCreated runs before onStart and onResume, so the ViewModel exists by the time
        // this is reached.
        controlView.setViewModel(viewModel);
        screenLayout = view.findViewById(R.id.container);
        screenLayout.setDispatchKeyEventHandler(this);
        screenLayout.setDispatchTouchEventHandler(this);
        // The buffering spinner shows only while the player buffers with playWhenReady set.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        PlayerErrorMessageProvider errorMessageProvider = new PlayerErrorMessageProvider(context);
        this.errorMessageProvider = errorMessageProvider;
        playerView.setErrorMessageProvider(errorMessageProvider);
        loadErrorPolicy = new RetryPolicy();
        // The error listener gets this fragment, so load errors can act on the current channel.
        loadErrorPolicy.host = new ChannelErrorListener(this);
        AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, factory);
        // Cleared so the identity check in onTracksChanged cannot match a Tracks object from a
        // released player.
        currentTracks = null;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // Extension renderers are used when present, but core renderers are preferred where both
        // can handle a format.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        // Min and max buffer are both 50 s, so loading keeps about 50 s ahead. Playback starts
        // after bufferSizeMs and resumes 5 s after a rebuffer. Allocations are 64 KiB segments,
        // trimmed on reset. With time not prioritised, loading also stops once the
        // default byte target is reached.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS, DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
                        bufferSizeMs, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .setPrioritizeTimeOverSizeThresholds(false)
                .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
                .build();
        extractorsFactory = new DefaultExtractorsFactory();
        // Lets the TS reader treat non-IDR frames as keyframes, so streams that send no IDR frames
        // can still start decoding.
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
        
        OkHttpClient.Builder builder = HttpClients.newBuilder();
        
        // The application's cookie jar is reused when one exists; otherwise the app's cookie
        // handler is wrapped, so stream requests share cookies with the rest of the app.
        JavaNetCookieJar cookieJar = (MainApplication.cookieJar != null)
                ? MainApplication.cookieJar
                : new JavaNetCookieJar(MainApplication.cookieHandler);
        builder.cookieJar(cookieJar);
        
        httpClient = new OkHttpClient(builder);
        
        SimpleExoPlayer.Builder exoBuilder = new SimpleExoPlayer.Builder(context, renderersFactory);
        exoBuilder.setTrackSelector(trackSelector);
        exoBuilder.setLoadControl(loadControl);
        
        player = exoBuilder.build();
        player.addListener(new PlayerListener());
        // Set before any media is prepared, so playback starts as soon as enough data is buffered.
        player.setPlayWhenReady(true);
        Objects.requireNonNull(playerView, "The player view cannot be null");
        playerView.setResizeMode(resizeMode);
        playerView.setPlayer(player);
        // The built-in controller is off and the view ignores clicks, so taps reach screenLayout's
        // click listener and the custom controlView handles controls.
        playerView.setUseController(false);
        playerView.setClickable(false);
        controlView.setPlayer(player);
        controlView.init();
        
        screenLayout.setOnClickListener(new ControlClickListener(this));
        screenLayout.requestFocus();
        if (controlView != null) {
            controlView.setFavoriteToggleListener(new FavoriteToggleListener(this));
            controlView.setLockToggleListener(new LockToggleListener(this));
            controlView.setSettingsClickListener(new SettingsClickListener(this));
        }
        // The fling override only calls the parent, so gestures behave exactly as GestureListener
        // defines them.
        gestureDetector = new GestureDetector(getContext(),  new GestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
                return super.onFling(motionEvent, motionEvent1, velocityX, velocityY);
            }
        });
    }
    
    /**
     * Flow: pin check, reset of progress, storing the channel, data source choice, optional seek,
     * then prepare. It returns quietly if the channel is null or the player views are missing, as
     * they are before initializePlayer or after releasePlayer. PlayerListener calls it with
     * autoPlay false to restart a stream.
     */
    public void playChannel(ChannelRequest channel, boolean autoPlay) {
        // The skip flag is consumed by this call
        ChannelManager channelManager = ChannelManager.getInstance();
        boolean skipPinCheck = channelManager.skipPinCheck;
        channelManager.skipPinCheck = false;
        if (!skipPinCheck) {
            boolean contentPinned = ChannelInfo.isPinned(channel);
            if (contentPinned) {
                // Let the activity handle the pinned channel, then retry
                PlaybackCallbacks callbacks = this.callbacks;
                if (callbacks != null) {
                    // The retry reruns the pin check with the same arguments, so it only plays if
                    // ChannelManager.skipPinCheck is true by then.
                    callbacks.showDialog(() -> this.playChannel(channel, autoPlay));
                }
                return;
            }
        }
        // Cleared so the next STATE_READY measures duration and the live flag for the new stream
        // instead of keeping the old ones.
        this.progressState.ready = false;
        this.progressState.isLive = true;
        this.progressState.durationMs = C.TIME_UNSET;
        this.currentChannel = channel;
        // currentChannel is set before this check, so passing null also clears it.
        if (channel == null) {
            return;
        }
        FrameLayout playerView = this.playerView;
        // Missing views mean the player is not built; the request stays in currentChannel for
        // onResume.
        if (
                ((playerView == null) || this.trackSelector == null) ||
                        this.controlView == null
        ) {
            return;
        }
        PlaybackState playbackState = this.playbackState;
        // Example: playing the same URL again keeps its windowIndex and positionMs; a new URL
        // starts from a fresh state with windowIndex -1 and default track parameters.
        if ((playbackState == null) || !Objects.equals(channel.url, playbackState.url)) {
            this.playbackState = new PlaybackState();
            this.playbackState.url = channel.url;
        }
        this.playerView.setCustomErrorMessage(null);
        this.controlView.setChannel(this.currentChannel);
        // Restores the track choice saved for this URL, or the defaults for a new one.
        this.trackSelector.setParameters(this.playbackState.trackParameters);
        Objects.requireNonNull(
                this.getContext(),
                "getContext() cannot be null prepare media failed"
        );
        Uri uri = Uri.parse(channel.url);
        MediaSource mediaSource;
        if (channel.url.startsWith("rtmp://")) {
            mediaSource = this.createMediaSource(uri, new RtmpDataSourceFactory());
        } else if (TextUtils.isEmpty(channel.userAgent)) {
            OkHttpDataSource.Factory httpDataSourceFactory = new OkHttpDataSource.Factory(this.httpClient);
            int number = channel.number;
            ActivateResponse activateResponse = MainApplication.activateResponse;
            String userAgent;
            // The channel number indexes the activation user agents. Example: with 3 agents,
            // number 2 uses the third one and number 3 falls back to the default user agent, then
            // to an empty string.
            if (activateResponse != null && activateResponse.getUserAgents().length - 1 >= number) {
                userAgent = MainApplication.activateResponse.getUserAgents()[number];
            } else {
                userAgent = MainApplication.defaultUserAgent;
                if (userAgent == null) {
                    userAgent = "";
                }
            }
            mediaSource = this.createMediaSource(uri, httpDataSourceFactory.setUserAgent(userAgent));
        } else {
            // A channel with its own user agent sends it as is, ahead of any activation or default
            // agent.
            mediaSource = this.createMediaSource(
                    uri,
                    new OkHttpDataSource.Factory(this.httpClient).setUserAgent(channel.userAgent)
            );
        }
        if (mediaSource == null) {
            this.player.stop();
            
        } else {
            boolean hasSeek = false;
            // Resume from the saved position when the same stream is played again
            if (Objects.equals(channel.url, this.playbackState.url)) {
                playbackState = this.playbackState;
                int windowIndex = playbackState.windowIndex;
                // windowIndex -1 marks a state with no saved position. Example: a saved
                // windowIndex 0 with positionMs 12000 seeks to 12 s before preparing.
                hasSeek = windowIndex != -1;
                if (hasSeek) {
                    this.player.seekTo(windowIndex, playbackState.positionMs);
                }
            }
            // resetPosition is true only when no seek was made, so a restored position is kept;
            // resetState false keeps the current playlist and track state.
            this.player.prepare(
                    mediaSource,
                    !hasSeek,
                    false
            );
            this.player.setPlayWhenReady(true);
        }
        // Restarts from PlayerListener pass false and skip the control overlay and
        // requestedChannelId update.
        if (!autoPlay) {
            return;
        }
        if (this.callbacks != null) {
            // Controls appear only when the playlist is hidden.
            if (!this.callbacks.isPlaylistShowing()) {
                this.requestedChannelId = this.currentChannel.id;
                this.controlView.show(false);
            }
        }
        
    }
    
    /**
     * Saves state before release so position and track parameters come from the live player.
     * Afterwards the views and helpers are null, so playChannel returns early until
     * initializePlayer runs again.
     */
    public final void releasePlayer() {
        try {
            SimpleExoPlayer player = this.player;
            if (player != null) {
                if (playbackState != null) {
                    this.savePlaybackState();
                }
                player.release();
                requestedChannelId = -1;
                playingChannelId = -1;
                this.player = null;
                FrameLayout playerView = this.playerView;
                if (playerView != null) {
                    // The pending timeout is removed so it cannot run after the player is gone.
                    playerView.removeCallbacks(bufferingTimeoutTask);
                }
                this.playerView = null;
                this.screenLayout = null;
                this.trackSelector = null;
                this.gestureDetector = null;
                this.errorMessageProvider = null;
                this.loadErrorPolicy = null;
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Copies the selector's parameters and the player's position into playbackState and reports it
     * to the host. It runs on release and on every onTracksChanged.
     */
    public final void savePlaybackState() {
        PlaybackState playbackState = this.playbackState;
        if (playbackState == null) {
            return;
        }
        DefaultTrackSelector trackSelector = this.trackSelector;
        if (trackSelector != null) {
            playbackState.trackParameters = trackSelector.getParameters();
        }
        Player player = this.player;
        if (player != null) {
            playbackState.playWhenReady = player.getPlayWhenReady();
            playbackState.windowIndex = player.getCurrentWindowIndex();
            // Content position leaves out inserted ads, and it is clamped so a negative value is
            // stored as 0.
            playbackState.positionMs = Math.max(0L, player.getContentPosition());
            
        }
        PlaybackFragment.PlaybackCallbacks callbacks = this.callbacks;
        if (callbacks != null) {
            callbacks.onPlaybackStateUpdated(this.playbackState);
        }
        
    }
    
    /**
     * The ViewModel is scoped to this fragment and lives across view recreation.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        PlaybackCallbacks callbacks = this.callbacks;
        if (callbacks != null) {
            callbacks.onPlayerReady();
        }
        this.viewModel = new ViewModelProvider(this).get(PlaybackViewModel.class);
        AppSettings.init(this.getContext());
        if (this.screenLayout != null) {
            this.screenLayout.requestFocus();
            this.screenLayout.post(new FirstFrameTask(this));
        }
        
        
    }
    
    /**
     * Fails fast when the host activity does not implement PlaybackCallbacks, so later code can
     * rely on a callback object until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PlaybackFragment.PlaybackCallbacks)) {
            throw new RuntimeException(
                    context.toString() +
                            " must implement PlaybackCallbacks"
            );
        }
        this.callbacks = (PlaybackFragment.PlaybackCallbacks) context;
    }
    
    /**
     * Reads the optional RESIZE_MODE and BUFFER_SIZE arguments before any player is built.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            resizeMode = arguments.getInt("RESIZE_MODE", resizeMode);
            bufferSizeMs = arguments.getInt("BUFFER_SIZE");
        }
        // A new state per fragment creation, so saved positions do not carry over when the
        // fragment is recreated.
        this.playbackState = new PlaybackState();
    }
    
    /**
     * Inflates without attaching to the parent; player views are looked up later in
     * initializePlayer, not here.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_player, viewGroup, false);
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.unbind();
        }
        
    }
    
    /**
     * Cleared so listener events after detach skip every callback.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }
    
    /**
     * releasePlayer runs on every pause whatever the API level, so onResume later finds the player
     * null and rebuilds it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.onPause();
            }
        }
        
        this.releasePlayer();
    }
    
    /**
     * On API above 23 the first resume after onStart finds a player already built; after a pause
     * it is null and is rebuilt here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23 || this.player == null) {
            this.initializePlayer();
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.onResume();
            }
        }
        
        // Replays the last channel, which goes through the pin check again; a null channel only
        // resets progress.
        this.playChannel(this.currentChannel, true);
    }
    
    /**
     * On API above 23 the player is built when the fragment becomes visible, before onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            this.initializePlayer();
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.onResume();
            }
        }
        
    }
    
    /**
     * releasePlayer does nothing here if onPause has already released the player.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.onPause();
            }
        }
        
        this.releasePlayer();
    }
    
    /**
     * Contract the host activity must fulfill; onAttach enforces it, and the fragment calls it for
     * player setup, pin dialogs, playlist checks, format and state updates and completion.
     */
    public interface PlaybackCallbacks {
        boolean onChannelSelected(ChannelRequest channel, int position);
        
        boolean onPlaylistItemSelected(ChannelRequest channel, int position, PlaylistFragment.PlaylistItem item);
        
        void onPlayerReady();
        
        /**
         * Called on every STATE_READY with the player's current video format, which is null when
         * there is no video track.
         */
        void onVideoFormatChanged(Format format);
        
        void onStateSaved();
        
        /**
         * Called after each savePlaybackState with the same state object the fragment keeps using.
         */
        void onPlaybackStateUpdated(PlaybackState state);
        
        void onPlayerError();
        
        /**
         * Checked before showing or hiding controls, so the overlay stays untouched while the
         * playlist is on screen.
         */
        boolean isPlaylistShowing();
        
        void onResizeModeChanged(int resizeMode);
        
        /**
         * Receives an action that reruns playChannel with the original arguments.
         */
        void showDialog(PlaybackActivity.PlaybackAction action);
        
        void onSettingsRequested();
        /**
         * Called at the start of initializePlayer, before views and player are set up.
         */
        void onBeforePlayerInit();
        /**
         * Called only when a finite stream ends with its duration unchanged since STATE_READY.
         */
        void onPlaybackCompleted();
        
    }
    
    /**
     * Resume data for one stream URL, written into a Parcel so the host can keep it across process
     * or activity recreation.
     */
    public static class PlaybackState implements Parcelable {
        public static final Creator CREATOR = new Creator() {
            @Override
            public PlaybackState createFromParcel(Parcel parcel) {
                return new PlaybackState(parcel);
            }
            
            @Override
            public PlaybackState[] newArray(int size) {
                return new PlaybackState[size];
            }
        };
        public String url = "";
        public DefaultTrackSelector.Parameters trackParameters = new DefaultTrackSelector.ParametersBuilder()
                .build();
        public boolean playWhenReady = true;
        /**
         * -1 means no saved position, and playChannel then prepares from the default position.
         */
        public int windowIndex = -1;
        public long positionMs = C.TIME_UNSET;
        
        public PlaybackState() {
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        /**
         * Field order here must match the Parcel constructor: url, playWhenReady, windowIndex,
         * positionMs, then the track parameters bundle.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.url);
            // The boolean travels as byte 1 or 0, and the reader treats only 1 as true.
            parcel.writeByte(this.playWhenReady ? (byte) 1 : 0);
            parcel.writeInt(this.windowIndex);
            parcel.writeLong(this.positionMs);
            parcel.writeBundle(this.trackParameters.toBundle());
        }
        
        public PlaybackState(Parcel in) {
            this.url = in.readString();
            this.playWhenReady = in.readByte() == 1;
            this.windowIndex = in.readInt();
            this.positionMs = in.readLong();
            // The parameters' class loader is needed so the bundle's contents can be unparcelled.
            Bundle bundle = in.readBundle(DefaultTrackSelector.Parameters.class.getClassLoader());
            this.trackParameters = DefaultTrackSelector.Parameters.CREATOR.fromBundle(bundle);
        }
    }
    
    /**
     * Duration and live flag of the stream, measured once per playChannel at the first
     * STATE_READY.
     */
    public static class ProgressState {
        public boolean ready = false;
        public boolean isLive = true;
        public long durationMs = C.TIME_UNSET;
    }
    
    /**
     * Only onPlayerStateChanged and onTracksChanged act; onTimelineChanged is empty and every
     * other override forwards to the interface default.
     */
    public class PlayerListener implements Player.Listener {
        
        
        /**
         * Every state change first cancels any pending timeout, so a stream that leaves buffering
         * within 30 s never triggers it. Nothing runs once the player view is cleared by
         * releasePlayer.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            FrameLayout frameLayout = PlaybackFragment.this.playerView;
            if (frameLayout == null) {
                return;
            } else {
                frameLayout.removeCallbacks(PlaybackFragment.this.bufferingTimeoutTask);
                // A stream with an unknown duration counts as live here. Example: a live HLS
                // stream that buffers for 30 s runs the timeout task.
                if (playbackState == Player.STATE_BUFFERING) {
                    Player player = PlaybackFragment.this.player;
                    // Only live streams get a buffering timeout
                    if (player != null && (player.isCurrentWindowLive() || player.getDuration() == C.TIME_UNSET)) {
                        PlaybackFragment.this.playerView.postDelayed(
                                PlaybackFragment.this.bufferingTimeoutTask,
                                30000L
                        );
                    }
                } else if (playbackState == Player.STATE_READY) {
                    PlaybackFragment.ProgressState progressState = PlaybackFragment.this.progressState;
                    Player player = PlaybackFragment.this.player;
                    // ready stays true until the next playChannel, so later READY events after
                    // buffering keep the first measured duration.
                    if ((player != null) && !progressState.ready) {
                        progressState.durationMs = player.getDuration();
                        boolean live = false;
                        // Example: a stream reporting C.TIME_UNSET as duration is marked live even
                        // if the player does not flag its window as live.
                        if ((player.isCurrentWindowLive() || progressState.durationMs == C.TIME_UNSET)) {
                            live = true;
                        }
                        progressState.isLive = live;
                        progressState.ready = true;
                    }
                    ChannelInfo localChannel = PlaybackFragment.this.currentChannel;
                    if (localChannel != null) {
                        PlaybackFragment.this.playingChannelId = localChannel.id;
                    }
                    
                    // Any error text still on the view is cleared once playback is ready again.
                    PlaybackFragment.this.playerView.setCustomErrorMessage(null);
                    PlaybackFragment.PlaybackCallbacks callbacks = PlaybackFragment.this.callbacks;
                    if (callbacks != null) {
                        callbacks.onVideoFormatChanged(PlaybackFragment.this.player.getVideoFormat());
                        if (!PlaybackFragment.this.callbacks.isPlaylistShowing()) {
                            PlayerControlView playerControlView = PlaybackFragment.this.controlView;
                            if (playerControlView != null && playerControlView.isShowing()) {
                                PlaybackFragment.this.controlView.hide();
                            }
                        }
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    ProgressState progressState = PlaybackFragment.this.progressState;
                    Player player = PlaybackFragment.this.player;
                    // A finite stream that kept its duration has really ended
                    boolean ended;
                    // Example: a stream measured at 600000 ms on ready that still reports 600000
                    // ms at the end counts as completed; a changed or unknown duration does not.
                    if (
                            (((player != null) && !progressState.isLive) &&
                                    !player.isCurrentWindowLive()) &&
                                    player.getDuration() == progressState.durationMs
                    ) {
                        ended = true;
                    } else {
                        ended = false;
                    }
                    
                    if (ended) {
                        if (PlaybackFragment.this.callbacks != null) {
                            PlaybackFragment.this.callbacks.onPlaybackCompleted();
                        }
                    } else if (PlaybackFragment.this.previousPlaybackState == Player.STATE_BUFFERING) {
                        PlaybackFragment.this.playerView.postDelayed(PlaybackFragment.this.bufferingTimeoutTask, 5000L);
                    } else {
                        // Any other false end re-prepares the current channel without autoPlay, so
                        // the overlay stays as it is.
                        PlaybackFragment.this.playChannel(PlaybackFragment.this.currentChannel, false);
                    }
                }
                
                // Stored after the branches so STATE_ENDED compares against the state before this
                // one.
                PlaybackFragment.this.previousPlaybackState = playbackState;
                
            }
        }
        
        /**
         * The state is saved on every call, before the identity check, so track parameters are
         * current even for a repeated Tracks object.
         */
        @Override
        public void onTracksChanged(Tracks tracks) {
            PlaybackFragment.this.savePlaybackState();
            if (tracks == PlaybackFragment.this.currentTracks) {
                return;
            } else {
                // A type counts as unsupported when tracks of it exist but none pass
                // isTypeSupported, which with true also accepts tracks beyond the device's
                // declared capabilities.
                boolean videoUnsupported = tracks.containsType(C.TRACK_TYPE_VIDEO)
                        && !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO, true);
                
                boolean audioIgnored = tracks.containsType(C.TRACK_TYPE_AUDIO) &&
                        !tracks.isTypeSupported(C.TRACK_TYPE_AUDIO, true);
                
                if (audioIgnored && videoUnsupported) {
                    Toast.makeText(PlaybackFragment.this.getContext(),
                                   PlaybackFragment.this.getContext().getString(R.string.error_unsupported_audio_video), Toast.LENGTH_LONG
                    ).show();
                } else if (videoUnsupported) {
                    Toast.makeText(PlaybackFragment.this.getContext(), PlaybackFragment.this.getContext().getString(R.string.error_unsupported_video), Toast.LENGTH_LONG
                    ).show();
                } else if (audioIgnored) {
                    Toast.makeText(PlaybackFragment.this.getContext(), PlaybackFragment.this.getContext().getString(R.string.error_unsupported_audio), Toast.LENGTH_LONG
                    ).show();
                }
                
                PlaybackFragment.this.currentTracks = tracks;
                // Example: an audio-only stream has no supported video, so the audio panel shows
                // the channel name; the panel is hidden as soon as any supported video track
                // exists.
                boolean showAudio = tracks.containsType(C.TRACK_TYPE_AUDIO) &&
                        tracks.isTypeSupported(C.TRACK_TYPE_AUDIO, true) &&
                        !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO, true);
                
                if (showAudio) {
                    ChannelInfo localChannel = PlaybackFragment.this.currentChannel;
                    // A null channel shows an empty title rather than skipping the panel.
                    String text = (localChannel == null) ? "" : localChannel.name;
                    if (PlaybackFragment.this.audioTrackView != null) {
                        TextView titleView = PlaybackFragment.this.audioTrackTitle;
                        if (titleView != null) {
                            titleView.setText(text);
                            PlaybackFragment.this.audioTrackView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    View view = PlaybackFragment.this.audioTrackView;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                
            }
        }
        
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }
        
        @Override
        public void onIsLoadingChanged (boolean isLoading) {
            // Forwards to the default, so loading changes do not affect the UI here.
            Player.Listener.super.onIsLoadingChanged(
                    isLoading
            );
        }
        
        @Override
        public void onLoadingChanged(boolean loading) {
            Player.Listener.super.onLoadingChanged(
                    loading
            );
        }
        
        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {
            Player.Listener.super.onAvailableCommandsChanged(
                    availableCommands
            );
        }
        
        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
            Player.Listener.super.onTrackSelectionParametersChanged(
                    parameters
            );
        }
        
        @Override
        public void onCues(CueGroup cueGroup) {
            Player.Listener.super.onCues(
                    cueGroup
            );
        }
        
        @Override
        public void onCues(List cues) {
            Player.Listener.super.onCues(
                    cues
            );
        }
        
        @Override
        public void onMetadata(Metadata metadata) {
            Player.Listener.super.onMetadata(
                    metadata
            );
        }
        
        @Override
        public void onMediaItemTransition(com.google.android.exoplayer2.MediaItem mediaItem, int reason) {
            Player.Listener.super.onMediaItemTransition(
                    mediaItem,
                    reason
            );
        }
        
        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player.Listener.super.onPlayWhenReadyChanged(
                    playWhenReady,
                    reason
            );
        }
        
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Player.Listener.super.onPlaybackStateChanged(
                    playbackState
            );
        }
        
        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(
                    playbackSuppressionReason
            );
        }
        
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.Listener.super.onIsPlayingChanged(
                    isPlaying
            );
        }
        
        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.Listener.super.onRepeatModeChanged(
                    repeatMode
            );
        }
        
        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.Listener.super.onShuffleModeEnabledChanged(
                    shuffleModeEnabled
            );
        }
        
        @Override
        public void onPlayerError (PlaybackException error) {
            Player.Listener.super.onPlayerError(
                    error
            );
        }
        
        @Override
        public void onPlayerErrorChanged (PlaybackException error) {
            Player.Listener.super.onPlayerErrorChanged(
                    error
            );
        }
        
        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Player.Listener.super.onPositionDiscontinuity(
                    oldPosition,
                    newPosition,
                    reason
            );
        }
        
        @Override
        public void onPositionDiscontinuity(int reason) {
            Player.Listener.super.onPositionDiscontinuity(
                    reason
            );
        }
        
        @Override
        public void onPlaybackParametersChanged (PlaybackParameters playbackParameters) {
            Player.Listener.super.onPlaybackParametersChanged(
                    playbackParameters
            );
        }
        
        @Override
        public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
            Player.Listener.super.onSeekBackIncrementChanged(
                    seekBackIncrementMs
            );
        }
        
        @Override
        public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
            Player.Listener.super.onSeekForwardIncrementChanged(
                    seekForwardIncrementMs
            );
        }
        
        @Override
        public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
            Player.Listener.super.onMaxSeekToPreviousPositionChanged(
                    maxSeekToPreviousPositionMs
            );
        }
        
        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {
            Player.Listener.super.onAudioSessionIdChanged(
                    audioSessionId
            );
        }
        
        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
            Player.Listener.super.onAudioAttributesChanged(
                    audioAttributes
            );
        }
        
        @Override
        public void onVolumeChanged(float volume) {
            Player.Listener.super.onVolumeChanged(
                    volume
            );
        }
        
        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            Player.Listener.super.onSkipSilenceEnabledChanged(
                    skipSilenceEnabled
            );
        }
        
        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            Player.Listener.super.onDeviceInfoChanged(
                    deviceInfo
            );
        }
        
        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {
            Player.Listener.super.onDeviceVolumeChanged(
                    volume,
                    muted
            );
        }
        
        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Forwards to the default; sizing on screen comes from PlayerView and the resizeMode
            // applied at init.
            Player.Listener.super.onVideoSizeChanged(
                    videoSize
            );
        }
        
        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            Player.Listener.super.onSurfaceSizeChanged(
                    width,
                    height
            );
        }
        
        @Override
        public void onRenderedFirstFrame() {
            Player.Listener.super.onRenderedFirstFrame();
        }
        
        @Override
        public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
            Player.Listener.super.onPlaylistMetadataChanged(
                    mediaMetadata
            );
        }
        
        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            Player.Listener.super.onMediaMetadataChanged(
                    mediaMetadata
            );
        }
        
        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.Listener.super.onEvents(
                    player,
                    events
            );
        }
        
    }
    
}
