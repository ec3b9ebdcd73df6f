/*
 * Filled at construction from a parsed ChannelInfo, with id taken from its index and number from
 * its number. The favorite and locked flags start false.
 */
package app.tv.client.data.remote.api.channels.models;

/**
 * A channel with what the player needs to request its stream. number is its 0-based position in
 * the playlist.
 */
public class ChannelRequest extends ChannelInfo {
    public String url;
    public String userAgent;
    public int number;

    public ChannelRequest(int id, String name, String url, String userAgent, int number) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.userAgent = userAgent;
        this.number = number;
    }
}
