package com.drabebex.logisticscar.asyncjob;

import java.util.Iterator;
import java.util.Vector;

/**
 * FIFO list shared through one instance. Every method locks that instance, and notify in addJob
 * wakes a consumer waiting in getJob.
 */
public class JobQueue {
    private static Vector<AsyncJob> queue = new Vector<AsyncJob>();
    private static JobQueue instance = null;

    public static synchronized JobQueue getInstance() {
        if (instance == null) {
            instance = new JobQueue();
        }

        return instance;
    }

    //将job加入到queue 中并通知
    public synchronized void addJob(AsyncJob job) {
        queue.addElement(job);
        notify();
    }

    //获取队列中的Job 并返回
    public synchronized AsyncJob getJob() {
        AsyncJob job = null;
        // Returns once the list holds an element, or null when the wait is interrupted, so that
        // the consumer sees its cancel flag.
        while (queue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (!queue.isEmpty()) {
            job = queue.elementAt(0);
            queue.removeElementAt(0);
        }

        return job;
    }

    //清楚所有的job
    public synchronized void removeAllJobs() {
        // Jobs are flagged cancelled before removal so that any thread already holding one skips
        // its callback.
        Iterator<AsyncJob> iterator = queue.iterator();
        while (iterator.hasNext()) {
            AsyncJob job = iterator.next();
            if (job != null) {
                job.setCancel(true);
            }
        }
        queue.removeAllElements();
    }
}
