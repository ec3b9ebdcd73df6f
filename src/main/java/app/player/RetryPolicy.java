/*
 * ExoPlayer load error policy that retries each failed load after a delay that rises by one second
 * per error, up to three seconds, and reports some failures to the playback screen. Reporting
 * needs a host that is a ProviderHolder whose fragment is still attached to an activity; the
 * notifier is then posted to that activity's UI thread.
 */
package app.player;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import app.player.playback.ErrorNotifier;
import app.player.playback.PlaybackFragment;
import app.player.playback.ProviderHolder;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class RetryPolicy extends DefaultLoadErrorHandlingPolicy {
    public ActivityProvider host;

    public interface ActivityProvider {
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        if (host != null) {
            int errorCount = loadErrorInfo.errorCount;
            ProviderHolder providerHolder = (ProviderHolder) host;
            PlaybackFragment playbackFragment = providerHolder.playbackFragment;
            if (playbackFragment.getActivity() != null) {
                IOException exception = loadErrorInfo.exception;
                boolean shouldNotify;
                if (exception instanceof SocketTimeoutException) {
                    shouldNotify = true;
                } else if (errorCount > 10) {
                    shouldNotify = true;
                } else {
                    shouldNotify = false;
                }
                // End-of-stream errors, whether direct or nested two levels inside an HTTP data
                // source error, are never reported, and this overrides the checks above.
                if (exception instanceof EOFException) {
                    shouldNotify = false;
                }
                if (exception instanceof HttpDataSource.HttpDataSourceException) {
                    HttpDataSource.HttpDataSourceException httpDataSourceException = (HttpDataSource.HttpDataSourceException) exception;
                    if ((httpDataSourceException.getCause() instanceof IOException) && (httpDataSourceException.getCause().getCause() instanceof EOFException)) {
                        shouldNotify = false;
                    }
                }
                if (shouldNotify) {
                    playbackFragment.getActivity().runOnUiThread(new ErrorNotifier(playbackFragment, exception));
                }
            }
        }
        // Worked values: error count 1 gives 0 ms, 2 gives 1000, 3 gives 2000, and 4 or more give
        // 3000.
        return Math.min((loadErrorInfo.errorCount - 1) * 1000, 3000);
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // Integer.MAX_VALUE lets loads keep retrying instead of failing after a minimum count.
        return Integer.MAX_VALUE;
    }
}
