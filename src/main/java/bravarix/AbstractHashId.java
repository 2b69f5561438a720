package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;

public abstract class AbstractHashId extends ObjectId implements CommitRef {
    protected AbstractHashId(AnyObjectId n) {
        super(n);
    }

    @Override
    public String getHex() {
        // getHex and toString both return JGit's hex form of the id.
        return this.name();
    }

    @Override
    public String toString() {
        return this.name();
    }
}
