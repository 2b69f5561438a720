/*
 * Concrete CommitRef over a JGit id, and the only type that HashIds.toObjectId and toAnyObjectId
 * accept.
 */
package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;

final class HashId extends AbstractHashId implements CommitRef {
    HashId(AnyObjectId n) {
        super(n);
        if (n == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }
}
