/*
 * Static helpers that pass each call to the matching submit overload of a Guava
 * ListeningExecutorService and return the result typed as a plain Future.
 */
package app.executor;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class ListeningExecutorDefaults {
    /**
     * The returned Future yields null once the runnable completes.
     */
    public static Future submit(ListeningExecutorService listeningExecutorService, Runnable runnable) {
        return listeningExecutorService.submit(runnable);
    }

    /**
     * The future yields result once the runnable completes.
     */
    public static Future submit(ListeningExecutorService listeningExecutorService, Runnable runnable, Object result) {
        return listeningExecutorService.submit(runnable, result);
    }

    public static Future submit(ListeningExecutorService listeningExecutorService, Callable callable) {
        return listeningExecutorService.submit(callable);
    }
}
