/*
 * Process-wide singleton that turns an M3U stream into the channel list the player uses. load runs
 * the parser into a fresh ChannelCollection, flushes it, converts each stored ChannelInfo into a
 * ChannelRequest and then replaces channels as a whole. Because the field is volatile and never
 * mutated in place, readers on other threads see either the old list or the complete new one.
 */
package app.tv.client.data.remote.api.channels;

import app.data.channel.ChannelInfo;
import app.data.source.ChannelList;
import app.data.source.ParseContext;
import app.data.store.ChannelCollection;
import app.playlist.m3u.M3uParser;
import app.tv.client.data.remote.api.channels.models.ChannelRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the channels of the loaded playlist.
 */
public class ChannelManager {
    private static final ChannelManager INSTANCE = new ChannelManager();
    private static final int BATCH_SIZE = 100;

    /**
     * One-shot: set before a locked channel is played, and consumed by the next playChannel.
     */
    public boolean skipPinCheck;
    /**
     * The loaded playlist's channels, in playlist order.
     */
    public volatile List<ChannelRequest> channels = new ArrayList<>();

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Parses an M3U playlist and makes its channels the channel list. Reads on the calling
     * thread, so it must not run on the main thread.
     */
    public List<ChannelRequest> load(InputStream inputStream) throws IOException {
        // Everything is created per call, so a second load never mixes with the first. A fresh
        // ChannelList starts numbering at 0 with no priority rules.
        List<ChannelInfo> store = new ArrayList<>();
        ChannelCollection collection = new ChannelCollection(store, BATCH_SIZE);
        M3uParser parser = new M3uParser();
        parser.parseContext = new ParseContext(new ChannelList(), collection);
        parser.parse(inputStream);
        // parse leaves the last, partial batch for the caller.
        collection.flush();
        List<ChannelRequest> channels = new ArrayList<>();
        for (ChannelInfo info : store) {
            // The parsed index becomes the request's id. number is kept for display, where both
            // the bar and the list add one to it.
            channels.add(new ChannelRequest(info.index, info.name, info.url, info.userAgent, info.number));
        }
        // This is assigned last, so if parse throws, the exception propagates and the previous
        // list stays in place.
        this.channels = channels;
        return channels;
    }
}
