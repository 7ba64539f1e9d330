/*
 * Pairs a job with a callback; asyncJobForResult passes the job to it after a consumer thread is
 * done, unless the job is cancelled or no callback is set.
 */
package com.drabebex.logisticscar.asyncjob;

public class AsyncJob extends BaseJob {

	private JobCallback callback;

	public AsyncJob(JobCallback callback) {
		this.callback = callback;
	}

	/**
	 * 回调
	 */
	public void asyncJobForResult() {
		if (callback != null && !isCancel()) {
			callback.asyncJobForResult(this);
		}
	}

	public JobCallback getCallback() {
		return callback;
	}

	public void setCallback(JobCallback callback) {
		this.callback = callback;
	}

}
