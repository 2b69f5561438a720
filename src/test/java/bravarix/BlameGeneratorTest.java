/*
 * Tests the blame run of TestRepo by building a small JGit history, blaming one file at its tip
 * and checking each line's origin, the progress events, both commit graphs and how text, binary
 * and symlink entries load. Each test opens a TestRepo on the temp directory and stores it in the
 * repo field, so that field must be set before the blame helpers run. Every blame writes into the
 * shared recorder, and origins and describe read whatever the last blame left there. The names map
 * turns hashes into labels such as c3, so a commit has to pass through named before an assertion
 * can show it.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameGeneratorTest {

    @TempDir
    File dir;

    /**
     * Maps a commit's hex name to its short label; a commit never passed to named looks up as null
     * and prints as "null".
     */
    final Map<String, String> names = new HashMap<>();
    /**
     * Reused by every blame in a test, so result, graph, commitGraph and events always describe
     * the most recent call.
     */
    final TestRepo.Recorder recorder = new TestRepo.Recorder();
    TestRepo repo;

    /**
     * Returns the commit unchanged, so it can wrap repo.commit or repo.merge inline.
     */
    RevCommit named(String name, RevCommit commit) {
        names.put(commit.name(), name);
        return commit;
    }

    BlameResult blame(RevCommit commit, String path, CancelToken token) throws Exception {
        return blame(commit, path, token, StandardCharsets.UTF_8);
    }

    /**
     * Runs the blame into the shared recorder and hands back its result; the other overload uses
     * UTF-8.
     */
    BlameResult blame(RevCommit commit, String path, CancelToken token, Charset charset) throws Exception {
        repo.blame(commit, path, charset, token, recorder);
        return recorder.result;
    }

    /**
     * Each line of the file at the commit as "text<-commit:line".
     */
    List<String> origins(RevCommit commit, String path) {
        List<String> lines = new ArrayList<>();
        BlameLineList list = recorder.result.requireNode(new CommitId(HashIds.fromAnyObjectId(commit), RepoPath.of(path)));
        for (BlameLine line : list.getLines()) {
            BlameLine origin = line.getOrigin();
            lines.add(line.getText(StandardCharsets.UTF_8) + "<-" + names.get(line.getOriginVersion().getCommitId().getCommit().getHex()) + ":"
                    + line.getOriginVersion().getCommitId().getPath() + ":" + origin.getOriginList().getLines().indexOf(origin));
        }
        return lines;
    }

    /**
     * file.txt edited on master and on a side branch, merged, renamed to moved.txt and edited.
     */
    RevCommit history(TestRepo repo) throws Exception {
        named("c1", repo.commit("one", "file.txt", "a\nb\nc\nd\n"));
        named("c2", repo.commit("two", "file.txt", "a\nB\nc\nd\n"));
        // side starts from c2, so s1 keeps c2's B and appends e.
        repo.checkout("side", true);
        named("s1", repo.commit("side", "file.txt", "a\nB\nc\nd\ne\n"));
        repo.checkout("master", false);
        named("c3", repo.commit("three", "file.txt", "A\nB\nc\nd\n"));
        named("m1", repo.merge("side", "merge"));
        // The rename gets its own commit, c4, so c5's edit of c to C happens after the move.
        repo.move("file.txt", "moved.txt");
        named("c4", repo.commitIndex("rename"));
        return named("c5", repo.commit("five", "moved.txt", "A\nB\nC\nd\ne\n"));
    }

    @Test
    void blameAttributesLinesThroughEditsRenameAndMerge() throws Exception {
        try (TestRepo repo = this.repo = new TestRepo(dir)) {
            RevCommit c5 = history(repo);
            blame(c5, "moved.txt", () -> false);
            // A from c3, B from c2, d from c1 and e from the side branch's s1 are all traced back
            // across the rename to file.txt, while only C is new in c5.
            assertEquals(List.of("A<-c3:file.txt:0", "B<-c2:file.txt:1", "C<-c5:moved.txt:2", "d<-c1:file.txt:3", "e<-s1:file.txt:4"),
                    origins(c5, "moved.txt"));
            // The exact order of progress messages is pinned; "graph ready: 7" counts c1, c2, s1,
            // c3, m1, c4 and c5.
            assertEquals(List.of("initializing", "updating cache", "building log", "progress 0/0", "progress 0/1", "graph ready: 7",
                    "processing blame root 0/1", "progress 0/2", "processing blame root 1/2", "progress 1/2", "progress 2/2"), recorder.events);
            assertTrue(recorder.result.isFrozen());

            // An empty path names the repository root and is refused.
            CacheException root = assertThrows(CacheException.class, () -> blame(c5, "", () -> false));
            assertEquals("Can't blame repository root.", root.getMessage());
            // After the rename, file.txt is not present at c5.
            CacheException noFile = assertThrows(CacheException.class, () -> blame(c5, "file.txt", () -> false));
            assertEquals("file.txt is no file at commit " + c5.name(), noFile.getMessage());
            // A token that is already true cancels the run before anything is returned.
            assertThrows(CancelledException.class, () -> blame(c5, "moved.txt", () -> true));
            // Cancelled after the log walk, in the loop over the blame roots.
            TestRepo.Recorder late = new TestRepo.Recorder();
            // late is a new recorder whose commitGraph starts null, so the token turns true only
            // once the graph has been delivered.
            assertThrows(CancelledException.class, () -> repo.blame(c5, "moved.txt", StandardCharsets.UTF_8, () -> late.commitGraph != null, late));
        }
    }

    /**
     * Each commit as "name[labels]<-parents".
     */
    String describe(List<? extends BaseNode> commits) {
        StringBuilder sb = new StringBuilder();
        for (BaseNode commit : commits) {
            sb.append(names.get(commit.getSha().getHex())).append('[');
            for (Object label : commit.getLabels()) {
                // Each label is cast to RefEntry and followed by a space, which gives strings like
                // "c3[v1 ]".
                sb.append(((RefEntry) label).getShortName()).append(' ');
            }
            sb.append("]<-");
            // Parents are listed in order, each followed by a space: m1 shows its first parent c3
            // before s1.
            commit.getParents().forEach(parent -> sb.append(names.get(parent.getSha().getHex())).append(' '));
            sb.append("; ");
        }
        return sb.toString();
    }

    @Test
    void graphsListCommitsWithParentsAndLabels() throws Exception {
        try (TestRepo repo = this.repo = new TestRepo(dir)) {
            RevCommit c5 = history(repo);
            // Along first parents, master~3 from c5 is c5→c4→m1→c3, so v1 tags c3.
            repo.git.tag().setName("v1").setObjectId(repo.repo.parseCommit(repo.repo.resolve("master~3"))).call();
            repo.checkout("feature", true);
            // f1 sits on top of c5 and is not reachable from it, so it shows in neither graph.
            named("f1", repo.commit("feature", "x.txt", "x\n"));
            repo.checkout("master", false);
            // origin/master points at c5, and the config below makes master track it.
            RefUpdate remote = repo.repo.updateRef("refs/remotes/origin/master");
            remote.setNewObjectId(c5);
            remote.update();
            StoredConfig config = repo.repo.getConfig();
            config.setString("branch", "master", "remote", "origin");
            config.setString("branch", "master", "merge", "refs/heads/master");
            config.save();

            blame(c5, "moved.txt", () -> false);
            // Newest first; master's tracked remote branch follows it; feature reaches c5 along
            // first parents; the tag on c3's merge parent labels c3.
            assertEquals("c5[HEAD feature master origin/master ]<-c4 ; c4[]<-m1 ; m1[]<-c3 s1 ; c3[v1 ]<-c2 ; s1[side ]<-c2 ; c2[]<-c1 ; c1[]<-; ",
                    describe(recorder.graph.getSortedUnits()));
            BlameCommit first = recorder.graph.getSortedUnits().get(0);
            // The first sorted unit is c5, with its commit message and its location at moved.txt.
            assertEquals("five", first.getMessage());
            assertEquals("Ann Author", first.getAuthor().getName());
            assertEquals(new CommitId(HashIds.fromAnyObjectId(c5), RepoPath.of("moved.txt")), first.getLocation());

            // The commit graph walks all commits from c5, in walk order, each with its visit index
            // and the refs that point at it.
            List<CommitGraphNode> nodes = recorder.commitGraph.getOrderedNodes();
            // Unlike the sorted units, the walk-order nodes do not list feature on c5.
            assertEquals("c5[HEAD master origin/master ]<-c4 ; c4[]<-m1 ; m1[]<-c3 s1 ; c3[v1 ]<-c2 ; s1[side ]<-c2 ; c2[]<-c1 ; c1[]<-; ",
                    describe(nodes));
            // nodes.get(2) is m1, the third node in walk order; its timestamp is 2.
            assertEquals(2, nodes.get(2).getTimestamp());
            assertEquals("merge", nodes.get(2).getMessage());
            assertEquals(new CommitId(HashIds.fromAnyObjectId(c5), RepoPath.of("moved.txt")), nodes.get(0).getLocation());
            recorder.commitGraph.sortNodes();
            // For this history, sorting leaves the nodes in the order of the walk.
            assertEquals(describe(nodes), describe(recorder.commitGraph.getSortedNodes()));
        }
    }

    @Test
    void loaderSplitsTextBinaryAndNonTextEntries() throws Exception {
        try (TestRepo repo = this.repo = new TestRepo(dir)) {
            // The UTF-8 byte order mark is put in front of utf8.txt, which also uses a CRLF line
            // end.
            byte[] bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
            // bin.dat's content has a NUL byte; the test below expects it to be marked binary.
            repo.commit("one", "bin.dat", "x\0y\nz\n");
            Files.write(new File(dir, "utf8.txt").toPath(), concat(bom, "caf\u00e9\r\nb\n".getBytes(StandardCharsets.UTF_8)));
            Files.write(new File(dir, "latin.txt").toPath(), "caf\u00e9\nb\n".getBytes(StandardCharsets.ISO_8859_1));
            // The link points at utf8.txt by a relative path, and is expected to load as a single
            // "No file" line.
            Files.createSymbolicLink(new File(dir, "link").toPath(), new File("utf8.txt").toPath());
            // Stages everything in the work tree, so c1 holds bin.dat, both text files and the
            // link.
            repo.git.add().addFilepattern(".").call();
            RevCommit c1 = named("c1", repo.commitIndex("texts"));
            RevCommit c2 = named("c2", repo.commit("two", "bin.dat", "x\0y\nw\nq\n"));

            // Binary content is one changed block: every line is new, the unchanged one too.
            blame(c2, "bin.dat", () -> false);
            assertEquals(List.of("x\0y<-c2:bin.dat:0", "w<-c2:bin.dat:1", "q<-c2:bin.dat:2"), origins(c2, "bin.dat"));
            assertTrue(recorder.result.requireNode(new CommitId(HashIds.fromAnyObjectId(c2), RepoPath.of("bin.dat"))).isBinary());

            // A file unchanged since c1 has its versions from c1 on.
            blame(c2, "utf8.txt", () -> false, StandardCharsets.ISO_8859_1);
            // Both files are blamed with ISO-8859-1, yet each first line reads café: for utf8.txt
            // the BOM and the CR of CRLF do not show in the line text.
            assertEquals(List.of("caf\u00e9<-c1:utf8.txt:0", "b<-c1:utf8.txt:1"), origins(c1, "utf8.txt"));
            blame(c2, "latin.txt", () -> false, StandardCharsets.ISO_8859_1);
            assertEquals(List.of("caf\u00e9<-c1:latin.txt:0", "b<-c1:latin.txt:1"), origins(c1, "latin.txt"));

            blame(c2, "link", () -> false);
            assertEquals(List.of("No file<-c1:link:0"), origins(c1, "link"));
        }
    }

    /**
     * Returns a new array holding a followed by b.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
