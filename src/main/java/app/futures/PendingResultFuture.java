/*
 * Adapts a PendingResult to the Future interface. isDone mirrors the source's completion, both get
 * methods delegate to its getResult and wrap every Throwable in ExecutionException, and
 * cancellation is always refused.
 */
package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Future view of a PendingResult. It can never be cancelled, so cancel and isCancelled always
 * return false.
 */
public class PendingResultFuture extends AbstractFuture {
    /**
     * Set once in the constructor and never replaced; every call reads through it.
     */
    private PendingResult source;

    public PendingResultFuture(PendingResult pendingResult) {
        this.source = pendingResult;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false and leaves the source untouched, so a waiting get keeps waiting until a
        // value or an error is delivered.
        return false;
    }

    @Override
    public Object get() throws ExecutionException {
        try {
            // Any Throwable, Errors included, is wrapped in ExecutionException, so callers see one
            // failure type.
            return this.source.getResult();
        } catch (Throwable e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return this.source.isComplete();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws ExecutionException {
        try {
            // Whatever getResult throws, a timeout included, arrives wrapped in
            // ExecutionException; this method never throws TimeoutException.
            return this.source.getResult(timeout, unit);
        } catch (Throwable e) {
            throw new ExecutionException(e);
        }
    }
}
