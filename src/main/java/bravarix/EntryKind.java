/*
 * Names the three kinds of tree entry as fixed instances that are compared by identity, and
 * toString gives the lowercase name.
 */
package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

public final class EntryKind {

    @NotNull
    public static final EntryKind FILE = new EntryKind("file");

    @NotNull
    public static final EntryKind DIRECTORY = new EntryKind("directory");

    @NotNull
    public static final EntryKind SUBMODULE = new EntryKind("submodule");

    /**
     * Only TREE and GITLINK are mapped specially; every other mode, such as a symlink or an
     * executable, counts as a file.
     */
    @NotNull
    public static EntryKind fromMode(FileMode mode) {
        if (mode == FileMode.TREE) return DIRECTORY;
        else if (mode == FileMode.GITLINK) return SUBMODULE;
        else return FILE;
    }

    private final String name;

    private EntryKind(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
