/*
 * Fills a NodeCache from real repositories and checks what walkNodes yields: each reachable commit
 * once, children before their parents, generations above those of parents, and stored generations
 * kept across later updates. The walk helper records both the visit order and a map by commit id,
 * which the checks combine. Further tests grow a store made with capacity 2 across 200 new commits
 * and walk from a commit the cache never received.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NodeCacheTest {

    @TempDir
    File dir;

    /**
     * Turns commits into the CommitRef set that update and walkNodes take as roots.
     */
    private static Set<CommitRef> roots(RevCommit... commits) {
        Set<CommitRef> roots = new HashSet<>();
        for (RevCommit commit : commits) {
            roots.add(HashIds.fromAnyObjectId(commit));
        }
        return roots;
    }

    /**
     * The visitor always returns true, so the whole reachable set is visited; order gets every
     * node in visit order and the map keys each by commit id.
     */
    private static Map<ObjectId, CacheNode> walk(NodeCache cache, Set<CommitRef> roots, List<CacheNode> order) {
        Map<ObjectId, CacheNode> nodes = new HashMap<>();
        cache.walkNodes(roots, node -> {
            order.add(node);
            nodes.put(node.getCommitId(), node);
            return true;
        });
        return nodes;
    }

    @Test
    void updateStoresReachableCommitsAndWalksChildrenFirst() throws Exception {
        try (TestRepo repo = new TestRepo(dir)) {
            RevCommit c1 = repo.commit("one", "a.txt", "1\n");
            repo.checkout("side", true);
            RevCommit side = repo.commit("side", "b.txt", "b\n");
            repo.checkout("master", false);
            RevCommit c2 = repo.commit("two", "a.txt", "2\n");
            RevCommit merge = repo.merge("side", "merge");
            RepoHandle handle = repo.handle();

            // Capacity 2 is too small for four commits, so the store has to grow.
            NodeCache cache = new NodeCache(handle.getGitDir(), 2);
            cache.update(roots(merge), gitDir -> handle, NodeProgressListener.DUMMY);
            cache.verify();

            List<CacheNode> order = new ArrayList<>();
            Map<ObjectId, CacheNode> nodes = walk(cache, roots(merge), order);
            // RevCommit is an ObjectId and compares by id, so the commits can be checked straight
            // against the keys.
            assertEquals(Set.of(c1, side, c2, merge), nodes.keySet());
            for (CacheNode node : order) {
                for (AbstractHashId parent : node.getParents()) {
                    // Each parent link meets both rules: the child has the larger generation and
                    // is visited first.
                    assertTrue(node.getGeneration() > nodes.get(parent).getGeneration());
                    assertTrue(order.indexOf(node) < order.indexOf(nodes.get(parent)));
                }
            }
            assertEquals(2, nodes.get(merge).getParents().length);

            // The visitor stops the walk.
            List<CacheNode> visited = new ArrayList<>();
            // visited.add returns true, so the visitor returns false as soon as the second node is
            // added and the walk stops there.
            cache.walkNodes(roots(merge), node -> visited.add(node) && visited.size() < 2);
            assertEquals(2, visited.size());

            // A second update adds only the new commits, with new generations.
            RevCommit c3 = repo.commit("three", "a.txt", "3\n");
            // side is already stored, so of these roots only c3 is new.
            cache.update(roots(c3, side), gitDir -> handle, NodeProgressListener.DUMMY);
            cache.verify();
            Map<ObjectId, CacheNode> after = walk(cache, roots(c3), new ArrayList<>());
            assertEquals(5, after.size());
            for (RevCommit old : List.of(c1, side, c2, merge)) {
                // Generations of commits stored by the first update are not renumbered.
                assertEquals(nodes.get(old).getGeneration(), after.get(old).getGeneration());
            }
            Set<Long> generations = new HashSet<>();
            after.values().forEach(node -> generations.add(node.getGeneration()));
            // Five distinct values for five commits: no two share a generation, not even the
            // siblings c2 and side.
            assertEquals(5, generations.size());
            assertTrue(after.get(c3).getGeneration() > nodes.get(merge).getGeneration());

            // After clean updates no recovery is needed, and recover leaves all five nodes
            // walkable.
            assertFalse(cache.needsRecovery());
            cache.recover();
            assertEquals(5, walk(cache, roots(c3), new ArrayList<>()).size());
        }
    }

    @Test
    void updateGrowsTheStoreForEveryNewCommitAfterAStoredOne() throws Exception {
        try (TestRepo repo = new TestRepo(dir)) {
            RevCommit c1 = repo.commit("one", "a.txt", "1\n");
            RepoHandle handle = repo.handle();
            NodeCache cache = new NodeCache(handle.getGitDir(), 2);
            cache.update(roots(c1), gitDir -> handle, NodeProgressListener.DUMMY);
            RevCommit last = c1;
            for (int i = 0; i < 200; i++) {
                last = repo.commit("next", "a.txt", i + "\n");
            }
            // The stored commit is the oldest of the ordered ones; the 200 new ones follow it.
            cache.update(roots(last), gitDir -> handle, NodeProgressListener.DUMMY);
            cache.verify();
            // The stored c1 plus 200 new commits gives 201.
            assertEquals(201, walk(cache, roots(last), new ArrayList<>()).size());
        }
    }

    @Test
    void walkFromUncachedRootFails() throws Exception {
        try (TestRepo repo = new TestRepo(dir)) {
            RevCommit c1 = repo.commit("one", "a.txt", "1\n");
            RevCommit c2 = repo.commit("two", "a.txt", "2\n");
            RepoHandle handle = repo.handle();
            NodeCache cache = new NodeCache(handle.getGitDir());
            cache.update(roots(c1), gitDir -> handle, NodeProgressListener.DUMMY);
            // c2 is a child of the only stored commit but was never added, so the walk from it
            // throws CacheException.
            assertThrows(CacheException.class, () -> cache.walkNodes(roots(c2), node -> true));
        }
    }
}
