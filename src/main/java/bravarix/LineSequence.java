package bravarix;

import org.eclipse.jgit.diff.Sequence;

/**
 * The line keys of a file version, as a sequence for JGit's diff.
 */
public abstract class LineSequence extends Sequence {

    public abstract LineKey getLine(int index);

}
