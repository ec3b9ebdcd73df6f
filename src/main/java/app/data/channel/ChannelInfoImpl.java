/*
 * A concrete ChannelInfo that adds nothing, so the abstract record can be instantiated.
 */
package app.data.channel;

public class ChannelInfoImpl extends ChannelInfo {
}
