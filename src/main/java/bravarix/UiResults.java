package bravarix;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public final class UiResults {

    private UiResults() {
    }

    /**
     * The value of a result of the display thread; its failure is thrown again.
     */
    public static Object unwrap(CompletableFuture<?> result) {
        try {
            return result.join();
        } catch (CompletionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : e;
        }
    }
}
