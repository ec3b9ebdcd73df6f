/*
 * Parses one M3U playlist and checks the channels the parser writes. It covers fields taken from
 * #EXTINF attributes, group inheritance, rule priorities matched against the URL, the dropping of
 * a line that is not a URL, and the naming of a URL with no #EXTINF. A ChannelCollection with
 * batch size 3 sits between the parser and the store list. So the test also checks that full
 * batches reach the list while the remainder stays in the collection.
 */
package app.playlist.m3u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.data.channel.ChannelInfo;
import app.data.source.ChannelList;
import app.data.source.ParseContext;
import app.data.store.ChannelCollection;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class M3uParserTest {
    @Test
    public void parsesChannelsByThePlaylistRules() throws IOException {
        // Five entries, of which "not-a-url" is dropped, leave four channels: three fill one
        // batch, and the bare URL is the fourth.
        String playlist = "#EXTM3U\n"
                + "#EXTINF:-1,First\nhttp://host/first\n"
                + "#EXTINF:-1 tvg-ID=\"NEWS1\" tvg-lang=\"en\" group-title=\"News\",News One\nhttp://host/vip/news\n"
                + "#EXTINF:-1,Inherits\nhttp://host/inherits\n"
                + "#EXTINF:-1,Dropped\nnot-a-url\n"
                + "http://host/bare\n";
        List<ChannelInfo> store = new ArrayList<>();
        ChannelCollection collection = new ChannelCollection(store, 3);
        ChannelList channelList = new ChannelList();
        channelList.rules = new ChannelList.ChannelRules();
        channelList.rules.defaultPriority = 1;
        // Only the news URL contains "vip", so only that channel gets priority 9 and the others
        // get the default 1.
        channelList.rules.entries.add(new ChannelList.ChannelRules.RuleEntry("vip", 9));
        M3uParser parser = new M3uParser();
        parser.parseContext = new ParseContext(channelList, collection);

        parser.parse(new ByteArrayInputStream(playlist.getBytes(StandardCharsets.UTF_8)));

        // One full batch of three is written; the fourth channel is left for the caller.
        assertEquals(3, store.size());
        assertEquals(1, collection.channels.size());
        ChannelInfo first = store.get(0);
        ChannelInfo news = store.get(1);
        ChannelInfo inherits = store.get(2);
        ChannelInfo bare = collection.channels.get(0);
        // A channel before any group-title falls in "All Channels" with group id 0; News becomes
        // group 1, and the next channel without a group-title inherits it.
        assertEquals("All Channels", first.group);
        assertEquals(0, first.groupId);
        // With no tvg-id the id comes from the lowercased name, and a given tvg-id is lowercased
        // too, so "NEWS1" becomes "news1".
        assertEquals("first", first.tvgId);
        assertEquals(1, first.rulePriority);
        assertEquals("news1", news.tvgId);
        assertNull(news.logo);
        assertEquals(1, news.groupId);
        assertEquals(9, news.rulePriority);
        assertEquals("News", inherits.group);
        assertEquals(1, inherits.groupId);
        // A URL with no #EXTINF line is still kept, named "Untitled" with a count.
        assertEquals("Untitled 1", bare.name);
        assertEquals("http://host/bare", bare.url);
        assertEquals(3, bare.number);
    }
}
