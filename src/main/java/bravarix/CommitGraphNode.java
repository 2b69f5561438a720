/*
 * A graph node for one commit that carries an author and a subject copied from a CommitInfo, plus
 * a file location set from outside.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Subject and author stay null unless applyRecord has been called.
 */
public class CommitGraphNode extends BaseNode {

    private PersonStamp author;
    private String subject;
    private CommitId location;

    public CommitGraphNode(@NotNull CommitRef sha, @NotNull BlameRevision revision) {
        super(sha);
    }

    @Override
    public String getMessage() {
        return subject;
    }

    @Override
    public PersonStamp getAuthor() {
        return author;
    }

    /**
     * Overwrites both fields on each call, so getMessage then returns the truncated subject rather
     * than the full message.
     */
    public void applyRecord(@NotNull CommitInfo info) {
        // The subject is the truncated message.
        subject = BlameCommit.truncateMessage(info.getMessage());
        author = info.getAuthor();
    }

    public CommitId getLocation() {
        return location;
    }

    public void setLocation(CommitId location) {
        this.location = location;
    }

}
