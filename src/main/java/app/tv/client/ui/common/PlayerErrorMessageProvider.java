/*
 * Maps an ExoPlayer PlaybackException to one of four localized strings by dividing its errorCode
 * by 1000, so only the code's family matters, not the exact code.
 */
package app.tv.client.ui.common;

import android.content.Context;
import android.util.Pair;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.pa.originaltv.R;

/**
 * The player view's message for a playback error, by the error's kind.
 */
public class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {
    private final Context context;

    public PlayerErrorMessageProvider(Context context) {
        this.context = context;
    }

    @Override
    public Pair<Integer, String> getErrorMessage(PlaybackException error) {
        int message;
        // Error codes are grouped by thousands: 2xxx I/O, 3xxx parsing, 4xxx decoding.
        switch (error.errorCode / 1000) {
            case 2:
                message = R.string.error_network;
                break;
            case 3:
                message = R.string.error_source;
                break;
            case 4:
                message = R.string.error_decoder;
                break;
            // Every other family lands here. For example, 1001 / 1000 is 1 and any code under 1000
            // gives 0, so both get the generic playback message.
            default:
                message = R.string.error_playback;
                break;
        }
        // The text is resolved through the context given at construction.
        return Pair.create(0, context.getString(message));
    }
}
