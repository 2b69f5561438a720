/*
 * Immutable record of one commit: its id, tree id, optional author and committer stamps, flags,
 * message, optional metadata and parent list. The constructor rejects a null id, tree id, message
 * or parents, and it stores the parents only after filterParents removes repeated entries. equals
 * and hashCode cover every field, so two instances built from the same data compare equal.
 * authorOf and the author getters return null when no author stamp is present.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class CommitInfo {
    public static final Logger LOG = LoggerFactory.getLogger("smartgit.repository");
    private final CommitRef id;
    private final CommitRef treeId;
    private final PersonStamp author;
    private final PersonStamp committer;
    private final int flags;
    private final String message;
    private final String metaData;
    private final List parents;

    /**
     * Returns the input list itself when it has fewer than two parents, or exactly two that
     * differ. Otherwise it builds a new list that keeps the first occurrence of each parent in
     * order, so [a, b, a] becomes [a, b]. Three or more distinct parents are copied too, but the
     * debug line is written only when something was dropped.
     */
    public static List filterParents(CommitRef id, List parents) {
        if (parents.size() < 2 || parents.size() == 2 && !Objects.equals(parents.get(0), parents.get(1))) {
            return parents;
        } else {
            List result = new ArrayList();
            Iterator it = parents.iterator();

            while (it.hasNext()) {
                CommitRef parent = (CommitRef) it.next();
                if (!result.contains(parent)) {
                    result.add(parent);
                }
            }

            if (result.size() != parents.size()) {
                LOG.debug("Duplicate parents removed for commit " + id + ": " + parents);
            }

            return result;
        }
    }

    /**
     * Prefers the author name and falls back to the email only when the name is null. Returns null
     * if no author stamp exists.
     */
    public static String authorOf(CommitInfo commit) {
        if (commit.getAuthor() == null) {
            return null;
        } else {
            String name = commit.getAuthorName();
            return name != null ? name : commit.getAuthorEmail();
        }
    }

    public CommitInfo(CommitRef id, CommitRef treeId, PersonStamp author, PersonStamp committer, int flags, String message, String metaData, List parents) {
        if (id == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (treeId == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (message == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (parents == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "7"));
        } else {
            this.id = id;
            this.treeId = treeId;
            this.author = author;
            this.committer = committer;
            this.flags = flags;
            this.message = message;
            this.metaData = metaData;
            // Parents are stored after de-duplication, so equals, hashCode and getParents all see
            // the filtered list.
            this.parents = filterParents(id, parents);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CgCommitInfo");
        sb.append("[id=").append(this.id);
        sb.append(", parents=").append(this.parents);
        sb.append(", commitMessage='").append(this.message).append('\'');
        sb.append(", metaData='").append(this.metaData).append('\'');
        sb.append(", committer=").append(this.committer);
        sb.append(", author=").append(this.author);
        sb.append(", treeId=").append(this.treeId);
        sb.append(']');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o.getClass() == this.getClass()) {
            CommitInfo other = (CommitInfo) o;
            // Equality needs the exact same runtime class, and the nullable fields are compared
            // with Objects.equals.
            return this.id.equals(other.id) && this.treeId.equals(other.treeId) && Objects.equals(this.author, other.author) && Objects.equals(this.committer, other.committer) && Objects.equals(this.flags, other.flags) && Objects.equals(this.message, other.message) && Objects.equals(this.metaData, other.metaData) && this.parents.equals(other.parents);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds every field with XOR and uses 0 for a null author, committer or metadata, which
        // keeps it consistent with equals.
        return this.id.hashCode() ^ this.treeId.hashCode() ^ (this.author != null ? this.author.hashCode() : 0) ^ (this.committer != null ? this.committer.hashCode() : 0) ^ this.message.hashCode() ^ this.flags ^ (this.metaData != null ? this.metaData.hashCode() : 0) ^ this.parents.hashCode();
    }

    public CommitRef getId() {
        CommitRef id = this.id;
        if (id == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return id;
        }
    }

    public String getAuthorName() {
        return this.author != null ? this.author.getName() : null;
    }

    public String getAuthorEmail() {
        return this.author != null ? this.author.getEmail() : null;
    }

    public Date getAuthorDate() {
        return this.author != null ? this.author.getWhen() : null;
    }

    public Date getCommitterDate() {
        return this.committer != null ? this.committer.getWhen() : null;
    }

    public String getMessage() {
        String message = this.message;
        if (message == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return message;
        }
    }

    /**
     * Passes the raw message through Text.normalize and requires a non-null result.
     */
    public String getCleanMessage() {
        String cleaned = Text.normalize(this.message);
        if (cleaned == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return cleaned;
        }
    }

    /**
     * Returns the stored list itself, which is the caller's own list when filterParents left it
     * unchanged.
     */
    public List getParents() {
        return this.parents;
    }

    public PersonStamp getAuthor() {
        return this.author;
    }
}
