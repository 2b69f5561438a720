/*
 * Maps a git directory to a repository handle, never null.
 */
package bravarix;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface RepositoryResolver {

    @NotNull
    RepoHandle getRepository(@NotNull File gitDir);

}
