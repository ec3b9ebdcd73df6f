/*
 * Plain mutable record of one parsed channel, with public fields and no logic. ChannelManager.load
 * copies its index, name, url, userAgent and number into a ChannelRequest.
 */
package app.data.channel;

/**
 * A stored playlist channel, as M3uParser.flushChannel fills it.
 */
public abstract class ChannelInfo {
    public int number;
    public int offset;
    public int groupId;
    public int index;
    public String tvgId;
    public String url;
    public String logo;
    public String userAgent;
    public String name;
    public int rulePriority;
    public String group;
    public boolean hidden;
    public float shift;
}
