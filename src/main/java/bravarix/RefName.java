/*
 * Parsed Git reference name. The constructor splits the full name once into four parts: a short
 * name without the refs/heads/, refs/remotes/, refs/tags/ or refs/ prefix, a remote for
 * refs/remotes/ entries, a name without the remote, and the part after the last slash. The getters
 * and predicates then only read these fields. The factories build full names from branch or remote
 * parts and reuse the shared HEAD instance for "HEAD".
 */
package bravarix;

public final class RefName implements Named {
    public static final RefName HEAD = new RefName("HEAD");
    public static final RefName ORIG_HEAD = new RefName("ORIG_HEAD");
    public static final RefName MASTER = forBranch("master");
    private final String fullName;
    private final String shortName;
    private final String name;
    private final String leafName;
    private final String remote;

    public static RefName of(String name) {
        if (name == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Only "HEAD" reuses the shared constant. Every other name, even "ORIG_HEAD", gets a
            // new instance, so identity comparison works only for HEAD.
            RefName ref = "HEAD".equals(name) ? HEAD : new RefName(name);
            if (ref == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return ref;
            }
        }
    }

    public static RefName forBranch(String name) {
        if (name == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Expects a bare branch name, so "main" becomes refs/heads/main.
            RefName ref = new RefName("refs/heads/" + name);
            if (ref == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return ref;
            }
        }
    }

    public static RefName forRemoteBranch(String remote, String branch) {
        if (remote == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (branch == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            // forRemoteBranch("origin", "main") gives refs/remotes/origin/main.
            RefName ref = new RefName("refs/remotes/" + remote + "/" + branch);
            if (ref == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return ref;
            }
        }
    }

    public static boolean isMeta(RefName ref) {
        if (ref == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return ref.fullName.startsWith("refs/meta/");
        }
    }

    private RefName(String fullName) {
        if (fullName == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.fullName = fullName;
            String prefix = "";
            // The checks run from most to least specific, so refs/heads/x takes the refs/heads/
            // prefix rather than the generic refs/. A name outside refs/, such as HEAD, keeps an
            // empty prefix and stays whole in every field.
            if (fullName.startsWith("refs/heads/")) {
                prefix = "refs/heads/";
            } else if (fullName.startsWith("refs/remotes/")) {
                prefix = "refs/remotes/";
            } else if (fullName.startsWith("refs/tags/")) {
                prefix = "refs/tags/";
            } else if (fullName.startsWith("refs/")) {
                prefix = "refs/";
            }

            this.shortName = fullName.substring(prefix.length());
            String remote = null;
            // For refs/remotes/origin/feature/x the short name is origin/feature/x. The remote
            // becomes origin and the prefix grows to refs/remotes/origin/, so name ends up
            // feature/x and leafName x. With no slash after the remote part, as in
            // refs/remotes/git-svn, remote stays null and name equals the short name.
            if (this.fullName.startsWith("refs/remotes/")) {
                int end = this.shortName.indexOf("/");
                // end must be positive, so a slash at index 0 of the short name leaves remote
                // null.
                if (end > 0) {
                    remote = this.shortName.substring(0, end);
                    prefix = prefix + remote + "/";
                }
            }

            this.remote = remote;
            this.name = fullName.substring(prefix.length());
            // The leaf is taken from the full name, not from name, so refs/heads/a/b gives b.
            int leafStart = fullName.lastIndexOf("/");
            this.leafName = leafStart >= 0 ? fullName.substring(leafStart + 1) : fullName;
        }
    }

    @Override
    public String getFullName() {
        String fullName = this.fullName;
        if (fullName == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return fullName;
        }
    }

    @Override
    public int hashCode() {
        // shortName is derived from fullName, so both equals and this hash depend only on the full
        // name.
        return 31 * this.fullName.hashCode() + this.shortName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o.getClass() == this.getClass()) {
            RefName other = (RefName) o;
            return this.fullName.equals(other.fullName) && this.shortName.equals(other.shortName);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CgCommitRef");
        sb.append("[");
        sb.append(this.fullName);
        sb.append(']');
        return sb.toString();
    }

    public String getFullRefName() {
        String fullName = this.fullName;
        if (fullName == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return fullName;
        }
    }

    public String getShortName() {
        String shortName = this.shortName;
        if (shortName == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return shortName;
        }
    }

    public String getName() {
        String name = this.name;
        if (name == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return name;
        }
    }

    /**
     * True only for local branches under refs/heads/; remote-tracking refs do not count as
     * branches here.
     */
    public boolean isBranch() {
        return this.fullName.startsWith("refs/heads/");
    }

    public boolean isTracking(boolean includeGitSvn) {
        // With includeGitSvn set, refs/remotes/git-svn counts as tracking even though it has no remote
        // part.
        if (includeGitSvn && this.isGitSvn()) {
            return true;
        } else {
            return this.remote != null;
        }
    }

    public boolean isGitSvn() {
        return this.fullName.equals("refs/remotes/git-svn");
    }

    public boolean isTag() {
        return this.fullName.startsWith("refs/tags/");
    }

    /**
     * Compares only the full name, so any RefName for HEAD counts, not just the shared constant.
     */
    public boolean isHead() {
        return this.fullName.equals(HEAD.fullName);
    }
}
