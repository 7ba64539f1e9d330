/*
 * Base state for a queued job: an id, cancel and success flags, and public result slots that a
 * subclass's execute fills and a callback reads; execute here does nothing.
 */
package com.drabebex.logisticscar.asyncjob;

import java.util.Vector;

public class BaseJob {

    private int jobId;// 任务Id
    private boolean isCancel;//是否取消
    public boolean isSuccess;//是否成功
    private static int count = 0;
    public Object obj;
    public String jsonString;
    public int countWaitDo = 0;
    public String errorMsg;//错误信息
    public Vector<Object> vector;

    public BaseJob() {
        // The static counter is bumped once per construction, so after setCount(0) the next job
        // gets id 1, then 2.
        count++;
        jobId = count;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        BaseJob.count = count;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getJobId() {
        return jobId;
    }

    public void execute() {

    }

}
