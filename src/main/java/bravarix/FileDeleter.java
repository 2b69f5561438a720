/*
 * Static file helpers: delete, overwrite-copy, and a byte-for-byte check that a copy matches its
 * source.
 */
package bravarix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Deletes and copies files, failing with an IOException.
 */
public final class FileDeleter {

    private FileDeleter() {
    }

    public static void delete(File file) throws IOException {
        // A file that is already gone is no error.
        Files.deleteIfExists(file.toPath());
    }

    public static void copy(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean verifyCopy(File source, File target) throws IOException {
        // Both files are read whole into memory; a missing target gives false.
        return target.isFile() && Arrays.equals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
    }
}
