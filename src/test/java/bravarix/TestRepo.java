/*
 * Creates commits, branches, merges and renames in a temporary folder through JGit, and hands the
 * repository to the program as a RepoHandle or blames a file the way the program does. Every
 * commit goes through commitIndex, which steps a private clock so each commit has its own fixed
 * time. Recorder keeps a blame's listener calls, so tests can read the last reported result and
 * graphs.
 */
package bravarix;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * A git repository in a temporary folder, written through JGit; every commit is one minute after
 * the one before.
 */
final class TestRepo implements AutoCloseable {

    final File dir;
    final Git git;
    final Repository repo;
    /**
     * Commit time in milliseconds; commitIndex adds one minute before each commit, so the first
     * commit gets this value plus 60000.
     */
    private long time = 1_600_000_000_000L;

    TestRepo(File dir) throws Exception {
        this.dir = dir;
        // The initial branch is fixed so tests can check out "master" by name.
        this.git = Git.init().setDirectory(dir).setInitialBranch("master").call();
        this.repo = git.getRepository();
    }

    RepoHandle handle() {
        return new RepoHandle(repo);
    }

    void write(String path, String text) throws Exception {
        File file = new File(dir, path);
        // Missing folders are created so nested paths such as dir/b.txt can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        git.add().addFilepattern(path).call();
    }

    /**
     * Writes each (path, text) pair, then commits.
     */
    RevCommit commit(String message, String... pathsAndTexts) throws Exception {
        // Arguments alternate path and text; an odd count leaves a path with no text and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            write(pathsAndTexts[i], pathsAndTexts[i + 1]);
        }
        return commitIndex(message);
    }

    void move(String from, String to) throws Exception {
        // The file moves on disk, then the index drops the old path and adds the new one;
        // commitIndex must follow to record the move.
        Files.createDirectories(new File(dir, to).getParentFile().toPath());
        Files.move(new File(dir, from).toPath(), new File(dir, to).toPath());
        git.rm().addFilepattern(from).call();
        git.add().addFilepattern(to).call();
    }

    void checkout(String branch, boolean create) throws Exception {
        git.checkout().setName(branch).setCreateBranch(create).call();
    }

    RevCommit merge(String branch, String message) throws Exception {
        // Merges without committing, so the commit goes through commitIndex with the next time; a
        // conflicting merge throws instead.
        MergeResult result = git.merge().include(repo.resolve(branch)).setCommit(false).call();
        if (result.getMergeStatus() == MergeResult.MergeStatus.CONFLICTING) {
            throw new IllegalStateException("conflict");
        }
        return commitIndex(message);
    }

    RevCommit commitIndex(String message) throws Exception {
        time += 60_000;
        PersonIdent ident = new PersonIdent("Ann Author", "ann@example.org", time, 0);
        return git.commit().setMessage(message).setAuthor(ident).setCommitter(ident).call();
    }

    /**
     * Blames path at the commit the way the program starts a blame.
     */
    BlamePosition blame(RevCommit commit, String path, Charset charset, CancelToken token, BlameListener listener) throws Exception {
        WorkTreeFile file = new WorkTreeFile(new File(dir, path));
        CommitId start = new CommitId(HashIds.fromAnyObjectId(commit), RepoPath.of(path));
        BlamePosition position;
        // initBlame runs while the session is open; generate then runs after it is closed, from
        // the revision the position reports.
        try (RepoSession session = new RepoSession(file, new Settings())) {
            position = BlameGenerator.initBlame(file, start, null, session.getContext());
        }
        new BlameGenerator(position.getRevision(), start.getCommit(), true, false, charset, new Settings()).generate(listener, token);
        return position;
    }

    /**
     * Keeps what a blame tells its listener, and builds the commit graph when the log is ready.
     */
    static class Recorder implements BlameListener {
        final List<String> events = new ArrayList<>();
        BlameResult result;
        BlameGraph graph;
        CommitGraph commitGraph;

        @Override
        public void onStatus(String status) {
            events.add(status);
        }

        @Override
        public void onGraphReady(NodeCache cache, CommitRef commitId, Map<CommitRef, LogEntry> entriesById, RepoSession session) {
            events.add("graph ready: " + entriesById.size());
            // Uses result, which only onProgress sets; if the graph came before any progress call,
            // result would be null and this would throw NullPointerException.
            commitGraph = CommitGraph.build(cache, commitId, result.getRoot(), entriesById, session);
        }

        @Override
        public void onProgress(BlameResult options, BlameGraph blameGraph, int progress, int total) {
            events.add("progress " + progress + "/" + total);
            // Each progress call replaces result and graph, so after a blame they hold the last
            // reported state.
            result = options;
            graph = blameGraph;
        }
    }

    @Override
    public void close() {
        repo.close();
    }
}
