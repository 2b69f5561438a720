/*
 * Builds small repositories with TestRepo, fills a NodeCache from a start commit and runs
 * LogRunner over one file's history, checking which commits are reported and which parents each
 * lists, for every ParentMode and with rename following on and off. Commits get short names as
 * they are made, so each reported entry turns into a readable string compared against an expected
 * list. The last test calls RenameFinder directly on two trees.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogRunnerTest {

    @TempDir
    File dir;

    /**
     * Commit hash to short name, filled by named and read back when formatting entries; a commit
     * never named prints as null.
     */
    private final Map<String, String> names = new HashMap<>();

    private RevCommit named(String name, RevCommit commit) {
        names.put(commit.name(), name);
        return commit;
    }

    /**
     * Walks the file's history from the commit and lists each entry as "name:path<-parent,parent".
     */
    private List<String> log(TestRepo repo, RevCommit from, String path, ParentMode mode, boolean followRenames, int limit) throws Exception {
        RepoHandle handle = repo.handle();
        NodeCache cache = new NodeCache(handle.getGitDir());
        // The walk reads from the cache, so the cache must first hold the history of the start
        // commit; every git dir resolves to this one handle.
        cache.update(Set.of(HashIds.fromAnyObjectId(from)), gitDir -> handle, NodeProgressListener.DUMMY);
        List<String> entries = new ArrayList<>();
        CommitId start = new CommitId(HashIds.fromAnyObjectId(from), RepoPath.of(path));
        new LogRunner(cache).walk(List.of(start), false, followRenames, mode, handle, entry -> {
            StringBuilder sb = new StringBuilder(names.get(entry.getId().getHex()) + ":" + entry.getEntries()[0].getPath() + "<-");
            Arrays.stream(entry.getParents()).forEach(p -> sb.append(names.get(p.getHex())).append(','));
            entries.add(sb.toString());
            // Returning false ends the walk, so with limit 1 only the first entry is kept.
            return entries.size() < limit;
        }, () -> { });
        return entries;
    }

    @Test
    void walkReportsChangingCommitsInEachParentMode() throws Exception {
        try (TestRepo repo = new TestRepo(dir)) {
            named("c1", repo.commit("one", "a.txt", "a\nb\nc\n"));
            repo.checkout("side", true);
            named("s1", repo.commit("side", "a.txt", "A\nb\nc\n"));
            repo.checkout("master", false);
            named("c2", repo.commit("other file", "x.txt", "x\n"));
            named("m1", repo.merge("side", "merge"));
            RevCommit c3 = named("c3", repo.commit("three", "a.txt", "A\nb\nC\n"));
            repo.checkout("side2", true);
            named("s2", repo.commit("side two", "a.txt", "A\nb\nC\nd\n"));
            repo.checkout("master", false);
            named("c4", repo.commit("other file", "x.txt", "y\n"));
            // Merged keeping master's a.txt: unchanged against the first parent.
            repo.git.merge().include(repo.repo.resolve("side2")).setStrategy(MergeStrategy.OURS).setCommit(false).call();
            RevCommit m2 = named("m2", repo.commitIndex("merge ours"));

            // c2 leaves a.txt as it was, so it is skipped and m1 lists c1, the nearest
            // first-parent ancestor that changed the file.
            assertEquals(List.of("c3:a.txt<-m1,", "m1:a.txt<-c1,", "c1:a.txt<-"),
                    log(repo, c3, "a.txt", ParentMode.PRIMARY_PARENT_ONLY, false, 100));
            // m1 equals its side parent, so only that parent is followed and m1 is left out.
            assertEquals(List.of("c3:a.txt<-s1,", "s1:a.txt<-c1,", "c1:a.txt<-"),
                    log(repo, c3, "a.txt", ParentMode.UNCHANGED_PARENT_ONLY, false, 100));
            // m1 now lists both parent lines, c1 through the skipped c2 and s1, and s1 is then
            // walked in turn.
            assertEquals(List.of("c3:a.txt<-m1,", "m1:a.txt<-c1,s1,", "s1:a.txt<-c1,", "c1:a.txt<-"),
                    log(repo, c3, "a.txt", ParentMode.UNCHANGED_AND_PRIMARY_PARENT, false, 100));
            assertEquals(List.of("c3:a.txt<-m1,", "m1:a.txt<-c1,s1,", "s1:a.txt<-c1,", "c1:a.txt<-"),
                    log(repo, c3, "a.txt", ParentMode.ALL_PARENTS, false, 100));
            // m2 kept its first parent's file: only all parents reach the side commit s2, and m2
            // then stands as the merge of its branch.
            assertEquals(List.of("m2:a.txt<-c3,s2,", "s2:a.txt<-c3,", "c3:a.txt<-m1,", "m1:a.txt<-c1,s1,", "s1:a.txt<-c1,", "c1:a.txt<-"),
                    log(repo, m2, "a.txt", ParentMode.ALL_PARENTS, false, 100));
            // From m2 in this mode, m2 and c4 leave a.txt unchanged along first parents, so the
            // output begins at c3 and s2 never appears.
            assertEquals(List.of("c3:a.txt<-m1,", "m1:a.txt<-c1,s1,", "s1:a.txt<-c1,", "c1:a.txt<-"),
                    log(repo, m2, "a.txt", ParentMode.UNCHANGED_AND_PRIMARY_PARENT, false, 100));

            // The handler stops the walk, and so does a cancelling monitor.
            assertEquals(List.of("c3:a.txt<-m1,"), log(repo, c3, "a.txt", ParentMode.ALL_PARENTS, false, 1));
            RepoHandle handle = repo.handle();
            CommitId start = new CommitId(HashIds.fromAnyObjectId(c3), RepoPath.of("a.txt"));
            // The cancel check throws here, and the walk passes its IllegalStateException on to
            // the caller.
            assertThrows(IllegalStateException.class, () -> new LogRunner(new NodeCache(handle.getGitDir())).walk(List.of(start), false, false,
                    ParentMode.ALL_PARENTS, handle, entry -> true, () -> {
                        throw new IllegalStateException("cancelled");
                    }));
        }
    }

    @Test
    void walkFollowsRenamesUnderTheOldPath() throws Exception {
        try (TestRepo repo = new TestRepo(dir)) {
            named("c1", repo.commit("one", "a.txt", "a\nb\nc\nd\n"));
            named("c2", repo.commit("two", "a.txt", "a\nb\nc\nd\ne\n"));
            repo.move("a.txt", "dir/b.txt");
            named("c3", repo.commitIndex("rename"));
            RevCommit c4 = named("c4", repo.commit("four", "dir/b.txt", "a\nb\nc\nd\ne\nf\n"));

            // c3, the rename commit, still reports dir/b.txt with c2 as parent; from c2 down the
            // entries carry the old path a.txt.
            assertEquals(List.of("c4:dir/b.txt<-c3,", "c3:dir/b.txt<-c2,", "c2:a.txt<-c1,", "c1:a.txt<-"),
                    log(repo, c4, "dir/b.txt", ParentMode.UNCHANGED_AND_PRIMARY_PARENT, true, 100));
            // Without rename following, history ends at c3, where dir/b.txt first appears, and c3
            // lists no parent.
            assertEquals(List.of("c4:dir/b.txt<-c3,", "c3:dir/b.txt<-"),
                    log(repo, c4, "dir/b.txt", ParentMode.UNCHANGED_AND_PRIMARY_PARENT, false, 100));

        }
    }

    @Test
    void detectRenamesFindsRenamesAndCopies() throws Exception {
        try (TestRepo repo = new TestRepo(dir)) {
            String text = "one\ntwo\nthree\nfour\nfive\n";
            RevCommit c1 = repo.commit("one", "a.txt", text, "x.txt", "x\n");
            repo.git.rm().addFilepattern("a.txt").call();
            // a.txt leaves the index and two new files take its exact text, while x.txt stays as
            // it was.
            RevCommit c2 = repo.commit("two", "b.txt", text, "c.txt", text);
            RenameMap renames = RenameFinder.create(repo.handle()).detectRenames(c1.getTree(), c2.getTree());
            // Of the two identical new files, b.txt is reported as the rename of a.txt and c.txt
            // as a copy; the unchanged x.txt has no entry.
            assertEquals("a.txt 100 (rename)", String.valueOf(renames.get(RepoPath.of("b.txt"))));
            assertTrue(renames.get(RepoPath.of("c.txt")).isCopy());
            assertEquals(null, renames.get(RepoPath.of("x.txt")));
        }
    }
}
