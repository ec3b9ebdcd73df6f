/*
 * Hands out a fresh OkHttpClient.Builder on every call, so callers never share builder settings.
 */
package common.net;

import okhttp3.OkHttpClient;

public final class HttpClients {
    /**
     * A new builder for each of the app's clients.
     */
    public static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder();
    }
}
