/*
 * Checks that PlayerErrorMessageProvider maps a PlaybackException's error code to one of four
 * strings: network, source, decoder, or a general playback message. assertMessage builds an
 * exception carrying only an error code. It then compares the text element of the returned pair
 * with the expected string resource.
 */
package app.tv.client.ui.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.exoplayer2.PlaybackException;
import com.pa.originaltv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerErrorMessageProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PlayerErrorMessageProvider provider = new PlayerErrorMessageProvider(context);

    private void assertMessage(int message, int errorCode) {
        PlaybackException error = new PlaybackException(null, null, errorCode);
        // Only the pair's second element, the text, is compared; its first element is not checked.
        assertEquals(context.getString(message), provider.getErrorMessage(error).second);
    }

    @Test
    public void messageFollowsTheErrorKind() {
        assertMessage(R.string.error_network, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
        assertMessage(R.string.error_source, PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED);
        assertMessage(R.string.error_decoder, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED);
        // ERROR_CODE_UNSPECIFIED belongs to none of the other kinds, so it falls to the general
        // message.
        assertMessage(R.string.error_playback, PlaybackException.ERROR_CODE_UNSPECIFIED);
    }
}
