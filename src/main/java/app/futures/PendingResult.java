/*
 * Single-assignment result built on a CompletableFuture: one party delivers a value or an error,
 * and callers block in getResult until it arrives. Only the first delivery counts, because
 * completing a future that is already done has no effect.
 */
package app.futures;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * A result that is delivered once, as a value or an error, and waited for with getResult.
 */
public class PendingResult {
    private final CompletableFuture<Object> result = new CompletableFuture<>();

    public void deliver(Object value) {
        result.complete(value);
    }

    public void deliverError(Throwable error) {
        result.completeExceptionally(error);
    }

    public boolean isComplete() {
        return result.isDone();
    }

    /**
     * Waits for the result; a delivered error is thrown as it was given.
     */
    public Object getResult() throws Throwable {
        try {
            return result.get();
        } catch (ExecutionException e) {
            // Unwraps the future's ExecutionException so the caller sees the delivered Throwable
            // itself.
            throw e.getCause();
        }
    }

    /**
     * As getResult, but throws TimeoutException when nothing is delivered in time.
     */
    public Object getResult(long timeout, TimeUnit unit) throws Throwable {
        try {
            return result.get(timeout, unit);
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }
}
