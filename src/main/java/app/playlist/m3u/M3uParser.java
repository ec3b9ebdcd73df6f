/*
 * Parses an M3U playlist into channels. parse reads the stream line by line. parseExtInf turns
 * each #EXTINF line into a pending Channel holding its attributes and title. The next line that is
 * not a comment goes to parseUrl as the address, then to flushChannel, which sets group, group id
 * and index and, when a ParseContext is set, adds a ChannelInfo to the collection. These methods
 * share the pending channel, last group, group ids and counters through fields, so one instance
 * handles one stream at a time.
 */
package app.playlist.m3u;

import app.playlist.ChannelSource;
import app.playlist.model.Channel;
import app.data.channel.ChannelInfo;
import app.data.channel.ChannelInfoImpl;
import app.data.source.ChannelList;
import app.data.source.ParseContext;
import app.data.store.ChannelCollection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class M3uParser implements ChannelSource {
    /**
     * Keys are matched after parsing. Names are lowercased and a leading tvg is dropped, and '-',
     * ':', spaces and digits never enter a name. So tvg-name matches name, group-title matches
     * grouptitle and user-agent matches useragent.
     */
    public static final char[] NAME_KEY = {'n', 'a', 'm', 'e'};
    public static final char[] LOGO_KEY = {'l', 'o', 'g', 'o'};
    public static final char[] ID_KEY = {'i', 'd'};
    public static final char[] USER_AGENT_KEY = {'u', 's', 'e', 'r', 'a', 'g', 'e', 'n', 't'};
    public static final char[] GROUP_TITLE_KEY = {'g', 'r', 'o', 'u', 'p', 't', 'i', 't', 'l', 'e'};
    public static final char[] SHIFT_KEY = {'s', 'h', 'i', 'f', 't'};
    public ParseContext parseContext;

    /**
     * Attribute names and titles longer than these limits are cut off at the limit.
     */
    private static final int TAG_MAX_LEN = 255;
    private static final int TITLE_MAX_LEN = 1000;

    public int untitledCount = 1;
    public Channel current = null;
    public int channelIndex = 0;

    public final char[] tagBuffer = new char[TAG_MAX_LEN];
    public final char[] titleBuffer = new char[TITLE_MAX_LEN];
    public final StringBuilder valueSb = new StringBuilder(TITLE_MAX_LEN);
    public int lastExtinfOffset = 0;
    /**
     * Group of the last flushed channel, passed on to following channels that have no group of
     * their own.
     */
    public String lastGroup = "";
    /**
     * Maps each group name to an id handed out in first-seen order: 0, 1, 2 and so on.
     */
    public final HashMap<String, Integer> groupIds = new HashMap<>();

    public static boolean isNullOrEmpty(String v) {
        return v == null || v.length() == 0;
    }

    /**
     * Here end is a length, not an end index: the key must have exactly end characters and match
     * arr from start onward. Example: tagBuffer holding tvgname, with start 3 and end 4, matches
     * NAME_KEY.
     */
    public final boolean matchesTag(final char[] arr, final int start, final int end, final char[] tagKey) {
        if (tagKey.length != end) {
            return false;
        }
        if (arr[start] != tagKey[0]) {
            return false;
        }
        for (int i = start + 1; i < start + end; i++) {
            if (arr[i] != tagKey[i - start]) {
                return false;
            }
        }
        return true;
    }

    public final void flushChannel() {
        if (current == null) {
            return;
        }
        // The first channel without a group falls back to All Channels; later ones inherit the
        // previous channel's group.
        if (isNullOrEmpty(lastGroup)) {
            lastGroup = "All Channels";
        }
        if (current.group.length() == 0) {
            current.group = lastGroup;
        }
        current.userAgent = (isNullOrEmpty(current.userAgent) ? "" : current.userAgent);

        current.extinfOffset = lastExtinfOffset;
        current.index = ++channelIndex;

        {
            Integer groupId = groupIds.get(current.group);
            if (null != groupId) {
                current.groupId = groupId;
            } else {
                // The map's size before insertion becomes the new id, so ids stay dense: a third
                // new group gets 2.
                groupId = groupIds.size();
                groupIds.put(current.group, groupId);
                current.groupId = groupId;
            }
        }

        if (null != parseContext) {
            final ChannelList channelList = parseContext.channelList;
            final ChannelCollection collection = parseContext.collection;

            ChannelInfo channelInfo = new ChannelInfoImpl();
            channelInfo.number = channelList.nextNumber;
            channelInfo.offset = current.extinfOffset;
            channelInfo.groupId = current.groupId;
            channelInfo.index = current.index;
            // Without a tvg id, the lowercased name stands in, so a channel named News One gets
            // news one.
            channelInfo.tvgId = isNullOrEmpty(current.tvgId) ? (current.name == null ? "" : current.name).toLowerCase() : current.tvgId;
            channelInfo.url = current.url;
            channelInfo.logo = current.logo;
            channelInfo.userAgent = current.userAgent;
            channelInfo.name = isNullOrEmpty(current.name) ? "" : current.name;
            ChannelList.ChannelRules rules = channelList.rules;

            if (rules != null) {
                channelInfo.rulePriority = rules.defaultPriority;
                // The first rule whose keyword occurs in the URL sets the priority; with no match,
                // the default stays.
                for (ChannelList.ChannelRules.RuleEntry entry : rules.entries) {
                    if (channelInfo.url.contains(entry.keyword)) {
                        channelInfo.rulePriority = entry.priority;
                        break;
                    }
                }
            }

            channelInfo.group = current.group;
            channelInfo.hidden = false;
            channelInfo.shift = current.shift;

            collection.channels.add(channelInfo);
            // Channels reach the collection in batches, which is flushed each time its list
            // reaches batchSize.
            if (collection.channels.size() >= collection.batchSize) {
                collection.flush();
            }

            channelList.nextNumber++;
        }

        lastGroup = current.group;
        current = null;
    }

    public void parse(final InputStream is) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    // Skips the seven characters of #EXTINF; the leftover ':-1' adds nothing,
                    // because ':', '-' and digits are dropped from attribute names. A second
                    // #EXTINF before any URL replaces the pending channel.
                    current = parseExtInf(line.substring(7));
                } else if (line.length() == 0 || line.charAt(0) == '#') {
                    // Empty line or comment, proceed to the next line
                } else {
                    // parseUrl must run first so that flushChannel sees the URL, or a null channel
                    // if the line was rejected.
                    parseUrl(line);
                    flushChannel();
                }
            }
        }
        // Clears per-stream state, but channelIndex, groupIds and untitledCount carry over to a
        // later parse on the same instance.
        lastGroup = null;
        current = null;
    }

    public final Channel parseExtInf(String value) {
        int pos, i;
        char ch;
        int len = value.length();

        int tagLen = 0, titleLen = 0;
        boolean parsingTitle = false, parsingValue = false, parsingTag = false;

        // Characters build an attribute name until a quote opens its value. The closing quote
        // stores the value under the matched name. The first comma outside quotes starts the
        // title, which takes the rest of the line verbatim. Example: ':-1 tvg-id="News1"
        // group-title="News",News One' gives tvgId news1, group News and title News One.
        Channel info = new Channel();
        // Drops text that an unclosed quote left from an earlier line.
        valueSb.setLength(0);

        pos = 0;
        while (pos < len) {
            ch = value.charAt(pos);
            if (parsingTitle) {
                if (titleLen < TITLE_MAX_LEN) {
                    titleBuffer[titleLen++] = ch;
                }
            } else if (ch == '=' && !parsingValue) {
                // Not indicating any mode switch.
            } else if (ch == '"') {
                if (parsingValue) {
                    // Exiting value, check parsed tag.
                    int skipTvgPrefix = 0;
                    // This check runs before lowercasing, so only a lowercase tvg prefix is
                    // removed.
                    if (tagLen > 2 && tagBuffer[0] == 't' && tagBuffer[1] == 'v' && tagBuffer[2] == 'g') {
                        skipTvgPrefix = 3; // tvg-prefixed tags are treated like the unprefixed ones.
                    }
                    final String tagValue = valueSb.toString();
                    final int tlen = tagLen - skipTvgPrefix;
                    for (i = skipTvgPrefix; i < tagLen; i++) {
                        tagBuffer[i] = Character.toLowerCase(tagBuffer[i]);
                    }
                    if (matchesTag(tagBuffer, skipTvgPrefix, tlen, NAME_KEY)) {
                        info.setName(tagValue);
                    } else if (matchesTag(tagBuffer, skipTvgPrefix, tlen, ID_KEY)) {
                        info.tvgId = (tagValue != null ? tagValue.toLowerCase() : null);
                    } else if (matchesTag(tagBuffer, skipTvgPrefix, tlen, LOGO_KEY)) {
                        info.logo = tagValue;
                    } else if (matchesTag(tagBuffer, skipTvgPrefix, tlen, GROUP_TITLE_KEY)) {
                        info.group = tagValue;
                    } else if (matchesTag(tagBuffer, skipTvgPrefix, tlen, SHIFT_KEY)) {
                        // A missing or unparsable shift value leaves the shift at 0.
                        float shiftValue = 0;
                        try {
                            if (!isNullOrEmpty(tagValue)) {
                                shiftValue = Float.valueOf(tagValue);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                        info.shift = shiftValue;
                    } else if (matchesTag(tagBuffer, skipTvgPrefix, tlen, USER_AGENT_KEY)) {
                        info.userAgent = tagValue;
                    }

                    valueSb.setLength(0);
                    parsingValue = parsingTag = false;
                    tagLen = 0;
                } else {
                    // Entering value
                    parsingValue = parsingTag = true;
                }
            } else {
                if (!parsingTag) {
                    if (ch == ',') {
                        parsingTitle = true;
                    } else if (ch == '-' || ch == ' ' || ch == ':' || (ch >= '0' && ch <= '9')) {
                        // Skip '-', digits, spaces and ':' in tag names.
                    } else {
                        if (tagLen < TAG_MAX_LEN) {
                            tagBuffer[tagLen++] = ch;
                        }
                    }
                } else {
                    valueSb.append(ch);
                }
            }
            ++pos;
        }

        // setName is called again with the trimmed title after all attributes, even when the title
        // is empty.
        info.setName(new String(titleBuffer, 0, titleLen).trim());

        return info;
    }

    public final void parseUrl(String value) {
        // A line without ':/' is not treated as an address and drops any pending channel, losing
        // its #EXTINF data.
        if (!value.contains(":/")) {
            current = null;
            return;
        }

        if (null != current) {
            current.url = value;
        } else {
            // Without a preceding #EXTINF, only http and rtmp addresses are accepted, named
            // Untitled 1, Untitled 2 and so on.
            if (!value.startsWith("http") &&
                    !value.startsWith("rtmp")) {
                current = null;
                return;
            }
            current = new Channel();
            current.setName("Untitled " + untitledCount);
            ++untitledCount;
            current.url = value;
        }
    }
}
