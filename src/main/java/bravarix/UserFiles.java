package bravarix;

import java.io.File;

/**
 * The folder of the user's files of the application.
 */
public final class UserFiles {

    private final File directory;

    public UserFiles(File directory) {
        this.directory = directory;
    }

    public File resolve(String name) {
        return new File(directory, name);
    }
}
