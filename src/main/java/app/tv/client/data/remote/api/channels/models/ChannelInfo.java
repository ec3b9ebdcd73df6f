/*
 * Base of ChannelRequest, holding the marks that the favourite and lock buttons flip. isPinned
 * treats a null channel as unlocked, so callers need no null check.
 */
package app.tv.client.data.remote.api.channels.models;

/**
 * A channel as the player shows it: its id, name and the viewer's favourite and lock marks.
 */
public class ChannelInfo {
    public int id;
    public String name;
    public boolean favorite;
    public boolean locked;

    /**
     * A locked channel needs the viewer's consent before it plays.
     */
    public static boolean isPinned(ChannelInfo channel) {
        return channel != null && channel.locked;
    }
}
