/*
 * Holds the change record of one file: a fixed index, plus nullable kinds for content, mode and
 * type changes. It also holds nullable detection kinds for rename, copy and break, and boolean
 * flags. setChanges and setDetection fill the two groups separately, and hasAnyChange reports
 * whether any of the six nullable kinds is set.
 */
package bravarix;

public class FileChange extends LineSpans {

    /**
     * Fixed at construction; no setter changes it.
     */
    private final int index;
    /**
     * A null kind means no change of that sort, as hasAnyChange reads it.
     */
    private ChangeKind contentChange;
    private ChangeKind modeChange;
    private ChangeKind typeChange;
    private boolean executable;
    private boolean symlink;

    private DetectionKind renameInfo;
    private DetectionKind copyInfo;
    private DetectionKind breakInfo;
    private boolean copied;
    private boolean typeChanged;
    private boolean renamed;

    /**
     * Only the six nullable fields count and the boolean flags are ignored. A record with renamed
     * true but every kind null returns false.
     */
    public static boolean hasAnyChange(FileChange info) {
        return info.getContentChange() != null
                || info.getTypeChange() != null
                || info.getModeChange() != null
                || info.getRenameInfo() != null
                || info.getBreakInfo() != null
                || info.getCopyInfo() != null;
    }

    public FileChange(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public ChangeKind getContentChange() {
        return contentChange;
    }

    public ChangeKind getModeChange() {
        return modeChange;
    }

    public ChangeKind getTypeChange() {
        return typeChange;
    }

    public boolean isExecutable() {
        return executable;
    }

    public boolean isSymlink() {
        return symlink;
    }

    public DetectionKind getRenameInfo() {
        return renameInfo;
    }

    public DetectionKind getCopyInfo() {
        return copyInfo;
    }

    public DetectionKind getBreakInfo() {
        return breakInfo;
    }

    public boolean isRenamed() {
        return renamed;
    }

    public boolean isCopied() {
        return copied;
    }

    public boolean isTypeChanged() {
        return typeChanged;
    }

    public void setChanges(
            ChangeKind contentChange,
            ChangeKind modeChange,
            ChangeKind typeChange,
            boolean renamed,
            boolean executable,
            boolean symlink)
    {
        this.contentChange = contentChange;
        this.modeChange = modeChange;
        this.typeChange = typeChange;
        this.renamed = renamed;
        this.executable = executable;
        this.symlink = symlink;
    }

    public void setDetection(
            DetectionKind renameInfo,
            DetectionKind copyInfo,
            DetectionKind breakInfo,
            boolean renamed,
            boolean copied,
            boolean typeChanged)
    {
        this.renameInfo = renameInfo;
        this.copyInfo = copyInfo;
        this.breakInfo = breakInfo;
        // Both setters write renamed, so whichever of setChanges and setDetection runs last
        // decides its value.
        this.renamed = renamed;
        this.copied = copied;
        this.typeChanged = typeChanged;
    }

}
