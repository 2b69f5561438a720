package bravarix;

/**
 * A commit id; HashId is the one kind the program creates.
 */
public interface CommitRef {

    String getHex();

}
