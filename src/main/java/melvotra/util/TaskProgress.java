/*
 * Holds progress and cancellation state shared between a running task and its observers. Counter,
 * maximum and message are read and written under the object lock, while the running flag is an
 * AtomicBoolean so cancel, isRunning and check need no lock. A task can call check between steps
 * to stop with CancellationException once another thread has called cancel.
 */
package melvotra.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskProgress {

	public static final int INDETERMINATE = -1;
	
	private final AtomicBoolean d_running = new AtomicBoolean(true); //task
	private int d_max = 100;
	/**
	 * INDETERMINATE (-1) in the counter marks unknown progress; getProgress then returns null.
	 */
	private int d_current = INDETERMINATE;
	private String d_message = "";
	private BiIntFunction<String> d_messageGen;
	
	public synchronized boolean isIndeterminate() {
		return d_current == INDETERMINATE;
	}
	
	public synchronized void setIndeterminate(boolean indeterminate) {
		setProgress(indeterminate ? INDETERMINATE : 0);
	}
	
	/**
	 * Gets the progress of the task and its max progress.
	 * @return a length-2 array presenting the currently completed number and max progress. Null when task is indetermine
	 */
	public synchronized int[] getProgress() {
		if (d_current == INDETERMINATE)
			return null;
		return new int[]{d_current,d_max};
	}
	
	public synchronized void setMax(int max) {
		d_max = max;
	}
	
	public synchronized void setProgress(int progress) {
		d_current = progress;
	}
	
	public synchronized void reset(int max) {
		reset(max, 0);
	}
	public synchronized void reset() {
		// Restores the running flag with max 100 and indeterminate progress, whereas reset(max)
		// starts the counter at 0.
		reset(100, INDETERMINATE);
	}
	private synchronized void reset(int max, int current) {
		d_running.set(true);
		d_current = current;
		d_max = max;
	}
	
	public synchronized String getMessage() {
		// A generator, when set, wins over the stored text and receives the current counter,
		// possibly -1, and the max.
		if (d_messageGen != null) return d_messageGen.apply(d_current, d_max);
		return d_message; 
	}
	
	public synchronized void setMessage(String msg) {
		d_message = msg;
	}
	
	public synchronized void setMessageGenerator(BiIntFunction<String> function) {
		d_messageGen = function;
	}
	
	public void cancel() {
		d_running.set(false);
	}
	
	public boolean isRunning() {
		return d_running.get();
	}
	
	public void check() throws CancellationException {
		if (!isRunning())
			throw new CancellationException();
	}
	
}
