/*
 * Mutable state for one playlist load. ChannelManager.load creates a fresh instance each time, so
 * nextNumber starts at 0 and rules is null. ChannelRules pairs a fallback priority with an ordered
 * list of keyword entries that can be appended to.
 */
package app.data.source;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist being loaded: the number the next channel gets, and the optional priority rules.
 */
public class ChannelList {
    public int nextNumber;
    public ChannelRules rules;

    /**
     * A channel whose URL holds an entry's keyword gets that entry's priority, else the default.
     */
    public static class ChannelRules {
        public int defaultPriority;
        public final List<RuleEntry> entries = new ArrayList<>();

        public static class RuleEntry {
            public final String keyword;
            public final int priority;

            public RuleEntry(String keyword, int priority) {
                this.keyword = keyword;
                this.priority = priority;
            }
        }
    }
}
