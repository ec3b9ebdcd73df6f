/*
 * Tests the ListeningExecutorDefaults and ScheduledExecutorDefaults helpers on a single-thread
 * scheduled executor. JUnit makes a new instance per test, so each test gets its own executor,
 * which is shut down afterwards.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExecutorDefaultsTest {
    private final ListeningScheduledExecutorService executor =
            MoreExecutors.listeningDecorator(Executors.newSingleThreadScheduledExecutor());

    @After
    public void shutDown() {
        executor.shutdownNow();
    }

    @Test
    public void submitCompletesWithTheGivenResult() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        // The future's value is the result passed in, and ran proves the task itself ran before
        // get returned.
        assertEquals("done", ListeningExecutorDefaults.submit(executor, () -> ran.set(true), "done").get(5, TimeUnit.SECONDS));
        assertTrue(ran.get());
    }

    @Test
    public void fixedDelayScheduleRunsMoreThanOnce() throws InterruptedException {
        CountDownLatch runs = new CountDownLatch(3);
        ScheduledExecutorDefaults.scheduleWithFixedDelay(executor, runs::countDown, 0, 10, TimeUnit.MILLISECONDS);
        // Reaching a latch of three within five seconds proves the fixed-delay task repeated,
        // starting with no initial delay and waiting 10 ms between runs.
        assertTrue(runs.await(5, TimeUnit.SECONDS));
    }
}
