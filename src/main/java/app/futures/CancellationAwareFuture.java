/*
 * Wraps a delegate future so that cancel runs a supplied Canceller instead of cancelling the
 * delegate. A read-write lock guards the cancelled flag, so isCancelled and isDone never see a
 * cancel that is only half done. get calls go straight to the delegate.
 */
package app.futures;

import app.exceptions.MappedException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CancellationAwareFuture extends AbstractFuture {
    private final Canceller canceller;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock();
    private final AbstractFuture delegate;

    public interface Canceller {
        void cancel();
    }

    public CancellationAwareFuture(AbstractFuture delegate, Canceller canceller) {
        this.delegate = delegate;
        this.canceller = canceller;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        stateLock.writeLock().lock();
        try {
            // isDone takes the read lock while this thread holds the write lock, which a
            // ReentrantReadWriteLock allows. getAndSet makes sure only one caller runs the
            // canceller.
            if (isDone() || cancelled.getAndSet(true)) {
                return false;
            }

            canceller.cancel();
            return true;
        } catch (Throwable e) {
            // The cancellation did not go through, so the future is not cancelled.
            cancelled.set(false);
            // The mapper's result is cast, so the mapper must return a MappedException.
            throw (MappedException) MappedException.MAPPER.mapException(e);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public boolean isCancelled() {
        stateLock.readLock().lock();
        try {
            return cancelled.get();
        } finally {
            stateLock.readLock().unlock();
        }
    }

    @Override
    public boolean isDone() {
        stateLock.readLock().lock();
        try {
            // Reports done as soon as the future is cancelled, even if the delegate is still
            // running.
            return cancelled.get() || delegate.isDone();
        } finally {
            stateLock.readLock().unlock();
        }
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }
}
