/*
 * Models one program guide entry: channel, title, episode title, category, thumbnail and start and
 * end times in UTC seconds. Entries sort by start time through compareTo, while equality and
 * hashing use channel, both times, titles, category and thumbnail, so two entries that differ only
 * in id or tags are equal. Both constructors set id and both times to -1, and toString prints them
 * as they are until the fields are assigned.
 */
package app.epg.model;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.format.DateTimeFormat;

public final class ProgramInfo implements Comparable, Serializable {
    public String category;
    public String channelId;
    public long endTimeUtcSec;
    public String episodeTitle;
    /**
     * Defaults to -1 and takes no part in equals or hashCode.
     */
    public long id;
    public long startTimeUtcSec;
    public String thumbnailUri;
    public String title;

    public String[] tags;

    public ProgramInfo(ProgramInfoBuilder programInfoBuilder) {
        DateTimeFormat.forPattern("h:mm a");
        DateTimeFormat.forPattern("EEE dd/MM  h:mm a");
        this.id = -1;
        this.startTimeUtcSec = -1;
        this.endTimeUtcSec = -1;
    }

    @Override
    public int compareTo(Object obj) {
        // An argument that is not a ProgramInfo throws ClassCastException; Long.compare orders by
        // start time without the overflow a subtraction could cause, and equal start times give 0
        // even when equals is false.
        ProgramInfo program = (ProgramInfo) obj;
        return Long.compare(this.startTimeUtcSec, program.startTimeUtcSec);
    }

    public ProgramInfo() {
        DateTimeFormat.forPattern("h:mm a");
        DateTimeFormat.forPattern("EEE dd/MM  h:mm a");
        this.id = -1;
        this.startTimeUtcSec = -1;
        this.endTimeUtcSec = -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProgramInfo)) {
            return false;
        }
        ProgramInfo program = (ProgramInfo) obj;
        if (Objects.equals(this.channelId, program.channelId) && Objects.equals(program.startTimeUtcSec, this.startTimeUtcSec) && Objects.equals(program.endTimeUtcSec, this.endTimeUtcSec) && Objects.equals(program.title, this.title) && Objects.equals(program.episodeTitle, this.episodeTitle) && Objects.equals(program.category, this.category) && Objects.equals(program.thumbnailUri, this.thumbnailUri)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal entries always get equal
        // hashes.
        return Objects.hash(this.channelId, this.startTimeUtcSec, this.endTimeUtcSec, this.title, this.episodeTitle, this.category, this.thumbnailUri);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Program{id=");
        sb.append(this.id);
        sb.append(", channelId=");
        sb.append(this.channelId);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", episodeTitle=");
        sb.append(this.episodeTitle);
        sb.append(", startTimeUtcSec=");
        sb.append(this.startTimeUtcSec);
        sb.append(", endTimeUtcSec=");
        sb.append(this.endTimeUtcSec);
        sb.append(", thumbnailUri=");
        sb.append(this.thumbnailUri);
        sb.append("}");
        return sb.toString();
    }
}
