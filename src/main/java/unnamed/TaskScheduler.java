/*
 * Holds state for scheduling work on an injected ScheduledExecutorService: a listener list, a
 * volatile running flag, an enabled flag and an atomic slot for one pending future.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

public class TaskScheduler {
    public final List<Listener> listeners = new ArrayList<>();
    public final ScheduledExecutorService executor;
    /**
     * Volatile, so a change made on one thread is visible to the executor's threads.
     */
    public volatile boolean running = true;
    public final AtomicReference<ScheduledFuture<?>> pendingTask = new AtomicReference<>();
    public boolean enabled = true;
    public interface Listener {
    }

    public TaskScheduler(ScheduledExecutorService executor) {
        this.executor = executor;
    }

}
