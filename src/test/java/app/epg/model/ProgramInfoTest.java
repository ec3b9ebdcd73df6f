/*
 * Tests ProgramInfo's ordering and equality. The helper builds one-minute programs that share a
 * channel and title, varying only id, start time and tags.
 */
package app.epg.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProgramInfoTest {
    private static ProgramInfo program(long id, long startTimeUtcSec, String... tags) {
        ProgramInfo program = new ProgramInfo();
        program.id = id;
        program.channelId = "news";
        program.title = "Headlines";
        program.startTimeUtcSec = startTimeUtcSec;
        program.endTimeUtcSec = startTimeUtcSec + 60;
        program.tags = tags;
        return program;
    }

    @Test
    public void sortsByStartTime() {
        // Starts of 300, 100 and 200 sort to ids 2, 3 and 1, so compareTo orders programs by start
        // time.
        List<ProgramInfo> programs = new ArrayList<>(Arrays.asList(program(1, 300), program(2, 100), program(3, 200)));
        Collections.sort(programs);
        assertEquals(2, programs.get(0).id);
        assertEquals(3, programs.get(1).id);
        assertEquals(1, programs.get(2).id);
    }

    @Test
    public void programsDifferingOnlyInIdOrTagsAreEqual() {
        ProgramInfo program = program(1, 100, "live");
        ProgramInfo other = program(2, 100, "rerun");
        // Programs that differ only in id and tags compare equal and have matching hash codes,
        // while changing the title breaks equality.
        assertEquals(program, other);
        assertEquals(program.hashCode(), other.hashCode());
        other.title = "Weather";
        assertNotEquals(program, other);
    }
}
