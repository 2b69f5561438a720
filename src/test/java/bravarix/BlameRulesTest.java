package bravarix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlameRulesTest {

    private static LineSequence lines(String text) throws IOException {
        InputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        return LineReaders.read(in, new byte[]{'\n'});
    }

    /**
     * The lines as the blame keys them when it detects moves.
     */
    private static BlameLineList blameLines(String text) {
        CommitRef id = HashIds.parseId("1".repeat(40));
        BlameLineList list = new BlameLineList(new FileVersion(new CommitInfo(id, id, null, null, 0, "", null, List.of()), RepoPath.of("f")), false);
        new LineSplitter(true).split(text.getBytes(StandardCharsets.UTF_8), 0).forEach(line -> list.addLine(line.getBytes(), line.getKey(), null, null));
        return list;
    }

    @Test
    void lineMapTilesTheOriginOrMapsOneToOne() {
        // Three new lines over seven origin lines: the ranges tile the origin.
        assertArrayEquals(new int[][]{{4, 5}, {6, 7}, {8, 10}}, BlameLoader.computeLineMap(0, 2, 4, 10));
        // More new lines than origin lines: each maps to a single line.
        assertArrayEquals(new int[][]{{4, 4}, {4, 4}, {5, 5}}, BlameLoader.computeLineMap(0, 2, 4, 5));
        // An insertion maps to the line before it, or to line 0 at the start.
        assertArrayEquals(new int[][]{{6, 6}}, BlameLoader.computeLineMap(3, 3, 7, 6));
        assertArrayEquals(new int[][]{{0, 0}}, BlameLoader.computeLineMap(0, 0, 0, -1));
    }

    @Test
    void lineMapperFollowsLinesThroughTheBase() throws IOException {
        // left (a merge) and right (its side parent) both changed the base.
        LineMapper mapper = LineMapper.fromLines(lines("A\nb\nc\ne\n"), lines("a\nb\nx\nc\ne\n"), lines("a\nb\nc\n"));
        assertEquals(1, mapper.mapLine(1));
        assertEquals(4, mapper.mapLine(3));
        assertNull(mapper.mapLine(0));
        // A merge's line that differs from the parent's only in outer white space is not mapped.
        mapper = LineMapper.fromFiles(blameLines("a\n b\n"), blameLines("a\nb\n"), blameLines("a\nb\n"));
        assertEquals(0, mapper.mapLine(0));
        assertNull(mapper.mapLine(1));
    }
}
