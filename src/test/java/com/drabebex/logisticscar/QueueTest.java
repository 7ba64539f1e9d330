/*
 * Checks the shared AsyncQueue singleton. Jobs submitted to it run in submission order off the
 * test thread, and each reports to its callback; a throwing job reports as failed. A job cancelled
 * or cleared while still queued never reports. After shutdown, getInstance builds a new queue that
 * still runs jobs. Completion is observed through the done list that the record callback fills.
 */
package com.drabebex.logisticscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drabebex.logisticscar.asyncjob.AsyncJob;
import com.drabebex.logisticscar.asyncjob.AsyncQueue;
import com.drabebex.logisticscar.asyncjob.JobCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Jobs run one by one on the consumer thread and report to their callbacks; cancel, clear, shutdown. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

	/**
	 * Callbacks run on another thread while the test reads the list, hence a concurrent list.
	 */
	private final List<String> done = new CopyOnWriteArrayList<>();
	/**
	 * A failed job is recorded with a trailing "!"; the throwing job, which never set jsonString,
	 * shows up as "null!".
	 */
	private final JobCallback record = job -> done.add(job.jsonString + (job.isSuccess() ? "" : "!"));

	/** A job that answers text, after gate opens when one is given; "fail" throws. */
	private AsyncJob job(String text, CountDownLatch gate) {
		return new AsyncJob(record) {
			@Override
			public void execute() {
				try {
					// Waiting on the gate holds the consumer thread, so the jobs behind it stay
					// queued. An interrupt ends the job without success.
					if (gate != null) {
						gate.await();
					}
				} catch (InterruptedException e) {
					return;
				}
				if (text.equals("fail")) {
					throw new IllegalStateException(text);
				}
				jsonString = text;
				setSuccess(true);
			}
		};
	}

	/**
	 * Polls up to 250 times at 20 ms, 5 s in all, then checks the exact count, so an extra report
	 * also fails.
	 */
	private void waitDone(int count) throws InterruptedException {
		for (int i = 0; i < 250 && done.size() < count; i++) {
			Thread.sleep(20);
		}
		assertEquals(count, done.size());
	}

	@Test(timeout = 20000)
	public void jobsRunInOrderAndReportToCallbacks() throws Exception {
		AsyncQueue queue = AsyncQueue.getInstance();
		Thread[] caller = new Thread[1];
		// This job does no work of its own, and its callback records only the thread it runs on,
		// not the done list, so 3 entries are awaited.
		AsyncJob first = new AsyncJob(job -> caller[0] = Thread.currentThread());
		queue.submitJob(first);
		queue.submitJob(job("a", null));
		queue.submitJob(job("fail", null));
		queue.submitJob(job("b", null));
		waitDone(3);
		assertEquals(List.of("a", "null!", "b"), done);
		assertTrue(caller[0] != Thread.currentThread());
	}

	@Test(timeout = 20000)
	public void cancelClearAndShutdown() throws Exception {
		AsyncQueue queue = AsyncQueue.getInstance();
		CountDownLatch gate = new CountDownLatch(1);
		// The held job blocks the consumer, so the cancelled job is still queued when cancelJob
		// takes it out.
		queue.submitJob(job("held", gate));
		AsyncJob cancelled = job("cancelled", null);
		queue.submitJob(cancelled);
		queue.submitJob(job("kept", null));
		queue.cancelJob(cancelled);
		gate.countDown();
		waitDone(2);
		assertEquals(List.of("held", "kept"), done);

		CountDownLatch gate2 = new CountDownLatch(1);
		queue.submitJob(job("running", gate2));
		AsyncJob queued = job("cleared", null);
		queue.submitJob(queued);
		// Gives the consumer time to take the running job, so clearing cancels only the one behind
		// it.
		Thread.sleep(200);
		queue.removeAllJobFromQueue();
		assertTrue(queued.isCancel());
		assertFalse(AsyncQueue.isValidRequest());
		gate2.countDown();
		waitDone(3);
		queue.submitJob(job("after clear", null));
		waitDone(4);
		assertEquals("after clear", done.get(3));

		// Shutdown runs on its own thread, so a hang shows up as a timed-out join instead of
		// blocking the test.
		Thread stop = new Thread(queue::shutdown);
		stop.start();
		stop.join(5000);
		assertFalse("shutdown hangs", stop.isAlive());
		assertFalse(AsyncQueue.isValidRequest());
		AsyncQueue[] first = new AsyncQueue[2];
		Thread[] callers = new Thread[2];
		// Holding the class lock makes both getInstance calls block on it, so they contend once it
		// is released; both must receive the same new queue.
		synchronized (AsyncQueue.class) {
			for (int i = 0; i < 2; i++) {
				int k = i;
				callers[i] = new Thread(() -> first[k] = AsyncQueue.getInstance());
				callers[i].start();
			}
			for (Thread c : callers) {
				while (c.getState() != Thread.State.BLOCKED) {
					Thread.sleep(1);
				}
			}
		}
		callers[0].join();
		callers[1].join();
		assertSame(first[0], first[1]);
		assertTrue(AsyncQueue.getInstance() != queue);
		AsyncQueue.getInstance().submitJob(job("after shutdown", null));
		waitDone(5);
		assertEquals("after shutdown", done.get(4));
	}
}
