package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Subject and status stay null unless applyRecord has been called.
 */
public class CommitNode2 extends BaseNode {

    private PersonStamp status;
    private String subject;
    private CommitId detail;

    public CommitNode2(@NotNull CommitRef sha, @NotNull BlameRevision env) {
        super(sha);
    }

    @Override
    public String getMessage() {
        return subject;
    }

    @Override
    public PersonStamp getAuthor() {
        return status;
    }

    public void applyRecord(@NotNull CommitInfo info) {
        // The subject is the truncated message. The status is the author stamp.
        subject = BlameCommit.truncateMessage(info.getMessage());
        status = info.getAuthor();
    }

    public CommitId getDetail() {
        return detail;
    }

    public void setDetail(CommitId detail) {
        this.detail = detail;
    }

}
