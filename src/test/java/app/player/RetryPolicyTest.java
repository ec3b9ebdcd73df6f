/*
 * Checks the load-error policy that the playback fragment installs: the retry delay for each error
 * count, that retries never run out, and which message each kind of error puts on the player view.
 * shownFor clears the view's message, passes one error through the fragment's own policy, and
 * reads back what the view shows. Each check therefore sees only the effect of that one error. The
 * second test repeats the timeout case while a channel plays, and also expects the playlist to
 * come back.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.pa.originaltv.PlaybackTestBase;
import com.pa.originaltv.R;

import org.junit.Test;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class RetryPolicyTest extends PlaybackTestBase {
    private static final DataSpec DATA_SPEC = new DataSpec(Uri.parse("http://host/live"));

    private static LoadErrorHandlingPolicy.LoadErrorInfo error(IOException exception, int errorCount) {
        // Only the exception and the error count vary between calls; the load event (task id 1,
        // elapsed time 0) and the media data for a media load of DATA_SPEC are fixed.
        return new LoadErrorHandlingPolicy.LoadErrorInfo(new LoadEventInfo(1, DATA_SPEC, 0),
                new MediaLoadData(C.DATA_TYPE_MEDIA), exception, errorCount);
    }

    /**
     * The message that the fragment's own policy shows for the error, or null.
     */
    private CharSequence shownFor(IOException exception, int errorCount) {
        // Clearing first means a null result proves that this call set no message, rather than
        // passing over one left by an earlier call.
        fragment.playerView.setCustomErrorMessage(null);
        fragment.loadErrorPolicy.getRetryDelayMsFor(error(exception, errorCount));
        return errorMessage();
    }

    @Test
    public void retryRules() throws Exception {
        launch("#EXTM3U\n");
        RetryPolicy policy = fragment.loadErrorPolicy;
        // Errors 1 to 5 give 0, 1000, 2000, 3000 and 3000 ms: the delay grows by a second per
        // error and stops at three seconds.
        long[] delays = {0, 1000, 2000, 3000, 3000};
        for (int i = 0; i < delays.length; i++) {
            assertEquals(delays[i], policy.getRetryDelayMsFor(error(new EOFException(), i + 1)));
        }
        // Integer.MAX_VALUE as the minimum retry count means a media load is never given up on.
        assertEquals(Integer.MAX_VALUE, policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA));

        // A timeout shows its message on the very first error, while a plain IOException stays
        // silent through its tenth error and shows the load message on the eleventh.
        assertEquals(activity.getString(R.string.error_timeout), shownFor(new SocketTimeoutException(), 1).toString());
        assertNull(shownFor(new IOException(), 10));
        assertEquals(activity.getString(R.string.error_load), shownFor(new IOException(), 11).toString());
        // End-of-stream errors stay silent even at the eleventh error, whether they are bare or
        // wrapped as the cause's cause of an HttpDataSourceException.
        assertNull(shownFor(new EOFException(), 11));
        assertNull(shownFor(new HttpDataSource.HttpDataSourceException(new IOException(new EOFException()), DATA_SPEC,
                PlaybackException.ERROR_CODE_IO_UNSPECIFIED, HttpDataSource.HttpDataSourceException.TYPE_READ), 11));
    }

    @Test
    public void timeoutWhilePlayingShowsTheMessageAndThePlaylist() throws Exception {
        launch("#EXTM3U\n#EXTINF:-1,Zero\n" + url("/zero") + "\n");
        tap(0);
        assertEquals(activity.getString(R.string.error_timeout), shownFor(new SocketTimeoutException(), 1).toString());
        assertTrue(activity.isPlaylistShowing());
    }
}
