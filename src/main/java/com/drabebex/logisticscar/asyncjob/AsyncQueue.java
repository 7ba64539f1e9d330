/*
 * Runs submitted jobs on NUM_THREADS consumer threads that all read the shared JobQueue singleton.
 * submitJob sets a static flag that consumers require before executing, and clearing the queue
 * resets that flag. shutdown stops, interrupts and joins each thread, then clears the queue and
 * drops the instance so the next getInstance starts new threads.
 */
package com.drabebex.logisticscar.asyncjob;

import android.util.Log;

public class AsyncQueue {
    private static final String TAG = "AsyncQueue";
    private static final int NUM_THREADS = 1;
    private static boolean validRequest = false;
    private Thread[] threads;
    private static volatile AsyncQueue instance;
    private JobQueue q = null;

    public static AsyncQueue getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the inner
        // check stops two threads from both constructing an instance.
        if (instance == null) {
                synchronized (AsyncQueue.class) {
                    if (instance == null) {
                        instance = new AsyncQueue();
                    }
                }
        }

        return instance;
    }

    //单例模式 简单工厂
    public AsyncQueue() {
        // Threads start in the constructor, so a direct new also starts NUM_THREADS more consumers
        // on the same queue.
        q = JobQueue.getInstance();
        threads = new Thread[NUM_THREADS];
        for (int i = 0; i < NUM_THREADS; i++) {
            threads[i] = new JobConsumerThread(q);
            threads[i].start();
        }
    }

    public static boolean isValidRequest() {
        return validRequest;
    }

    //清空任务
    public void removeAllJobFromQueue() {
        q.removeAllJobs();
        validRequest = false;
    }

    //取消job
    public void cancelJob(AsyncJob job) {
        if (job != null) {
            job.setCancel(true);
        }
    }

    //关闭线程
    public void shutdown() {
        for (int i = 0; i < NUM_THREADS; i++) {
            ((JobConsumerThread) threads[i]).setCanceled(true);
            // The cancel flag must be set before this interrupt: the interrupted wait returns
            // null, the loop then sees the flag and exits, and join waits for that exit.
            threads[i].interrupt();
            try {
                threads[i].join();
            } catch (Exception e) {

            }
            threads[i] = null;
        }
        removeAllJobFromQueue();
        instance = null;
    }
    //提交job
    public void submitJob(AsyncJob job) {
        if (job != null) {
            if (!validRequest) {
                validRequest = true;
            }
            q.addJob(job);
        }
    }

    /**
     * 打印日志
     */
    public void status() {
        for (int i = 0; i < NUM_THREADS; i++) {
            Log.d(TAG, "Thread " + i + " threadid="
                    + threads[i].getId() + " isidle "
                    + ((JobConsumerThread) threads[i]).isIdle());
        }
    }

}
