/*
 * Persists a map from binary SHA-1 ids to byte values in a ChronicleMap file, with a separate meta
 * file that holds the capacity the map was built for. The constructor reopens an existing cache
 * with its stored capacity, or creates a new one when allowed, and can recover the file first.
 * grow rebuilds the map at double the requested size: it copies the file to a backup, fills a new
 * file from it, and compares key sets before deleting the backup and rewriting the meta file.
 */
package bravarix;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

import lombok.SneakyThrows;
import net.openhft.chronicle.map.ChronicleMap;
import net.openhft.chronicle.map.ChronicleMapBuilder;
import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

class ShaNodeCache implements Closeable {

    private static final Logger log = LoggerFactory.getLogger("git.nodecache");

    private final File cacheFile;
    private final File metaFile;

    /**
     * Not final because grow replaces it.
     */
    private ChronicleMap<byte[], byte[]> map;
    /**
     * Entry count the current file was built for, mirrored in the meta file.
     */
    private int capacity;

    @SneakyThrows
    public ShaNodeCache(File dir, int entries, boolean create, boolean recover) {
        this.cacheFile = new File(dir, "cache");
        this.metaFile = new File(dir, "cache.meta");

        // A cache without its meta file cannot be opened, so it is discarded
        if (cacheFile.isFile() && !metaFile.isFile()) {
            log.warn("Cache meta file '" + metaFile + "' does not exist.");
            FileDeleter.delete(cacheFile);
        }

        // An existing file is opened with its stored capacity, not the requested entries.
        if (cacheFile.isFile()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(metaFile))) {
                capacity = in.readInt();
            }
        }
        else if (create) {
            dir.mkdirs();
            capacity = entries;
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(metaFile))) {
                out.writeInt(capacity);
            }
        } else
            throw new IOException("Cache '" + cacheFile + "' does not exist.");

        ChronicleMapBuilder<byte[], byte[]> builder = createBuilder(capacity);
        if (recover) {
            // Repairs the file; the returned map is closed at once and the file is reopened below.
            builder.recoverPersistedTo(cacheFile, false).close();
        }
        map = builder.createPersistedTo(cacheFile);
    }

    @Override
    public void close() {
        map.close();
    }

    public Set<byte[]> keys() {
        return map.keySet();
    }

    public byte[] get(byte[] sha) {
        return map.get(sha);
    }

    public void put(byte[] sha, byte[] node) {
        map.put(sha, node);
    }

    @SneakyThrows
    public void grow(int newEntries) {
        // Does nothing when capacity already covers the request; e.g. capacity 1000 and a request
        // for 1500 gives a new capacity of 3000.
        if (capacity >= newEntries) return;
        int newCapacity = newEntries * 2;
        log.info("Increasing capacity of " + cacheFile + " from " + capacity + " to " + newCapacity + " (size=" + map.size() + ")");

        // The current map is closed before its file is copied and deleted.
        map.close();

        File backup = new File(cacheFile.getAbsolutePath() + '~');
        FileDeleter.copy(cacheFile, backup);
        // The original is deleted only after the copy is verified.
        if (!FileDeleter.verifyCopy(cacheFile, backup)) {
            throw new IOException("Could not create cache backup fpr " + cacheFile);
        }
        FileDeleter.delete(cacheFile);

        ChronicleMapBuilder<byte[], byte[]> builder = createBuilder(newCapacity);
        // The backup is opened as the source, and the cache file is recreated empty at the new
        // capacity.
        ChronicleMap<byte[], byte[]> oldMap = builder.createPersistedTo(backup);
        map = builder.createPersistedTo(cacheFile);

        for (byte[] key : oldMap.keySet()) {
            map.put(key, oldMap.get(key));
        }

        // On a key mismatch the backup file stays on disk and an IOException is thrown.
        if (!oldMap.keySet().equals(map.keySet()))
            throw new IOException("Growing cache " + cacheFile + " failed");

        oldMap.close();
        FileDeleter.delete(backup);

        // The meta file is rewritten last, so it shows the new capacity only after the copy
        // succeeded.
        capacity = newCapacity;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(metaFile))) {
            out.writeInt(capacity);
        }
    }

    public int size() {
        return map.size();
    }

    @NotNull
    private static ChronicleMapBuilder<byte[], byte[]> createBuilder(int entries) {
        // The sizes are averages used to lay out the file; the keys are binary SHA-1 ids.
        return ChronicleMapBuilder.of(byte[].class, byte[].class)
            .name("sha-to-node")
            .entries(entries)
            .averageKeySize(Constants.OBJECT_ID_LENGTH)
            .averageValueSize(43.5);
    }

}
