/*
 * Checks value rules of the history model without a repository: hash id parsing and the zero id,
 * the byte form of cache nodes, repeated parents in commit info, the parts and order of ref names,
 * and ref links. Each test builds its values directly and asserts on the results.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;

class HistoryRulesTest {

    /**
     * Two distinct 40-digit hex ids, a length parseId accepts; the second serves as a parent or as
     * a second commit.
     */
    private static final String HEX = "0123456789abcdef0123456789abcdef01234567";
    private static final String HEX2 = "89abcdef0123456789abcdef0123456789abcdef";

    @Test
    void hashIdsRejectInvalidAndZeroIds() {
        assertEquals(HEX, HashIds.parseId(HEX).getHex());
        // Four digits are too few and are rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> HashIds.parseId("0123"));
        // The all-zero id becomes null in the nullable form but makes fromObjectId throw
        // NullPointerException.
        assertNull(HashIds.fromObjectIdNullable(ObjectId.zeroId()));
        assertThrows(NullPointerException.class, () -> HashIds.fromObjectId(ObjectId.zeroId()));
        // A CommitRef written as a lambda, not made by HashIds, cannot be turned into an object
        // id: the conversion throws CacheException.
        CommitRef foreign = () -> HEX;
        assertThrows(CacheException.class, () -> HashIds.toAnyObjectId(foreign));
    }

    @Test
    void cacheNodeBytesRoundTripAndParentsMustBeDistinct() {
        AbstractHashId id = HashIds.fromAnyObjectId(ObjectId.fromString(HEX));
        AbstractHashId parent = HashIds.fromAnyObjectId(ObjectId.fromString(HEX2));
        CacheNode node = CacheNode.of(id, new AbstractHashId[]{parent}, 300L);
        byte[] bytes = node.toBytes();
        // 29 bytes for one parent, 1 + 8 + 20, leave room for a single 20-byte id, the parent's;
        // the node's own id is not stored, so fromBytes takes it as an argument.
        assertEquals(1 + 8 + 20, bytes.length);
        CacheNode read = CacheNode.fromBytes(id, bytes);
        assertEquals(300L, read.getGeneration());
        assertArrayEquals(new AbstractHashId[]{parent}, read.getParents());
        // A repeated parent, and on the next line a negative generation, are refused when the node
        // is built.
        assertThrows(IllegalStateException.class, () -> CacheNode.of(id, new AbstractHashId[]{parent, parent}, 1));
        assertThrows(IllegalStateException.class, () -> CacheNode.of(id, new AbstractHashId[0], -1));
    }

    @Test
    void commitInfoDropsRepeatedParents() {
        CommitRef a = HashIds.parseId(HEX);
        CommitRef b = HashIds.parseId(HEX2);
        // Parents b, a, b keep first-seen order and the second b is dropped.
        CommitInfo info = new CommitInfo(a, b, null, null, 0, "m", null, List.of(b, a, b));
        assertEquals(List.of(b, a), info.getParents());
    }

    @Test
    void refNamesSplitIntoTheirParts() {
        RefName remote = RefName.of("refs/remotes/origin/feature/x");
        assertEquals("origin/feature/x", remote.getShortName());
        assertEquals("feature/x", remote.getName());
        assertTrue(remote.isTracking(false));
        // A ref directly under refs/remotes, with no remote segment, counts as tracking only when
        // the flag is true.
        RefName svn = RefName.of("refs/remotes/git-svn");
        assertFalse(svn.isTracking(false));
        assertTrue(svn.isTracking(true));
        assertTrue(RefName.MASTER.isBranch());
        assertTrue(RefNameComparator.INSTANCE.compare(RefName.of("refs/tags/v1"), RefName.MASTER) < 0);

        RefLinks links = new RefLinks();
        links.link(RefName.MASTER, RefName.forRemoteBranch("origin", "master"));
        links.link(RefName.of("refs/tags/v1"), RefName.forRemoteBranch("origin", "master"));
        assertEquals(RefName.forRemoteBranch("origin", "master"), links.getTarget(RefName.MASTER));
        // Both links point at the same target, yet its sources hold only one entry.
        assertEquals(1, links.getSources(RefName.forRemoteBranch("origin", "master")).size());
    }
}
