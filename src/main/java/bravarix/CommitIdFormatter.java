package bravarix;

public final class CommitIdFormatter {

    private CommitIdFormatter() {
    }

    /**
     * The short form of a commit id: its first 7 hex digits.
     */
    public static String format(CommitRef ref) {
        return ref.getHex().substring(0, 7);
    }
}
