/*
 * Loops taking one job at a time from the shared JobQueue, executing it, and returning it through
 * its callback. isIdle is true while waiting or skipping a job and false from execute until the
 * next loop pass; setCanceled followed by an interrupt ends the loop.
 */
package com.drabebex.logisticscar.asyncjob;

import android.util.Log;

public class JobConsumerThread extends Thread {
    private static final String TAG = "JobConsumerThread";
    private JobQueue queue;
    private boolean isCanceled = false;
    private boolean isIdle = false;

    public JobConsumerThread(JobQueue queue) {
        this.queue = queue;
    }

    public boolean isCanceled() {
        return this.isCanceled;
    }

    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public boolean isIdle() {
        return this.isIdle;
    }

    @Override
    public void run() {
        while (true) {   // 循环处理job，直到被取消
            if (this.isCanceled) {
                Log.d(TAG, "thread " + currentThread().getId() + " canceled");
                return;
            }
            this.isIdle = true;
            AsyncJob job = null;
            try {

                job = queue.getJob(); // 从队列中获取job
                // Null comes from an interrupted wait; continue goes back to the cancel check at
                // the top.
                if (job == null)
                    continue;
                // Skipped jobs still reach the finally block, and asyncJobForResult there drops
                // cancelled ones itself.
                if (job != null && !job.isCancel() && AsyncQueue.isValidRequest()) { // 如果job不为空且没有被取消并且有被请求过
                        this.isIdle = false;
                        job.execute(); // 执行
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "thread " + currentThread().getId() + " exception " + e.getMessage());
                if (job != null) {
                    job.setSuccess(false);
                }
            } finally {
                if (job != null) {
                    // Runs after failures too, so the callback sees success set to false when
                    // execute threw.
                    job.asyncJobForResult();
                }
            }
        }
    }
}
