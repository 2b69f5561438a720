package bravarix;

import java.io.File;

/**
 * The folder of the user's files of the application.
 */
public final class UserFiles {

    public UserFiles(File directory) {
    }
}
