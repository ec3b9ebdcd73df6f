/*
 * Bundles the playlist state with the collection a parser writes to. Both references are fixed at
 * construction and shared with whoever built them.
 */
package app.data.source;

import app.data.store.ChannelCollection;

/**
 * Where a parser puts the channels it reads.
 */
public class ParseContext {
    public final ChannelList channelList;
    public final ChannelCollection collection;

    public ParseContext(ChannelList channelList, ChannelCollection collection) {
        this.channelList = channelList;
        this.collection = collection;
    }
}
