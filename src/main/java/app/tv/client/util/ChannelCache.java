/*
 * An android.util.LruCache keyed by channel id. sizeOf is not overridden, so each entry counts as
 * one, maxSize is an entry count, and the least recently used entry is evicted first.
 */
package app.tv.client.util;

import android.content.Context;
import android.util.LruCache;

import app.tv.client.data.remote.api.channels.models.ChannelRequest;

/**
 * Keeps the most recently used channels by id, up to maxSize of them.
 */
public class ChannelCache extends LruCache<Integer, ChannelRequest> {
    public final Context context;

    public ChannelCache(Context context, int maxSize) {
        super(maxSize);
        this.context = context;
    }
}
