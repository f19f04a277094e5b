package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Helpers that wait for a Future and throw the exception produced by an ExceptionMapper
 * when waiting fails.
 */
public abstract class FutureUtils {

    /**
     * Waits for a Future with a timeout. InterruptedException, ExecutionException and
     * TimeoutException are passed to the exceptionMapper and its result is thrown;
     * on interruption the thread's interrupt flag is set again first.
     *
     * @param future The future to wait for
     * @param timeout The maximum time to wait
     * @param timeUnit The time unit for the timeout
     * @param exceptionMapper Function that converts exceptions into domain-specific exceptions
     * @return The result of the future if successful
     * @throws Throwable The exception returned by the exceptionMapper
     */
    public static Object getWithTimeout(Future future, long timeout, TimeUnit timeUnit, 
                                        ExceptionMapper exceptionMapper) {
        try {
            // A timeout does not cancel the future; it keeps running.
            return future.get(timeout, timeUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends.
            // A null from the mapper surfaces as a NullPointerException.
            throw sneakyThrow(exceptionMapper.mapException(e));
        } catch (ExecutionException | TimeoutException e) {
            throw sneakyThrow(exceptionMapper.mapException(e));
        }
    }

    /**
     * Waits for a Future without a timeout. InterruptedException and ExecutionException
     * are passed to the exceptionMapper and its result is thrown; on interruption the
     * thread's interrupt flag is set again first.
     *
     * @param future The future to wait for
     * @param exceptionMapper Function that converts exceptions into domain-specific exceptions
     * @return The result of the future if successful
     * @throws Throwable The exception returned by the exceptionMapper
     */
    public static Object getOrThrow(Future future, ExceptionMapper exceptionMapper) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw sneakyThrow(exceptionMapper.mapException(e));
        } catch (ExecutionException e) {
            throw sneakyThrow(exceptionMapper.mapException(e));
        }
    }

    // Throws any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time. Callers infer T as
        // RuntimeException, which lets checked exceptions escape without a throws clause.
        throw (T) thrown;
    }
}
