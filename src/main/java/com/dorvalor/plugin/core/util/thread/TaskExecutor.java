/*
 * Lazily created singleton around one single-threaded scheduled executor, whose thread is named
 * "dorvalor-task". Immediate tasks therefore run one at a time in the order submitted, and delayed
 * tasks run on that same thread when due. No task overlaps another.
 */
package com.dorvalor.plugin.core.util.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background work on one background thread.
 */
public class TaskExecutor {
    private static TaskExecutor instance;

    /**
     * Built once with the singleton; this class never shuts it down, so the thread lasts as long
     * as the process.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "dorvalor-task");
            // The app's process may end while tasks are still queued.
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) instance = new TaskExecutor();
        return instance;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        // The delay counts from this call, and a due task still waits behind whichever task is
        // running.
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
