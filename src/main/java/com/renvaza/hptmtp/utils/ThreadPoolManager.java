/*
 * Holds one lazily created, process-wide fixed thread pool that callers share through getInstance
 * to run Runnables. closeAll shuts that pool down without creating a new one, so later addTask
 * calls are rejected by the executor.
 */
package com.renvaza.hptmtp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolManager {
    private static ThreadPoolManager mInstance;
    private ExecutorService mService;

    private ThreadPoolManager() {
        int num = Runtime.getRuntime().availableProcessors();
        // Twice the processor count, e.g. 4 cores give 8 threads; further tasks wait in the queue.
        mService = Executors.newFixedThreadPool(num * 2);
    }

    public static synchronized ThreadPoolManager getInstance() {
        // Synchronized, so two threads calling at the same time share one pool.
        if (mInstance == null) {
            mInstance = new ThreadPoolManager();
        }

        return mInstance;
    }

    public Future addTask(Runnable runnable) {
        return mService.submit(runnable);
    }

    /**
     * 关闭线程池，isNow为true时立即关闭
     * @param isNow
     */
    public void closeAll(boolean isNow) {
        if (!mService.isShutdown()) {
            if (isNow) {
                // shutdownNow interrupts running tasks and drops queued ones; shutdown lets queued
                // tasks finish but accepts no new ones.
                mService.shutdownNow();
            } else {
                mService.shutdown();
            }
        }
    }
}
