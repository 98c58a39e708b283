/*
 * Runs Runnables in one of three places: a shared thread pool for parallel work, one shared
 * background thread for strictly ordered work, or the Android main thread.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    /**
     * Both executors are static and never shut down, so their threads live as long as the process.
     */
    private static final ExecutorService single = Executors.newSingleThreadExecutor();
    private static final ExecutorService cached = Executors.newCachedThreadPool();

    /**
     * 在后台线程池中并发执行
     */
    public static void runOnSubThreadC(Runnable runnable) {
        cached.execute(runnable);
    }

    /**
     * 在后台的单一线程上依次执行
     */
    public static void runOnSubThreadS(Runnable runnable) {
        // Tasks submitted here run one after another in submission order, never overlapping.
        single.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // The runnable is always queued, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
