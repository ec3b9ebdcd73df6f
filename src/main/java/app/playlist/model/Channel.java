/*
 * Mutable holder filled one field at a time. group starts as an empty string rather than null,
 * while the other text fields stay null until set.
 */
package app.playlist.model;

/**
 * The channel M3uParser builds from an #EXTINF line and its URL before it is stored.
 */
public class Channel {
    public String name;
    public String group = "";
    public String tvgId;
    public String logo;
    public String url;
    public String userAgent;
    public float shift;
    public int extinfOffset;
    public int index;
    public int groupId;

    public void setName(String name) {
        this.name = name;
    }
}
