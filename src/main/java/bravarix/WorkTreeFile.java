package bravarix;

import java.io.File;
import java.util.Objects;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * The blamed file in a work tree; its repository is the one around it.
 */
public final class WorkTreeFile {

    @NotNull
    private final File file;

    public WorkTreeFile(@NotNull File file) {
        this.file = file.getAbsoluteFile();
    }

    public static boolean samePath(WorkTreeFile a, WorkTreeFile b) {
        return Objects.equals(a, b);
    }

    @NotNull
    public File getFile() {
        return file;
    }

    /**
     * The name of the work tree the file lies in; the file's folder name outside of one.
     */
    @NotNull
    public String getRepositoryName() {
        File gitDir = new FileRepositoryBuilder().findGitDir(file).getGitDir();
        File root = gitDir != null ? gitDir.getParentFile() : file.getParentFile();
        return root.getName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WorkTreeFile && file.equals(((WorkTreeFile) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
