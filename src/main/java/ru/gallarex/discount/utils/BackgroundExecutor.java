/*
 * Exposes one process-wide thread pool, sized from the CPU count and built once in the static
 * initializer.
 */
package ru.gallarex.discount.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

    private static final Executor executor;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maximumPoolSize = cpuCount * 2 + 1;
    /**
     * With 4 CPUs there are 5 core threads and at most 9 threads. Threads past 5 start only after
     * these 128 slots fill, and beyond that execute rejects the task.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);

    static {
        executor = new ThreadPoolExecutor(
                corePoolSize, maximumPoolSize, 1, TimeUnit.SECONDS, workQueue
        );
    }

    public static Executor getExecutor(){
        return executor;
    }

}
