/*
 * One process-wide cached thread pool, exposed under two field names.
 */
package net.common.thread.pool;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The shared background pool (the one TaskExecutor of the app); executor and EXECUTOR are the same pool.
 */
public class TaskExecutor {
    /**
     * A cached pool creates threads on demand and reuses idle ones.
     */
    public static final Executor executor = Executors.newCachedThreadPool();

    public static final Executor EXECUTOR = executor;
}
