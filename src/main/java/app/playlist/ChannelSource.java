/*
 * Declares no methods; M3uParser implements it as a channel source.
 */
package app.playlist;

public interface ChannelSource {
}
