/*
 * Holds process-wide thread pools for the logging SDK: a short-task pool of exactly three threads
 * and a long-task pool of up to two. Each pool is created lazily and rebuilt if it has been shut
 * down. Both use a SynchronousQueue, so a task is accepted only when a thread is free to take it,
 * and any overflow goes to LocalRejectedExecutionHandler. That handler posts the task to a single
 * backup HandlerThread that starts on first need. onDestroy shuts both pools and quits the backup
 * thread; onCreate must be called again before overflow tasks are run rather than dropped.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolExecutorHelper {
    //后台线程
    private static final int BACKUP_THREAD = 0;

    private static final Map<Integer, String> THREAD_MAP = new HashMap<>();

    static {
        THREAD_MAP.put(BACKUP_THREAD, "logger_backup");
    }

    private ThreadPoolExecutor mShortTaskExecutor;
    private ThreadPoolExecutor mLongTaskExecutor;
    private HandlerThread mBackUpThread;
    private static ThreadPoolExecutorHelper sInstance;
    /**
     * Volatile because the rejection handler reads it on submitting threads while onDestroy and
     * onCreate write it from other threads.
     */
    private volatile boolean bDestroyed = false;

    public static ThreadPoolExecutorHelper getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolExecutorHelper.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolExecutorHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 全局线程池初始化
     */
    public void onCreate() {
        this.bDestroyed = false;
    }

    /**
     * 全局线程池销毁
     */
    public void onDestroy() {
        this.bDestroyed = true;
        if (mShortTaskExecutor != null) {
            // shutdown lets running tasks finish but rejects new ones. Those reach the rejection
            // handler, which discards them because the flag is already set.
            mShortTaskExecutor.shutdown();
        }
        if (mLongTaskExecutor != null) {
            mLongTaskExecutor.shutdown();
        }
        synchronized (this) {
            if (mBackUpThread != null) {
                mBackUpThread.quit();
                mBackUpThread = null;
            }
        }
    }

    private class LocalRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // When destroyed, tasks are dropped silently. Otherwise, for example, a fourth task
            // submitted while all three short-pool threads are busy runs on the backup thread
            // instead.
            if (!bDestroyed) {
                Handler backupThreadHandler = getBackupThreadHandler();
                if (backupThreadHandler != null) {
                    backupThreadHandler.post(r);
                }
            }
        }
    }

    /**
     * 获得后台线程的 Handler
     */
    private Handler getBackupThreadHandler() {
        HandlerThread backUpThread;
        synchronized (this) {
            if (this.mBackUpThread == null) {
                this.mBackUpThread = new HandlerThread(THREAD_MAP.get(BACKUP_THREAD));
                this.mBackUpThread.start();
            }
            backUpThread = this.mBackUpThread;
        }
        // backUpThread was read under the lock, so onDestroy clearing the field cannot change it
        // here. getLooper waits until the started thread has its Looper ready, and a new Handler
        // is made on each call.
        return new Handler(backUpThread.getLooper());
    }


    /**
     * 获得短时线程池 （核心和最大线程数均为3个）
     *
     * @return executor
     */
    public ThreadPoolExecutor getShortTaskExecutor() {
        synchronized (this) {
            if (this.mShortTaskExecutor == null || this.mShortTaskExecutor.isShutdown()) {
                // All three threads are core threads, and core threads do not time out by default,
                // so idle threads stay alive rather than ending after 60 seconds.
                this.mShortTaskExecutor = new ThreadPoolExecutor(3, 3,
                        60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new LocalRejectedExecutionHandler());
            }
        }
        return mShortTaskExecutor;
    }

    /**
     * 获得长线程池(核心线程数为0,最大线程数为2)
     *
     * @return executor
     */
    public ThreadPoolExecutor getLongTaskExecutor() {
        synchronized (this) {
            if (this.mLongTaskExecutor == null || this.mLongTaskExecutor.isShutdown()) {
                // With zero core threads, each thread ends after 60 idle seconds, so the pool
                // holds no threads when it is unused.
                this.mLongTaskExecutor = new ThreadPoolExecutor(0, 2,
                        60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new LocalRejectedExecutionHandler());
            }
        }
        return mLongTaskExecutor;
    }


}
