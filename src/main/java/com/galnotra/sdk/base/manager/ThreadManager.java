/*
 * Hands out lazily created worker threads, thread pools and a scheduler, and tears them down in
 * onDestroy. Each getter checks its field under the instance lock and builds a new HandlerThread
 * or executor when the field is null, dead or shut down, so a getter called after onDestroy starts
 * a fresh one. The short and long pools hand tasks directly to threads; a task they reject is
 * posted to a single backup HandlerThread unless bDestroyed is set, in which case it is dropped. A
 * separate static pool and a main-thread Handler are built on first use and never torn down here.
 */
package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lazily creates named HandlerThreads and executors on first request; onDestroy stops whatever was
 * created. A thread that has stopped (after onDestroy) is started again on the next request.
 */
@Deprecated
public class ThreadManager implements LifeCycleInterface {
    private static final String TAG = "ThreadManager";

    private static final int SUB_THREAD = 0;
    private static final int TIMER_THREAD = 1;
    private static final int HTTP_THREAD = 2;
    private static final int PROTO_THREAD = 3;
    private static final int BACKUP_THREAD = 4;

    /**
     * Maps the thread type constants to the name given to each HandlerThread; filled once in the
     * static block.
     */
    private static final Map<Integer, String> THREAD_MAP = new HashMap<Integer, String>();

    private HandlerThread mSubThread;
    private HandlerThread mHttpThread;
    private HandlerThread mProtoThread;
    private ScheduledExecutorService scheduledExecutorService;
    private HandlerThread mTimerThread;
    private ThreadPoolExecutor mLongTaskExecutor;
    private ThreadPoolExecutor mShortTaskExecutor;
    private static HandlerThread mBackUpThread;
    /**
     * Holds only the future from the latest getScheduleExecutor call; earlier futures can no
     * longer be cancelled through this class.
     */
    private ScheduledFuture<?> mFuture;
    /**
     * Volatile because the rejection handler reads it on whichever thread submitted the rejected
     * task, while onCreate and onDestroy write it elsewhere.
     */
    private volatile boolean bDestroyed = false;

    static {
        THREAD_MAP.put(SUB_THREAD, "lilith_sdk_sub");
        THREAD_MAP.put(TIMER_THREAD, "lilith_sdk_timer");
        THREAD_MAP.put(HTTP_THREAD, "lilith_sdk_http");
        THREAD_MAP.put(PROTO_THREAD, "lilith_sdk_proto");
        THREAD_MAP.put(BACKUP_THREAD,"lilith_sdk_backup");
    }


    /**
     * Holder idiom: the singleton is created when getInstance first touches this class, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final ThreadManager instance = new ThreadManager();
    }

    private static class ExecutorHolder {
        /**
         * Shared pool with 1 core thread, up to 6 threads and a queue of 3; extra threads start
         * only once the queue is full, so with the core thread busy tasks two to four queue and
         * the fifth starts a second thread.
         */
        private static final ThreadPoolExecutor instance = new ThreadPoolExecutor(1, 6, 60, TimeUnit.SECONDS,
                new ArrayBlockingQueue(3),
                Executors.defaultThreadFactory(),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        try {
                            // Instead of dropping the task, the submitting thread blocks up to 60
                            // seconds for queue space; on timeout or interrupt the task is only
                            // logged and never runs.
                            if (!executor.getQueue().offer(r, 60L, TimeUnit.SECONDS)) {
                                LLog.re(TAG, "Timed Out while attempting to enqueue Task");
                            }
                        } catch (InterruptedException e) {
                            LLog.re(TAG, "Interrupted waiting for BrokerService.worker");
                        }
                    }
                }
        );
    }

    private static class UIHandlerHolder {
        /**
         * Bound to the main looper, so posted work runs on the UI thread; one instance is shared
         * by all callers.
         */
        private static final Handler instance = new Handler(Looper.getMainLooper());
    }

    public static ThreadManager getInstance() {
        return InstanceHolder.instance;
    }

    private ThreadManager() {
    }

    public static ThreadPoolExecutor getExecutor() {
        return ExecutorHolder.instance;
    }

    public static Handler getUIHandler() {
        return UIHandlerHolder.instance;
    }


    @Override
    public void onCreate() {
        // Only clears the flag; threads and pools are created on demand by the getters, not here.
        bDestroyed = false;
    }

    @Override
    public void onDestroy() {
        // Set first so that tasks rejected once the pools below are shut down are dropped instead
        // of posted to the backup thread.
        bDestroyed = true;
        if (mSubThread != null) {
            // quit ends the looper without running its pending messages; the field keeps the old
            // thread, which the getters replace once isAlive reports it ended.
            mSubThread.quit();
        }

        if (mTimerThread != null) {
            mTimerThread.quit();
        }

        if (mHttpThread != null) {
            mHttpThread.quit();
        }

        if (mProtoThread != null) {
            mProtoThread.quit();
        }
        if (mShortTaskExecutor != null) {
            // shutdown lets running tasks finish and refuses new ones; the getters see isShutdown
            // and build a new pool.
            mShortTaskExecutor.shutdown();
        }
        if (mLongTaskExecutor != null) {
            mLongTaskExecutor.shutdown();
        }
        if (scheduledExecutorService != null) {
            // Cancels the latest scheduled task before shutdown, then nulls the field because
            // getScheduleService checks only for null, not for shutdown.
            cancelScheduleExecutorService();
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        if (mBackUpThread != null) {
            mBackUpThread.quit();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //       一般子线程                          ///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    public Handler getSubThreadHandler() {
        // Checking and starting under the lock keeps two callers from each starting a thread;
        // getLooper, called after the lock, blocks until the new thread's looper is ready.
        synchronized (this) {
            if (null == mSubThread || !mSubThread.isAlive()) {
                mSubThread = new HandlerThread(THREAD_MAP.get(SUB_THREAD));
                mSubThread.start();
            }
        }
        // A new Handler is made on each call, but all of them post to the same thread's queue.
        return new Handler(mSubThread.getLooper());
    }


    ///////////////////////////////////////////////////////////////////////////////////
    //       timer子线程                          ///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    public HandlerThread getTimerHandlerThread() {
        synchronized (this) {
            // Shares mTimerThread with getTimerThreadHandler, so both methods hand out the same
            // thread.
            if (null == mTimerThread || !mTimerThread.isAlive()) {
                mTimerThread = new HandlerThread(THREAD_MAP.get(TIMER_THREAD));
                mTimerThread.start();
            }
        }
        return mTimerThread;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //       timer子线程                          ///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    public Handler getTimerThreadHandler() {
        synchronized (this) {
            if (null == mTimerThread || !mTimerThread.isAlive()) {
                mTimerThread = new HandlerThread(THREAD_MAP.get(TIMER_THREAD));
                mTimerThread.start();
            }
        }
        return new Handler(mTimerThread.getLooper());
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //       http子线程                                                    ///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    public Handler getHttpThreadHandler() {
        synchronized (this) {
            if (null == mHttpThread || !mHttpThread.isAlive()) {
                mHttpThread = new HandlerThread(THREAD_MAP.get(HTTP_THREAD));
                mHttpThread.start();
            }
        }
        return new Handler(mHttpThread.getLooper());
    }

    public Handler getProtoThreadHandler() {
        synchronized (this) {
            if (null == mProtoThread || !mProtoThread.isAlive()) {
                mProtoThread = new HandlerThread(THREAD_MAP.get(PROTO_THREAD));
                mProtoThread.start();
            }
        }
        return new Handler(mProtoThread.getLooper());
    }


    private Handler getBackupThreadHandler() {
        synchronized (this) {
            // Reached only from the rejection handler; rejected tasks run here one at a time in
            // the order they were posted.
            if (null == mBackUpThread || !mBackUpThread.isAlive()) {
                mBackUpThread = new HandlerThread(THREAD_MAP.get(BACKUP_THREAD));
                mBackUpThread.start();
            }
        }
        return new Handler(mBackUpThread.getLooper());
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //       Executor                                                    ///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    public ThreadPoolExecutor getShortTaskExecutor() {
        synchronized (this) {
            // Since nothing is buffered, a seventh concurrent task goes straight to the rejection
            // handler and so to the backup thread; a shut-down pool is replaced, not reused.
            if (null == mShortTaskExecutor || mShortTaskExecutor.isShutdown()) {
                // 短任务核心线程2个 最大线程6个 SynchronousQueue 不缓冲
                // 空闲超过60秒的闲置线程将会被回收.
                mShortTaskExecutor = new ThreadPoolExecutor(2, 6, 60L, TimeUnit.SECONDS,
                        new SynchronousQueue(),
                        new LocalRejectedExecutionHandler());
            }
        }
        return mShortTaskExecutor;
    }

    public ThreadPoolExecutor getLongTaskExecutor() {
        synchronized (this) {
            // With no core threads every worker exits after 60 idle seconds, and a third
            // concurrent task is rejected to the backup thread.
            if (null == mLongTaskExecutor || mLongTaskExecutor.isShutdown()) {
                // 长任务 没有核心线程 最大线程数2个.
                mLongTaskExecutor = new ThreadPoolExecutor(0, 2, 60L, TimeUnit.SECONDS,
                        new SynchronousQueue(),
                        new LocalRejectedExecutionHandler());
            }
        }
        return mLongTaskExecutor;
    }

    //// schedule
    public ScheduledExecutorService getScheduleService() {
        synchronized (this) {
            // onDestroy resets this field to null, so the null check alone is enough to build a
            // new single-thread scheduler afterwards.
            if (null == scheduledExecutorService) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
        }
        return scheduledExecutorService;
    }

    @Deprecated
    public ScheduledFuture getScheduleExecutor(Runnable command, int initialDelay, int delay, TimeUnit timeUnit) {
        // Fixed delay means each run starts delay units after the previous run ends; the field is
        // overwritten on every call.
        mFuture = getScheduleService().scheduleWithFixedDelay(
                command, initialDelay, delay, timeUnit);
        return mFuture;
    }

    @Deprecated
    public void cancelScheduleExecutorService() {
        // Does nothing when no task was scheduled or it is already cancelled; cancel(true) also
        // interrupts a run in progress.
        if (mFuture != null && !mFuture.isCancelled()) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }


    //被拒绝的任务交给备份线程执行
    private class LocalRejectedExecutionHandler implements RejectedExecutionHandler {
        /**
         * Runs on the thread that submitted the task, whenever the short or long pool cannot take
         * it, including after shutdown.
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // 如果没有被销毁
            if (!bDestroyed) {
                // While not destroyed, the rejected task is queued on the backup thread instead of
                // being lost; after onDestroy it is silently dropped.
                Handler hd = ThreadManager.this.getBackupThreadHandler();
                if (hd != null) {
                    hd.post(r);
                }
            }
        }
    }
}
