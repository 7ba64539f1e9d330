/*
 * Receives each job back from its consumer thread unless it was cancelled.
 */
package com.drabebex.logisticscar.asyncjob;

public interface JobCallback {
    public void asyncJobForResult(BaseJob job);
}
