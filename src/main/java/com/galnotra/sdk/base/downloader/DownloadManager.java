/*
 * Runs one shared multi-threaded HTTP downloader. Queued tasks are served from the head: download
 * threads fetch byte ranges into pooled in-memory buffers, and output threads pass filled buffers
 * to the task's writer. init must run before any post method and starts every thread; uninit
 * interrupts them. After an app version upgrade, init deletes leftover .tmp and .cfg files before
 * workers may take blocks. One lock hands buffers between the two pools; a second guards the task
 * queue. Batch helpers fold per-item callbacks into combined progress, and the CDN path resolves a
 * file key, then retries some failures.
 */
package com.galnotra.sdk.base.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager implements ContextLifeCycle
{
    private static final String TAG = "DownloadManager";
    /**
     * The field is volatile, so the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile DownloadManager sInstance = null;
    
    /**
     * Only creates the object. Queues, workers and handlers exist only after init, and the post
     * methods return false or do nothing until then.
     */
    public static final DownloadManager getInstance()
    {
        if (null == sInstance)
        {
            synchronized (DownloadManager.class)
            {
                if (null == sInstance)
                {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }
    
    private WeakReference <Context> mContextRef;
    private Handler mOperationHandler;
    private HandlerThread mOperationThread;
    private Handler mUnzipHandler;
    private HandlerThread mUnzipThread;
    /**
     * Only the head task is ever split into blocks, so queued tasks download one after another, in
     * the order they were posted.
     */
    private Queue <DownloadTask> mDownloadTaskQueue; // thread-safe
    /**
     * Pool of reusable byte buffers, capped at maxWritingBufferCount. Buffer state is only read or
     * changed while mBufferLock is held.
     */
    private Queue <Buffer> mBufferQueue; // thread-safe
    private HttpDownloader mDownloader;
    /**
     * One thread per slot, sized from the config in init. Each thread loops until interrupted by
     * uninit.
     */
    private DownloadWorker[] downloadWorkers;
    private OutputWorker[] outputWorkers;
    private Config mConfig;
    /**
     * Current app version code. A value of 0 (no context, or the package was not found) turns off
     * both the upgrade cleanup and the recording of target paths in postDownloadTask.
     */
    private int mVersionCode = 0;
    /**
     * Download workers wait on mManagerReadyCondition while this is false, so no block is fetched
     * before the upgrade cleanup of old temp files is done.
     */
    private boolean mManagerReady = false;
    
    /**
     * Guards buffer state changes. The release methods call into mBlockQueryLock while holding
     * this lock, so lock order is mBufferLock first, then mBlockQueryLock. Taking them the other
     * way round risks deadlock.
     */
    private final Lock mBufferLock = new ReentrantLock();
    private final Condition mWriteCondition = mBufferLock.newCondition();
    private final Condition mOutputCondition = mBufferLock.newCondition();
    
    /**
     * Guards the task queue's head and the three conditions that download workers wait on.
     * postDownloadTask and the cleanup thread take it too.
     */
    private final Lock mBlockQueryLock = new ReentrantLock();
    private final Condition mManagerReadyCondition = mBlockQueryLock.newCondition();
    private final Condition mNewTaskCondition = mBlockQueryLock.newCondition();
    private final Condition mTaskFinishCondition = mBlockQueryLock.newCondition();
    
    /**
     * Serializes the scan-and-create step in getBufferWithState. Every caller already holds
     * mBufferLock.
     */
    private final Lock mBufferQueryLock = new ReentrantLock();
    
    private DownloadManager()
    {
    }
    
    @Override
    public void init(Context context)
    {
        init(context, null);
    }
    
    public void init(Context context, Config config)
    {
        // Not-ready until the version check below decides whether a cleanup thread has to run
        // first.
        mManagerReady = false;
        if (null != config)
        {
            // Copied so that later changes to the caller's object do not reach the running
            // manager.
            mConfig = config.copy();
        }
        else
        {
            mConfig = new Config();
        }
        LOGD("DownloadManager creating, config is %s", mConfig.toString());
        
        mContextRef = new WeakReference <>(context);
        mDownloadTaskQueue = new LinkedBlockingQueue <>();
        // The capacity must be positive, because LinkedBlockingQueue rejects zero.
        // getBufferWithState never grows the pool past it.
        mBufferQueue = new LinkedBlockingQueue <>(mConfig.maxWritingBufferCount);
        mDownloader = new HttpDownloaderImpl(mConfig.connectTimeout, mConfig.readTimeout);
        mDownloader.init(context);
        downloadWorkers = new DownloadWorker[mConfig.maxDownloadingThreadCount];
        outputWorkers = new OutputWorker[mConfig.maxWritingingThreadCount];
        
        // Upgrade check. For example, stored version 41 and current version 42 means the paths
        // recorded under 41 have their .tmp and .cfg files deleted. On a first install the stored
        // version is 0, so the branch runs with no path list and readiness is set at once.
        mVersionCode = getVersionCode();
        SharedPreferences preferences = getDownloadVersionSP();
        final int versionCode = null != preferences ? preferences.getInt("version_code", 0) : 0;
        if (preferences != null && mVersionCode > 0 && mVersionCode > versionCode)
        {
            String pathes = preferences.getString("path_list", null);
            final Set <String> oldPathSet = formatStringToSet(pathes);
            // Committed before the deletion starts. The new version is then stored and the old
            // list is gone even if the process dies mid-cleanup, and postDownloadTask starts
            // recording paths under the new version.
            preferences.edit().putInt("version_code", mVersionCode).remove("path_list").commit();
            
            if (oldPathSet != null && !oldPathSet.isEmpty())
            {
                // remove old tmp files in new thread
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Holding the block lock during deletion keeps download workers out of
                        // getNextValidBlockByWait until readiness is signalled below.
                        mBlockQueryLock.lock();
                        try
                        {
                            for (String path : oldPathSet)
                            {
                                if (null != path)
                                {
                                    File tmpFile = new File(path + ".tmp");
                                    File cfgFile = new File(path + ".cfg");
                                    tmpFile.delete();
                                    cfgFile.delete();
                                }
                            }
                            LOGD("Temp files of version %d cleared...", versionCode);
                            mManagerReady = true;
                            mManagerReadyCondition.signalAll();
                        }
                        finally
                        {
                            mBlockQueryLock.unlock();
                        }
                    }
                }.start();
            }
            else
            {
                // No paths were recorded, so there is nothing to wait for.
                mManagerReady = true;
            }
        }
        else
        {
            // Same version, or no version information: ready without cleanup.
            mManagerReady = true;
        }
        
        // Workers start before the handler threads exist. They touch neither handler, and they
        // block until readiness and a first task arrive.
        for (int i = 0; i < downloadWorkers.length; i++)
        {
            downloadWorkers[i] = new DownloadWorker("lilith_sdk_download_" + i);
            downloadWorkers[i].start();
        }
        for (int i = 0; i < outputWorkers.length; i++)
        {
            outputWorkers[i] = new OutputWorker("lilith_sdk_output_" + i);
            outputWorkers[i].start();
        }
        
        // A single operation thread runs the queued work of postDownloadTask and the CDN lookups
        // in posting order.
        mOperationThread = new HandlerThread("lilith_sdk_download_operation");
        mOperationThread.start();
        mOperationHandler = new Handler(mOperationThread.getLooper());
    
        // A single thread, so unzip tasks that a batch marks as serial run one after another.
        mUnzipThread = new HandlerThread("lilith_sdk_download_unzip");
        mUnzipThread.start();
        mUnzipHandler = new Handler(mUnzipThread.getLooper());
    }
    
    @Override
    public void uninit()
    {
        // Threads are only interrupted, not joined. A worker in the middle of a network call or
        // file write finishes that step before it sees the interrupt.
        mManagerReady = false;
        if (null != downloadWorkers)
        {
            for (DownloadWorker worker : downloadWorkers)
            {
                if (null != worker)
                {
                    worker.quit();
                }
            }
        }
        if (null != outputWorkers)
        {
            for (OutputWorker worker : outputWorkers)
            {
                if (null != worker)
                {
                    worker.quit();
                }
            }
        }
        clearDownloadTasks();
        if (null != mBufferQueue)
        {
            mBufferQueue.clear();
        }
        
        if (null != mDownloader)
        {
            mDownloader.uninit();
        }
    
        if (null != mOperationThread)
        {
            mOperationThread.quit();
        }
    
        if (null != mUnzipThread)
        {
            mUnzipThread.quit();
        }
    }
    
    /**
     * Only drops queued tasks. Blocks already handed to a download worker still finish and report
     * to their task.
     */
    public void clearDownloadTasks()
    {
        if (null != mDownloadTaskQueue)
        {
            mDownloadTaskQueue.clear();
            LOGD(TAG, "tasks clearing...");
        }
    }
    
    /**
     * Removes the head of the queue, which is the task the download workers are currently taking
     * blocks from.
     */
    public void cancelCurrentDownloadTask()
    {
        if (null != mDownloadTaskQueue)
        {
            mDownloadTaskQueue.poll();
        }
    }
    
    public int getDownloadQueueCount()
    {
        if (null != mDownloadTaskQueue)
        {
            return mDownloadTaskQueue.size();
        }
        
        return 0;
    }
    
    /**
     * Returns true once the lookup thread has started, not when the size is known. The result
     * arrives later through the listener on the main thread, and a malformed URL returns false
     * without any callback.
     */
    public boolean queryFileSize(final String urlString, final DownloadTask.QuerySizeListener listener)
    {
        if (TextUtils.isEmpty(urlString))
        {
            return false;
        }
        
        try
        {
            final URL downloadUrl = new URL(urlString);
            
            new Thread()
            {
                @Override
                public void run()
                {
                    // Both outcomes are posted to the main looper, so listener methods always run
                    // on the UI thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    HttpDownloader.Result result;
                    try
                    {
                        // Passes 3 as the second argument, where the worker path passes 0. Mobile
                        // data is always allowed for a size query.
                        result = mDownloader.getRemoteFileLength(downloadUrl,
                                3, new DownloadTask.Config().setAllowUseMobile(true));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // A rejected argument becomes an ordinary failure with errCode 3 instead
                        // of killing the thread.
                        result = new HttpDownloader.Result();
                        result.errCode = 3;
                        result.errMsg = "Parameters invalid: " + e.getMessage();
                    }
                    if (result.isSuccess())
                    {
                        final HttpDownloader.Result finalResult = result;
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (null != listener)
                                {
                                    listener.onQuerySuccess(finalResult.params.getLong("length"));
                                }
                            }
                        });
                    }
                    else
                    {
                        final HttpDownloader.Result finalResult = result;
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (null != listener)
                                {
                                    listener.onQueryFail(finalResult.errCode, finalResult.errMsg);
                                }
                            }
                        });
                    }
                }
            }.start();
            return true;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 尝试加入下载队列
     */
    public boolean postDownloadTask(final DownloadTask task)
    {
        if (null == mDownloadTaskQueue || null == task)
        {
            return false;
        }
        
        
        // Applied on the caller's thread before posting, so the task already carries the manager
        // config when it is compared with queued tasks.
        task.applyManagerConfig(mConfig);
        mOperationHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Records the target path under the current version. After the next upgrade, init
                // can then delete this path's .tmp and .cfg files.
                SharedPreferences preferences = getDownloadVersionSP();
                if (null != preferences)
                {
                    String targetPath = null;
                    if (task != null && task.getWriter() != null)
                    {
                        targetPath = task.getWriter().getTargetPath();
                    }
                    // Recording happens only when the stored version matches the running one,
                    // which init guarantees after an upgrade by writing the new version code.
                    if (targetPath != null && mVersionCode > 0 && mVersionCode == preferences.getInt("version_code", 0))
                    {
                        Set <String> set = formatStringToSet(preferences.getString("path_list", null));
                        if (null == set)
                        {
                            set = new HashSet <>();
                        }
                        set.add(targetPath);
                        preferences.edit().putString("path_list", formatSetToString(set)).commit();
                    }
                }
                // 先遍历一遍已存在任务，有同文件则刷新回调
                mBlockQueryLock.lock();
                try
                {
                    // Deduplication. If an equal task is already queued, the new task's listeners
                    // replace the queued task's listeners and the new task is dropped.
                    // postDownloadTask still returns true in that case.
                    for (DownloadTask queuedTask : mDownloadTaskQueue)
                    {
                        if (queuedTask != null && queuedTask.isSameTask(task))
                        {
                            queuedTask.setListener(task.getListener());
                            queuedTask.setListener2(task.getListener2());
                            return;
                        }
                    }
                    // Signalling under the lock wakes workers parked in getNextValidBlockByWait
                    // because the queue was empty.
                    mDownloadTaskQueue.offer(task);
                    mNewTaskCondition.signalAll();
                }
                finally
                {
                    mBlockQueryLock.unlock();
                }
            }
        });
        return true;
    }
    
    /**
     * 尝试加入批量下载队列
     */
    public boolean postDownloadBatch(final DownloadBatch batch)
    {
        if (null == mDownloadTaskQueue || null == batch)
        {
            return false;
        }
        
        // The batch object may be reused, so its running total and finished flag are reset on each
        // post.
        batch.mDownloadedLength = 0L;
        batch.bFinished = false;
        
        final int batchCount = batch.getItemCount();
        // The start callback is posted to the main looper. mListener2 is preferred, and mListener
        // only gets it when mListener2 is null.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != batch.mListener2)
                {
                    batch.mListener2.onDownloadStart(batch, 0, batchCount, batch.mDownloadedLength);
                }
                else if (null != batch.mListener)
                {
                    batch.mListener.onDownloadStart(0, batchCount, batch.mDownloadedLength);
                }
            }
        });
        for (int i = 0; i < batchCount; i++)
        {
            final int index = i;
            DownloadTask task = batch.getItemAt(i);
            // Replaces each item's own listener with one that turns per-item events into batch
            // events, using the item index and the running batch total.
            task.setListener(new DownloadTask.Listener()
            {
                private double lastSpeed = 0;
                
                @Override
                public void onDownloadStart(String url, String targetPath, long totalLength, double initProgress)
                {
                    
                }
                
                @Override
                public void onDownloadProgress(String url, String targetPath, long totalLength,
                        double currentProgress, double speed)
                {
                    // Once bFinished is set on the batch, late events from remaining items are
                    // ignored.
                    if (batch.bFinished)
                    {
                        return;
                    }
                    
                    lastSpeed = speed;
                    if (null != batch.mListener2)
                    {
                        // Batch bytes equal the completed items' total plus this item's share. For
                        // example, with items of 100 and 200 bytes, item 1 at progress 0.5 reports
                        // 100 + (long)(200 * 0.5) = 200.
                        batch.mListener2.onDownloadProgress(batch, index, batchCount,
                                batch.mDownloadedLength + (long)(totalLength * currentProgress),
                                totalLength, speed,
                                url, targetPath);
                    }
                    else if (null != batch.mListener)
                    {
                        batch.mListener.onDownloadProgress(index, batchCount,
                                batch.mDownloadedLength + (long)(totalLength * currentProgress),
                                totalLength,
                                speed, url, targetPath);
                    }
                }
                
                @Override
                public void onDownloadSuccess(String url, String targetPath, long totalLength, Bundle params)
                {
                    if (batch.bFinished)
                    {
                        return;
                    }
                    
                    if (null != params && params.containsKey("output"))
                    {
                        // Keeps in-memory output under the item index, so the caller can match
                        // results to items after the batch ends.
                        batch.mBufferMap.put(index, params.getByteArray("output"));
                    }
                    
                    // Adds the full item length, so progress for the next item starts from the sum
                    // of all earlier items.
                    batch.mDownloadedLength += totalLength;
                    // Only the last index ends the batch with success. This holds even if earlier
                    // items failed without requesting an abort, since those only produced progress
                    // events.
                    if (index == batchCount - 1)
                    {
                        if (null != batch.mListener2)
                        {
                            batch.mListener2.onDownloadSuccess(batch, index, batchCount, batch.mDownloadedLength);
                            // Clearing the listener after the final event means any later callback
                            // for this batch finds both listeners null and does nothing.
                            batch.mListener2 = null;
                        }
                        if (null != batch.mListener)
                        {
                            batch.mListener.onDownloadSuccess(index, batchCount, batch.mDownloadedLength);
                            batch.mListener = null;
                        }
                    }
                    else
                    {
                        if (null != batch.mListener2)
                        {
                            batch.mListener2.onDownloadProgress(batch, index, batchCount, batch.mDownloadedLength,
                                    totalLength, lastSpeed,
                                    url, targetPath);
                        }
                        else if (null != batch.mListener)
                        {
                            batch.mListener.onDownloadProgress(index, batchCount, batch.mDownloadedLength,
                                    totalLength,
                                    lastSpeed, url, targetPath);
                        }
                    }
                }
                
                @Override
                public void onDownloadFail(String url, String targetPath, long totalLength,
                        double currentProgress, int errCode, String errMsg)
                {
                    if (batch.bFinished)
                    {
                        return;
                    }
                    
                    // Only the bytes fetched before the failure count, for example (long)(1000 *
                    // 0.3) = 300 bytes of a 1000-byte item.
                    batch.mDownloadedLength += (long)(totalLength * currentProgress);
                    // An aborting failure cancels every later item, starting at index + 1, and
                    // ends the batch at once with this item's error code.
                    if (batch.shouldItemAbortAfterFailAt(index))
                    {
                        batch.cancelFromIndex(index + 1);
                        if (null != batch.mListener2)
                        {
                            batch.mListener2.onDownloadFail(batch, index, batchCount, batch.mDownloadedLength,
                                    errCode,
                                    errMsg);
                            batch.mListener2 = null;
                        }
                        if (null != batch.mListener)
                        {
                            batch.mListener.onDownloadFail(index, batchCount, batch.mDownloadedLength, errCode,
                                    errMsg);
                            batch.mListener = null;
                        }
                    }
                    else if (index == batchCount - 1)
                    {
                        if (null != batch.mListener2)
                        {
                            batch.mListener2.onDownloadFail(batch, index, batchCount, batch.mDownloadedLength,
                                    errCode,
                                    errMsg);
                            batch.mListener2 = null;
                        }
                        if (null != batch.mListener)
                        {
                            batch.mListener.onDownloadFail(index, batchCount, batch.mDownloadedLength, errCode,
                                    errMsg);
                            batch.mListener = null;
                        }
                    }
                    else
                    {
                        // A non-aborting failure in the middle is reported as progress, and the
                        // batch goes on to the next item.
                        if (null != batch.mListener2)
                        {
                            batch.mListener2.onDownloadProgress(batch, index, batchCount, batch.mDownloadedLength,
                                    totalLength, lastSpeed,
                                    url, targetPath);
                        }
                        if (null != batch.mListener)
                        {
                            batch.mListener.onDownloadProgress(index, batchCount, batch.mDownloadedLength,
                                    totalLength,
                                    lastSpeed, url, targetPath);
                        }
                    }
                }
            });
            // Each item goes through the normal queue path, so deduplication against
            // already-queued tasks also applies to batch items.
            postDownloadTask(task);
        }
        return true;
    }
    
    public void postUnzipBatch(final UnzipBatch batch)
    {
        if (null == batch)
        {
            return;
        }
        
        final long totalLength = batch.getTotalLength();
        final int batchCount = batch.getItemCount();
        for (int i = 0; i < batchCount; i++)
        {
            final int index = i;
            final UnzipTask unzipTask = batch.getItemAt(i);
            final long fileLength = unzipTask.getSourceLength();
            unzipTask.setListener(new UnzipTask.UnzipListener()
            {
                @Override
                public void onUnzipProgress(double currentProgress, String currentFile, String extractPath)
                {
                    if (!unzipTask.isAvaiable())
                    {
                        return;
                    }
                    
                    // Fraction of all source bytes. For example, total 300 with files of 100 and
                    // 200 bytes: file 1 at 0.25 gives (100 + 50) / 300 = 0.5. The arithmetic is
                    // float, so a total of 0 gives NaN or Infinity rather than an exception.
                    double progress = (batch.mUnzipedLength + (long)(currentProgress * fileLength)) * 1f / totalLength;
                    if (null != batch.mListener2)
                    {
                        batch.mListener2.onUnzipProgress(batch, index, batchCount, progress, currentFile, extractPath);
                    }
                    if (null != batch.mListener)
                    {
                        batch.mListener.onUnzipProgress(index, batchCount, progress, currentFile, extractPath);
                    }
                }
    
                @Override
                public void onUnzipFinished(boolean success, String sourcePath, String distPath, int errCode, String errMsg)
                {
                    // Events from a task that is no longer available, for example after
                    // cancelFromIndex, are ignored.
                    if (!unzipTask.isAvaiable())
                    {
                        return;
                    }
    
                    // Counted for both success and failure, so later progress fractions keep
                    // moving forward past a failed file.
                    batch.mUnzipedLength += fileLength;
    
                    double progress;
                    if (success)
                    {
                        if (index == batchCount - 1)
                        {
                            if (null != batch.mListener2)
                            {
                                batch.mListener2.onUnzipFinished(batch, index, batchCount, true, errCode, errMsg);
                                batch.mListener2 = null;
                            }
                            if (null != batch.mListener)
                            {
                                batch.mListener.onUnzipFinished(index, batchCount, true, errCode, errMsg);
                                batch.mListener = null;
                            }
                        }
                        else
                        {
                            progress = batch.mUnzipedLength * 1f / totalLength;
                            if (null != batch.mListener2)
                            {
                                batch.mListener2.onUnzipProgress(batch, index, batchCount, 
                                        progress, sourcePath, distPath);
                            }
                            if (null != batch.mListener)
                            {
                                batch.mListener.onUnzipProgress(index, batchCount, 
                                        progress, sourcePath, distPath);
                            }
                        }
                    }
                    else
                    {
                        // A failure ends the batch when the item asks to abort or when it is the
                        // last item. In both cases every later item is cancelled first.
                        if (batch.shouldItemAbortAfterFailAt(index) || index == batchCount - 1)
                        {
                            batch.cancelFromIndex(index + 1);
                            if (null != batch.mListener2)
                            {
                                batch.mListener2.onUnzipFinished(batch, index, batchCount, false, errCode, errMsg);
                                batch.mListener2 = null;
                            }
                            if (null != batch.mListener)
                            {
                                batch.mListener.onUnzipFinished(index, batchCount, false, errCode, errMsg);
                                batch.mListener = null;
                            }
                        }
                        else
                        {
                            progress = batch.mUnzipedLength * 1f / totalLength;
                            if (null != batch.mListener2)
                            {
                                batch.mListener2.onUnzipProgress(batch, index, batchCount, 
                                        progress, sourcePath, distPath);
                            }
                            if (null != batch.mListener)
                            {
                                batch.mListener.onUnzipProgress(index, batchCount,
                                        progress, sourcePath, distPath);
                            }
                        }
                    }
                }
            });
            // Serial items share the single unzip handler thread and run in posting order. The
            // other items run through the task's own execute.
            if (batch.shouldExecuteSerialAt(i))
            {
                unzipTask.executeOnHandler(mUnzipHandler);
            }
            else
            {
                unzipTask.execute();
            }
        }
    }
    
    /**
     * Get cdn according to file key, then create a new download task with cdn url
     *
     * @param filePath target file path
     * @param fileName lilith cdn file key
     * @param listener download callback
     * @return true if operation started successfully, otherwise false
     */
    public boolean postLilithCdnDownloadTask(final String filePath, final String fileName,
            final DownloadTask.Config config,
            final DownloadTask.Listener listener)
    {
        // Returns true as soon as the lookup is scheduled. A missing queue (init not yet called)
        // or an empty key gives false and no callback.
        if (null != mDownloadTaskQueue)
        {
            if (null != fileName && fileName.length() > 0)
            {
                mOperationHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The first attempt starts with no carried-over length, progress or retry
                        // count. The recursion below raises these on each retry.
                        postLilithCdnDownloadTask(filePath, fileName,
                                config, listener,
                                0, 0, 0);
                    }
                });
                return true;
            }
        }
        return false;
    }
    
    private void postLilithCdnDownloadTask(final String filePath, final String fileName,
            final DownloadTask.Config config,
            final DownloadTask.Listener listener, final long lastTotalLength, final double lastMaxPercent,
            final int reties)
    {
        // Runs on the operation thread for the first attempt. On a retry it runs on whichever
        // thread delivered the failure callback.
        if (null == mDownloader)
        {
            return;
        }
        // get cdn, and check valid
        final HttpDownloader.Result result = mDownloader.getAvailableCdn(fileName, reties);
        // A successful lookup must also yield a URL whose last segment is a plain file name, and
        // an MD5. Otherwise the caller gets errCode -2.
        if (null != result && result.isSuccess())
        {
            String tmpUrl = null;
            String tmpMd5 = null;
            if (result.params.containsKey("url"))
            {
                tmpUrl = result.params.getString("url");
            }
            if (result.params.containsKey("md5"))
            {
                tmpMd5 = result.params.getString("md5");
            }
            
            final String url = tmpUrl;
            final String md5 = tmpMd5;
            File saveFile = null;
            if (!TextUtils.isEmpty(url))
            {
                // The save name is the URL's last path segment after UTF-8 decoding. For example,
                // a segment decoding to "a/../b" fails isSingleFileName, so nothing is written
                // outside filePath.
                String[] elems = url.split("\\/");
                if (null != elems && elems.length > 0)
                {
                    String fileNameInUrl = elems[elems.length - 1];
                    try
                    {
                        fileNameInUrl = URLDecoder.decode(fileNameInUrl, "utf-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    if (isSingleFileName(fileNameInUrl))
                    {
                        saveFile = new File(filePath, fileNameInUrl);
                    }
                }
            }
            // The failure is posted to the main looper and uses the progress carried over from
            // earlier attempts, so a retry never reports a lower percent.
            if (null == saveFile || TextUtils.isEmpty(md5))
            {
                if (null != listener)
                {
                    // 没有cdn
                    final String finalUrl = url;
                    final String finalPath = null == saveFile ? null : saveFile.getPath();
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (null != listener)
                            {
                                listener.onDownloadFail(finalUrl, finalPath, lastTotalLength,
                                        lastMaxPercent,
                                        -2, null
                                );
                            }
                        }
                    });
                }
                return;
            }
            
            // 清理掉之前路径不一致的文件
            SharedPreferences preferences = getDownloadSP();
            if (null != preferences)
            {
                String lastFilePath = preferences.getString(fileName, null);
                // The key maps to the last save path. If the CDN now names a different file, the
                // old file and its .tmp and .cfg are deleted so they are not left behind.
                if (!TextUtils.isEmpty(lastFilePath) && !lastFilePath.equals(saveFile.getPath()))
                {
                    File lastSaveFile = new File(lastFilePath);
                    final File tmpFile = new File(lastFilePath + ".tmp");
                    final File cfgFile = new File(lastFilePath + ".cfg");
                    lastSaveFile.delete();
                    tmpFile.delete();
                    cfgFile.delete();
                }
                // The mapping is written before the task is queued, so a later lookup with a new
                // name can still find and delete these files.
                preferences.edit().putString(fileName, saveFile.getPath()).commit();
            }
            
            // create a new download task
            DownloadTask.Listener2 listener2 = new DownloadTask.Listener2()
            {
                
                @Override
                public void onDownloadStart(DownloadTask task, String url, String targetPath, long totalLength,
                        double initProgress)
                {
                    if (null != listener)
                    {
                        // On a retry that already reached further than the new task's starting
                        // progress, the caller gets a progress event instead of a second start.
                        if (lastMaxPercent <= initProgress || reties <= 0)
                        {
                            listener.onDownloadStart(url, targetPath, totalLength, initProgress);
                        }
                        else
                        {
                            listener.onDownloadProgress(url, targetPath, totalLength,
                                    lastMaxPercent,
                                    0);
                        }
                    }
                }
                
                @Override
                public void onDownloadProgress(DownloadTask task, String url, String targetPath, long totalLength,
                        double currentProgress, double speed)
                {
                    if (null != listener)
                    {
                        // Progress never goes backward across retries. If an earlier attempt
                        // reached 0.6 and the new one reports 0.2, 0.6 is shown.
                        listener.onDownloadProgress(url, targetPath, totalLength,
                                Math.max(lastMaxPercent, currentProgress),
                                speed);
                    }
                }
                
                @Override
                public void onDownloadSuccess(DownloadTask task, String url, String targetPath, long totalLength,
                        Bundle params)
                {
                    if (null != listener)
                    {
                        listener.onDownloadSuccess(url, targetPath, totalLength, params);
                    }
                }
                
                @Override
                public void onDownloadFail(DownloadTask task, String url, String targetPath, long totalLength,
                        double currentProgress, int errCode, String errMsg)
                {
                    // Only errCode -2 or 21 triggers a fresh CDN lookup. The retry count starts at
                    // 0 and a retry is made while it is below 4, so there are at most five
                    // attempts.
                    if (errCode == -2 || errCode == 21)
                    {
                        if (reties >= 4)
                        {
                            if (null != listener)
                            {
                                listener.onDownloadFail(url, targetPath, totalLength,
                                        Math.max(lastMaxPercent, currentProgress),
                                        errCode, errMsg);
                            }
                        }
                        else
                        {
                            // The new attempt passes this attempt's length and highest percent, so
                            // the next attempt's callbacks continue from where this one stopped.
                            postLilithCdnDownloadTask(filePath, fileName,
                                    config, listener,
                                    totalLength, Math.max(lastMaxPercent, currentProgress),
                                    reties + 1);
                        }
                    }
                    else
                    {
                        if (null != listener)
                        {
                            listener.onDownloadFail(url, targetPath, totalLength,
                                    Math.max(lastMaxPercent, currentProgress),
                                    errCode, errMsg);
                        }
                    }
                }
            };
            
            // The wrapper goes in as Listener2, so the caller's Listener only sees the adjusted
            // events above.
            DownloadTask task = new DownloadTask.Builder()
                    .setURL(url)
                    .setTargetFile(saveFile.getPath())
                    .setMD5(md5)
                    .applyConfig(config)
                    .setListener2(listener2)
                    .build();
            postDownloadTask(task);
            return;
        }
        // 获取cdn失败
        if (null != listener)
        {
            // Lookup failed or returned nothing. The reported path is filePath joined with the raw
            // key, since no URL name is known.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (null != listener)
                    {
                        listener.onDownloadFail(null,
                                new File(filePath, fileName).getPath(),
                                lastTotalLength, lastMaxPercent,
                                null == result ? -2 : result.errCode,
                                null == result ? null : result.errMsg
                        );
                    }
                }
            });
        }
    }
    
    /**
     * Rejects empty names, anything with a separator, and the "." or ".." entries. On Android
     * File.separatorChar is also '/', so both checks look for the same character there.
     */
    private static boolean isSingleFileName(String name)
    {
        return !TextUtils.isEmpty(name)
                && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0
                && !".".equals(name)
                && !"..".equals(name);
    }
    
    /**
     * Maps each CDN file key to its last save path. Returns null once the weakly held context has
     * been collected, and callers then skip the bookkeeping.
     */
    private SharedPreferences getDownloadSP()
    {
        Context context;
        if (null == mContextRef || null == (context = mContextRef.get()))
        {
            return null;
        }
        return context.getSharedPreferences(context.getPackageName() + ".lilith.sdk.download", Context.MODE_PRIVATE);
    }
    
    /**
     * Holds the version code and the recorded target path list. This is a separate preferences
     * file from the key-to-path map.
     */
    private SharedPreferences getDownloadVersionSP()
    {
        Context context;
        if (null == mContextRef || null == (context = mContextRef.get()))
        {
            return null;
        }
        return context.getSharedPreferences(context.getPackageName() + ".lilith.sdk.download.version",
                Context.MODE_PRIVATE);
    }
    
    /**
     * Splits on ':' with String.split, so trailing empty pieces are dropped. For example, "a:b:"
     * gives {a, b}. Null or empty input gives null, not an empty set.
     */
    private Set <String> formatStringToSet(String source)
    {
        if (source != null && source.length() > 0)
        {
            Set<String> ret = new HashSet <>();
            String[] elems = source.split(":");
            if (elems != null)
            {
                for (String elem : elems)
                {
                    if (elem != null)
                    {
                        ret.add(elem);
                    }
                }
            }
            return ret;
        }
        return null;
    }
    
    /**
     * Joins entries with ':' and skips nulls. An empty set gives null, so no list is written.
     */
    private String formatSetToString(Set <String> source)
    {
        if (null != source && !source.isEmpty())
        {
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (String str : source)
            {
                if (null != str)
                {
                    if (first)
                    {
                        first = false;
                    }
                    else
                    {
                        builder.append(":");
                    }
                    builder.append(str);
                }
            }
            return builder.toString();
        }
        return null;
    }
    
    /**
     * Returns 0 when the context is gone or the package lookup fails. Callers treat 0 as no
     * version information.
     */
    private int getVersionCode()
    {
        Context context;
        if (null == mContextRef || null == (context = mContextRef.get()))
        {
            return 0;
        }
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (null == packageInfo)
        {
            return 0;
        }
        return packageInfo.versionCode;
    }
    
    /**
     * Returns a block of the head task or null. Every wait here returns null after waking, and the
     * worker loop calls again, so spurious wakeups only cost an extra pass.
     */
    private DownloadTask.Block getNextValidBlockByWait()
    {
        if (null == mDownloadTaskQueue)
        {
            return null;
        }
        mBlockQueryLock.lock();
        try
        {
            // Only the head is examined. Later tasks wait until the head reaches state 2 or 3 and
            // is removed below.
            DownloadTask firstTask = mDownloadTaskQueue.peek();
            // block until manager's contrainted config ready
            if (!mManagerReady)
            {
                try
                {
                    // After waking, the method returns null without checking the flag again. The
                    // caller's next pass sees the updated flag.
                    mManagerReadyCondition.await();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                return null;
            }
            if (null == firstTask)
            {
                // block until new task come
                try
                {
                    // Woken by postDownloadTask. An interrupt from uninit also ends the wait, and
                    // the caller's loop then exits.
                    mNewTaskCondition.await();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                return null;
            }
            
            // check task config, and fix it
            DownloadTask.Error error = null;
            // State 0 means the task has no length yet. The remote length is fetched here while
            // the block lock is held, so other workers and new posts wait meanwhile.
            if (firstTask.state == 0)
            {
                // get remote file's length
                if (null != mDownloader)
                {
                    HttpDownloader.Result result = null;
                    try
                    {
                        // Passes 0 as the second argument, where queryFileSize passes 3.
                        result = mDownloader.getRemoteFileLength(firstTask.getUrl(),
                                0, firstTask.config);
                    }
                    catch (IllegalArgumentException e)
                    {
                        error = new DownloadTask.Error();
                        error.errCode = 3;
                        error.errMsg = "Parameters invalid: " + e.getMessage();
                    }
                    if (null == error)
                    {
                        if (null == result || !result.isSuccess())
                        {
                            error = new DownloadTask.Error();
                            error.errCode = null != result ? result.errCode : -2;
                            error.errMsg = null != result ? result.errMsg : "result null";
                        }
                        else
                        {
                            // A missing or non-positive length counts as failure with errCode -2.
                            // A zero-length remote file can never be downloaded this way.
                            long fileLength = result.params.getLong("length", -1);
                            if (fileLength <= 0)
                            {
                                error = new DownloadTask.Error();
                                error.errCode = -2;
                                error.errMsg = result.errMsg;
                            }
                            else
                            {
                                // set first task's length
                                firstTask.setInitInfo(fileLength);
                            }
                        }
                    }
                }
            }
            // A task still in state 0 here could not be initialized, including when no downloader
            // exists, and fails with errCode -1.
            if (null == error && firstTask.state == 0)
            {
                error = new DownloadTask.Error();
                error.errCode = -1;
                error.errMsg = "download state error, state = " + firstTask.state;
            }
            if (null != error)
            {
                // The failure goes to the task, which may move it to state 2 or 3 so the check
                // below removes it.
                firstTask.onDownloadFail(error);
            }
            // States 2 and 3 are terminal here: the task leaves the queue and the next pass looks
            // at the new head.
            if (firstTask.state == 2
                    || firstTask.state == 3)
            {
                mDownloadTaskQueue.remove(firstTask);
                // 清理buffer
                if (mDownloadTaskQueue.isEmpty() && null != mBufferQueue)
                {
                    // With no tasks left, the pooled buffers are dropped to free memory. The pool
                    // is rebuilt on demand by getBufferWithState.
                    mBufferQueue.clear();
                }
                return null;
            }
            // fetch a block
            DownloadTask.Block block = firstTask.getNextValidBlock();
            // No block is free while the task is still running, because its other blocks are in
            // flight. The worker waits until updateBlockFlag signals that the task reached state 2
            // or 3.
            if (null == block)
            {
                //block current task, until task is finished
                try
                {
                    mTaskFinishCondition.await();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            return block;
        }
        finally
        {
            mBlockQueryLock.unlock();
        }
    }
    
    /**
     * Reports a fetched block to its task under the block lock. Called with mBufferLock already
     * held, which matches the lock order.
     */
    private boolean finishDownloadBlock(DownloadTask.Block block, boolean success, HttpDownloader.Result result)
    {
        if (block != null && block.task != null)
        {
            mBlockQueryLock.lock();
            try
            {
                if (!success)
                {
                    // If the buffer was not in the writing state, the download result is replaced
                    // with errCode -1, so the task does not count a block whose bytes were never
                    // kept.
                    result = new HttpDownloader.Result();
                    result.errCode = -1;
                    result.errMsg = "buffer not released";
                }
                return block.task.finishDownloadBlock(block, result);
            }
            finally
            {
                mBlockQueryLock.unlock();
            }
        }
        return false;
    }
    
    /**
     * Waiting download workers are woken when the task reached state 2 or 3.
     */
    private boolean updateBlockFlag(DownloadTask.Block block, boolean success)
    {
        if (block != null && block.task != null)
        {
            // The task's block update runs without the block lock. Only the wake-up below takes
            // it, and the caller already holds mBufferLock.
            block.task.updateBlockFlag(block, success);
            if (block.task.state == 2
                    || block.task.state == 3)
            {
                mBlockQueryLock.lock();
                try
                {
                    mTaskFinishCondition.signalAll();
                }
                finally
                {
                    mBlockQueryLock.unlock();
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns the first pooled buffer in the given state. With create set and none found, it adds
     * a new buffer of maxBlockSize bytes while the pool is below its cap, otherwise it returns
     * null.
     */
    private Buffer getBufferWithState(int state, boolean create)
    {
        mBufferQueryLock.lock();
        try
        {
            Buffer ret = null;
            for (Buffer buffer : mBufferQueue)
            {
                if (buffer != null && buffer.state == state)
                {
                    ret = buffer;
                    break;
                }
            }
            if (create && ret == null)
            {
                // The size check keeps the offer within the bounded queue's capacity, so the offer
                // does not fail silently.
                if (mBufferQueue.size() < mConfig.maxWritingBufferCount)
                {
                    ret = new Buffer(mConfig.maxBlockSize);
                    mBufferQueue.offer(ret);
                }
            }
            return ret;
        }
        finally
        {
            mBufferQueryLock.unlock();
        }
    }
    
    /**
     * Gives the caller a buffer already moved to WRITING, or null after waiting for a free one.
     * The caller loops until it gets one or is interrupted.
     */
    private Buffer getWritableBufferByWait()
    {
        if (null == mBufferQueue)
        {
            return null;
        }
        mBufferLock.lock();
        try
        {
            // Creation is allowed, so waiting only happens once the pool is full and no buffer is
            // FREE.
            Buffer buffer = getBufferWithState(Buffer.STATE_FREE, true);
            if (null != buffer)
            {
                buffer.startWrite();
                return buffer;
            }
            // wait until buffer free
            try
            {
                // Woken when an output finishes, when a write fails, or when output retries give
                // up, because each of these frees a buffer or may do so.
                mWriteCondition.await();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return null;
        }
        finally
        {
            mBufferLock.unlock();
        }
    }
    
    /**
     * A null result counts as failure. The worker's finally block relies on this when the download
     * threw.
     */
    private boolean releaseWritableBuffer(Buffer buffer, HttpDownloader.Result result, DownloadTask.Block block)
    {
        if (null == buffer)
        {
            return false;
        }
        boolean success = (null != result && result.isSuccess());
        mBufferLock.lock();
        try
        {
            // On success the buffer becomes WRITE_FINISH and takes the block. On failure it goes
            // straight back to FREE without keeping the block.
            boolean buffSuccess = buffer.finishWrite(success, block);
            // Only a kept write wakes output workers. A failed write or a state mismatch wakes
            // download workers instead, since a buffer may now be free.
            if (buffSuccess && success)
            {
                mOutputCondition.signalAll();
            }
            else
            {
                mWriteCondition.signalAll();
            }
            
            // The block is reported to its task even when the write failed, so the task can count
            // or retry the block.
            finishDownloadBlock(block, buffSuccess, result);
            return buffSuccess;
        }
        finally
        {
            mBufferLock.unlock();
        }
    }
    
    /**
     * Gives the caller a buffer already moved to OUTPUTING, or null after waiting. Buffers are
     * never created here, because only filled buffers can be output.
     */
    private Buffer getOutputableBufferByWait()
    {
        if (null == mBufferQueue)
        {
            return null;
        }
        mBufferLock.lock();
        try
        {
            // The first WRITE_FINISH buffer in queue order is taken, which is not necessarily the
            // one filled earliest.
            Buffer buffer = getBufferWithState(Buffer.STATE_WRITE_FINISH, false);
            if (null != buffer)
            {
                buffer.startOutput();
                return buffer;
            }
            // wait until buffer writed
            try
            {
                mOutputCondition.await();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return null;
        }
        finally
        {
            mBufferLock.unlock();
        }
    }
    
    /**
     * Each startOutput adds one to outputTryCount. A failed output puts the buffer back in
     * STATE_WRITE_FINISH for another try. With the default maxBlockRetryCount of 1, the second
     * failed attempt marks the block failed, detaches it and frees the buffer. Freeing the buffer
     * wakes the download workers.
     */
    private boolean releaseOutputableBuffer(Buffer buffer, boolean success)
    {
        if (null == buffer)
        {
            return false;
        }
        mBufferLock.lock();
        try
        {
            // finishOutput returns false only when the buffer was not OUTPUTING. In that case the
            // state is left alone and the else branch handles it like a failed output.
            boolean buffSuccess = buffer.finishOutput(success);
            if (buffSuccess && success)
            {
                updateBlockFlag(buffer.block, true);
                buffer.block = null;
                mWriteCondition.signalAll();
            }
            else
            {
                // A failed output after too many tries is forced to FREE even if finishOutput
                // rejected the transition, so the buffer cannot stay stuck.
                if (buffer.outputTryCount > mConfig.maxBlockRetryCount)
                {
                    updateBlockFlag(buffer.block, false);
                    buffer.block = null;
                    buffer.state = Buffer.STATE_FREE;
                    mWriteCondition.signalAll();
                }
                mOutputCondition.signalAll();
            }
            return buffSuccess && success;
        }
        finally
        {
            mBufferLock.unlock();
        }
    }
    
    /**
     * Runs String.format with the default locale before passing the text to Logger.
     */
    private static void LOGD(final String format, final Object... args)
    {
        Logger.d(TAG, String.format(format, args));
    }
    
    /**
     * Package-private so other classes in this package can read the live copy set in init. Before
     * init it returns null.
     */
    Config getConfig()
    {
        return mConfig;
    }
    
    /**
     * Tuning values read once in init. Changing a Config after init has no effect, because the
     * manager keeps its own copy.
     */
    public static final class Config
    {
        private static final int CONFIG_MAX_DOWNLOADING_THREAD_COUNT = 4;
        private static final int CONFIG_MAX_BLOCK_SIZE = 1024 * 64;
        /**
         * Computed once at class load from the heap headroom at that moment, at 128 KiB per
         * buffer, minimum 5. With 192 MiB of headroom this gives 1536 buffers of 64 KiB, about 96
         * MiB, or half the headroom.
         */
        private static final int CONFIG_MAX_WRITING_BUFFER_COUNT = Math.max(
                (int)((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / (1024 * 128)),
                5);
        private static final int CONFIG_MAX_OUTPUTING_THREAD_COUNT = 2;
    
        private static final int MAX_RETRY_COUNT = 1;
        private static final int DEFAULT_CONNNECT_TIMEOUT = 5000;
        private static final int DEFAULT_READ_TIMEOUT = 30000;
        
        public int maxDownloadingThreadCount = CONFIG_MAX_DOWNLOADING_THREAD_COUNT;
        public int maxBlockSize = CONFIG_MAX_BLOCK_SIZE;
        public int maxWritingBufferCount = CONFIG_MAX_WRITING_BUFFER_COUNT;
        public int maxWritingingThreadCount = CONFIG_MAX_OUTPUTING_THREAD_COUNT;
        public int maxBlockRetryCount = MAX_RETRY_COUNT;
        public double minDownloadSpeed = 0;
        
        public int connectTimeout = DEFAULT_CONNNECT_TIMEOUT;
        public int readTimeout = DEFAULT_READ_TIMEOUT;
        
        /**
         * Field-by-field copy. A new field must be added here too, or init will silently use its
         * default.
         */
        public Config copy()
        {
            Config config = new Config();
            config.maxDownloadingThreadCount = this.maxDownloadingThreadCount;
            config.maxBlockSize = this.maxBlockSize;
            config.maxWritingBufferCount = this.maxWritingBufferCount;
            config.maxWritingingThreadCount = this.maxWritingingThreadCount;
            config.maxBlockRetryCount = this.maxBlockRetryCount;
            config.minDownloadSpeed = this.minDownloadSpeed;
            config.connectTimeout = this.connectTimeout;
            config.readTimeout = this.readTimeout;
            return config;
        }
    
        /**
         * Only used for the init log line. The two timeouts are not included.
         */
        @Override
        public String toString()
        {
            return String.format(Locale.US,
                    "maxDownloadingThreadCount=%d, "
                            + "maxBlockSize=%d, "
                            + "maxWritingBufferCount=%d, "
                            + "maxWritingingThreadCount=%d, "
                            + "maxBlockRetryCount=%d, "
                            + "minDownloadSpeed=%f",
                    maxDownloadingThreadCount,
                    maxBlockSize,
                    maxWritingBufferCount,
                    maxWritingingThreadCount,
                    maxBlockRetryCount,
                    minDownloadSpeed);
        }
    }
    
    /**
     * A reusable byte array plus a small state machine: FREE, WRITING, WRITE_FINISH, OUTPUTING,
     * then FREE again. Each transition method returns false and changes nothing when the buffer is
     * not in the expected state.
     */
    static final class Buffer
    {
        static final int STATE_FREE = 0;
        static final int STATE_WRITING = 1;
        static final int STATE_WRITE_FINISH = 2;
        static final int STATE_OUTPUTING = 3;
        
        int state = STATE_FREE;
        int outputTryCount = 0;
        byte[] buffer;
        DownloadTask.Block block = null;
        
        Buffer(int maxLength)
        {
            buffer = new byte[maxLength];
        }
        
        /**
         * Success frees the buffer. Failure returns it to WRITE_FINISH so another output attempt
         * can pick it up, keeping the block.
         */
        boolean finishOutput(boolean success)
        {
            if (state != STATE_OUTPUTING)
            {
                return false;
            }
            if (success)
            {
                state = STATE_FREE;
            }
            else
            {
                state = STATE_WRITE_FINISH;
            }
            return true;
        }
        
        /**
         * A null block on success keeps the current one, which startWrite has already cleared.
         */
        boolean finishWrite(boolean success, DownloadTask.Block block)
        {
            if (state != STATE_WRITING)
            {
                return false;
            }
            if (success)
            {
                state = STATE_WRITE_FINISH;
                if (null != block)
                {
                    this.block = block;
                }
            }
            else
            {
                state = STATE_FREE;
            }
            return true;
        }
        
        /**
         * The try count grows on every attempt. releaseOutputableBuffer compares it with
         * maxBlockRetryCount.
         */
        boolean startOutput()
        {
            if (state != STATE_WRITE_FINISH)
            {
                return false;
            }
            state = STATE_OUTPUTING;
            outputTryCount += 1;
            return true;
        }
        
        /**
         * Clears the block and the try count, so nothing from the buffer's previous use carries
         * over.
         */
        boolean startWrite()
        {
            if (state != STATE_FREE)
            {
                return false;
            }
            state = STATE_WRITING;
            block = null;
            outputTryCount = 0;
            return true;
        }
    }
    
    /**
     * Repeatedly takes a filled buffer, hands it to the block's task writer, and reports the
     * outcome. Stops once interrupted by uninit.
     */
    private final class OutputWorker extends Thread
    {
        
        OutputWorker(String name)
        {
            super(name);
        }
        
        @Override
        public void run()
        {
            while (!isInterrupted())
            {
                Buffer buffer = null;
                try
                {
                    // Each null return means the wait woke without a buffer. The loop retries
                    // until a buffer arrives or the thread is interrupted.
                    while (null == buffer && !isInterrupted())
                    {
                        buffer = getOutputableBufferByWait();
                    }
                    if (null == buffer)
                    {
                        continue;
                    }
                    // A buffer without a block, task or writer is not released here. The finally
                    // block releases it as a failed output, and after the allowed retries it is
                    // freed.
                    if (null != buffer.block && null != buffer.block.task
                            && null != buffer.block.task.getWriter())
                    {
                        boolean success = buffer.block.task.getWriter().writeBuffer(buffer);
                        if (null != buffer)
                        {
                            releaseOutputableBuffer(buffer, success);
                            buffer = null;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Also covers a writer that threw: the buffer is released as failed, so it
                    // returns to WRITE_FINISH or is freed instead of staying OUTPUTING.
                    if (null != buffer)
                    {
                        releaseOutputableBuffer(buffer, false);
                    }
                }
            }
        }
        
        /**
         * Interrupting also ends a pending condition wait, because await throws
         * InterruptedException and the wait method restores the flag.
         */
        public void quit()
        {
            this.interrupt();
        }
    }
    
    /**
     * Repeatedly takes a block of the head task, then a free buffer, downloads the block's byte
     * range into the buffer, and hands the result back to the buffer pipeline. Stops once
     * interrupted by uninit.
     */
    private final class DownloadWorker extends Thread
    {
        
        DownloadWorker(String name)
        {
            super(name);
        }
        
        @Override
        public void run()
        {
            while (!isInterrupted())
            {
                DownloadTask.Block block = null;
                Buffer buffer = null;
                try
                {
                    // The block is taken before the buffer, so a worker may hold a block while it
                    // waits for pool space.
                    while (null == block && !isInterrupted())
                    {
                        block = getNextValidBlockByWait();
                    }
                    // If an interrupt ends this loop without a buffer, the check below skips the
                    // block and the outer loop exits.
                    while (null == buffer && !isInterrupted())
                    {
                        buffer = getWritableBufferByWait();
                    }
                    if (null == block || null == buffer)
                    {
                        continue;
                    }
                    long beg = block.getRangeStart();
                    long end = block.getRangeEnd();
                    final DownloadTask.Block finalBlock = block;
                    // The range bounds come from the block, and the data goes into the buffer's
                    // fixed array of maxBlockSize bytes.
                    final HttpDownloader.Result result = mDownloader.downloadRemoteToBuffer(block.task.getUrl(),
                            beg, end, buffer.buffer, block.task.config,
                            new HttpDownloader.BufferDownloadCallback()
                            {
                                @Override
                                public void onWritingToBuffer(int start, int length)
                                {
                                    // Overwrites rather than adds, so the block keeps the length
                                    // value from the latest callback.
                                    finalBlock.downloadedLength = length;
                                }
                            });
                    if (null != buffer && null != block)
                    {
                        releaseWritableBuffer(buffer, result, block);
                        buffer = null;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Reached with a buffer still held only when the download threw. The null
                    // result then marks the write as failed, and the buffer returns to FREE.
                    if (null != buffer && null != block)
                    {
                        releaseWritableBuffer(buffer, null, block);
                        buffer = null;
                    }
                }
            }
        }
        
        /**
         * Interrupts the thread. It exits after its current step, or at once if it is waiting on a
         * condition.
         */
        public void quit()
        {
            this.interrupt();
        }
    }
}
