/*
 * Holds one cached commit-graph node: the commit id, its distinct parent ids and a non-negative
 * generation number. `toBytes` and `fromBytes` convert the parents and generation to and from a
 * flat byte array. The commit id is not in that array, because callers use it as the store key.
 * The big-endian `readLong`/`writeLong` helpers do the number encoding and are also reused for
 * other stored values.
 */
package bravarix;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

public class CacheNode {

    private final AbstractHashId commitId;

    private final AbstractHashId[] parents;

    private final long generation;

    /**
     * Reads eight bytes starting at offset, most significant first, masking each with 0xff so
     * negative bytes do not sign-extend; bytes 00 00 00 00 00 00 01 02 give 258.
     */
    public static long readLong(byte[] bytes, int offset) {
        return ((((long) bytes[offset++] & 0xff) << 56) |
                (((long) bytes[offset++] & 0xff) << 48) |
                (((long) bytes[offset++] & 0xff) << 40) |
                (((long) bytes[offset++] & 0xff) << 32) |
                (((long) bytes[offset++] & 0xff) << 24) |
                (((long) bytes[offset++] & 0xff) << 16) |
                (((long) bytes[offset++] & 0xff) << 8) |
                (((long) bytes[offset++] & 0xff)));
    }

    /**
     * Inverse of readLong: writes the value into eight bytes at offset, most significant first,
     * and returns the same array so callers can build and store it in one expression.
     */
    public static byte[] writeLong(long value, byte[] bytes, int offset) {
        bytes[offset++] = (byte) (value >>> 56);
        bytes[offset++] = (byte) (value >>> 48);
        bytes[offset++] = (byte) (value >>> 40);
        bytes[offset++] = (byte) (value >>> 32);
        bytes[offset++] = (byte) (value >>> 24);
        bytes[offset++] = (byte) (value >>> 16);
        bytes[offset++] = (byte) (value >>> 8);
        bytes[offset++] = (byte) value;
        return bytes;
    }

    /**
     * Decodes the layout written by toBytes: one count byte, an eight-byte generation, then count
     * raw ids of OBJECT_ID_LENGTH (20) bytes each; two parents make a 1 + 8 + 40 = 49 byte array.
     */
    @NotNull
    static CacheNode fromBytes(@NotNull final AbstractHashId commitId, @NotNull final byte[] bytes) {
        int offset = 0;
        byte count = bytes[offset++];
        long generation = readLong(bytes, offset);
        offset += Long.BYTES;

        AbstractHashId[] parents = new AbstractHashId[count];
        for (int j = 0; j < count; j++) {
            // Each parent occupies exactly one raw object id, matching toBytes and toKey.
            parents[j] = HashIds.fromAnyObjectId(AbstractHashId.fromRaw(bytes, offset));
            offset += Constants.OBJECT_ID_LENGTH;
        }

        return new CacheNode(commitId, parents, generation);
    }

    @NotNull
    static CacheNode of(@NotNull AbstractHashId commitId, @NotNull AbstractHashId[] parents, long generation) {
        return new CacheNode(commitId, parents, generation);
    }

    /**
     * Rejects a negative generation and duplicate parents, comparing two parents directly and
     * three or more through a set; the array is kept as given and getParents returns it.
     */
    private CacheNode(@NotNull AbstractHashId commitId, @NotNull AbstractHashId[] parents, long generation) {
        Check.assertTrue(generation >= 0);

        if (parents.length >= 2) {
            if (parents.length >= 3) {
                Set<AbstractHashId> tmp = new HashSet<>();
                for (final AbstractHashId parent : parents) {
                    Check.assertTrue(tmp.add(parent));
                }
            } else {
                Check.assertTrue(!Objects.equals(parents[0], parents[1]));
            }
        }

        this.commitId = commitId;
        this.parents = parents;
        this.generation = generation;
    }

    @Override
    @NotNull
    public String toString() {
        return commitId.toString();
    }

    /**
     * Sizes the array exactly for the count byte, the generation and each parent's raw id, so
     * fromBytes can read it back without a length field.
     */
    byte[] toBytes() {
        byte[] bytes = new byte[1 + Long.BYTES + parents.length * Constants.OBJECT_ID_LENGTH];
        int offset = 0;
        bytes[offset++] = (byte) parents.length;
        writeLong(generation, bytes, offset);
        offset += Long.BYTES;

        for (int j = 0; j < parents.length; j++) {
            parents[j].copyRawTo(bytes, offset);
            offset += Constants.OBJECT_ID_LENGTH;
        }
        return bytes;
    }

    /**
     * Returns the commit id of this node.
     *
     * @return location
     */
    @NotNull
    public AbstractHashId getCommitId() {
        return commitId;
    }

    /**
     * Returns the parent locations of this node.
     *
     * @return locations of parents
     */
    @NotNull
    public AbstractHashId[] getParents() {
        return parents;
    }

    /**
     * In stored nodes this is an index handed out in increasing order, always larger than the
     * generation of every parent.
     */
    public long getGeneration() {
        return generation;
    }
}
