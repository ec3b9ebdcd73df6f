/*
 * Buffers parsed channels in the public channels list, and flush moves all of them into the store
 * list given at construction. The caller owns the store and reads it after the last flush.
 */
package app.data.store;

import app.data.channel.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects parsed channels and writes them to the store in batches.
 */
public class ChannelCollection {
    public final List<ChannelInfo> channels = new ArrayList<>();
    public final int batchSize;
    private final List<ChannelInfo> store;

    /**
     * store is the list the app reads its channels from.
     */
    public ChannelCollection(List<ChannelInfo> store, int batchSize) {
        this.store = store;
        this.batchSize = batchSize;
    }

    /**
     * Writes the pending channels to the store and empties channels.
     */
    public void flush() {
        // The copy must come before the clear, because the reverse order would drop the pending
        // channels. An empty buffer adds nothing.
        store.addAll(channels);
        channels.clear();
    }
}
