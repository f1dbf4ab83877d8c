package melvotra.util;

import java.util.Vector;

public class Stopwatch {
	private long d_start;
	private boolean d_running;
	/**
	 * Cumulative times in milliseconds since d_start, one per start, split or stop. Each start
	 * adds a 0.
	 */
	private Vector d_splits;
	
	
	public Stopwatch() {
		reset();
	}
	
	/**
	 * Returns null if already running. The 0 it records makes the first lap measure from this
	 * start.
	 */
	public Split start() {
		if (!d_running) {
			d_start = System.currentTimeMillis();
			d_splits.add(Long.valueOf(0));
			d_running = true;
			return new Split(0, 0);
		}
		return null;
	}
	
	public Split stop() {
		if (d_running) {
			long time = System.currentTimeMillis() - d_start;
			// Elapsed time minus the last recorded split. For example, with splits 0 and 120 and
			// 300 ms now elapsed, the lap is 180.
			long lap = time - ((Long)d_splits.lastElement()).longValue();
			d_splits.add(Long.valueOf(time));
			d_running = false;
			return new Split(lap, time);
		}
		return null;
	}
	
	/**
	 * Does not check d_running. Until start has run, d_splits is empty and lastElement throws
	 * NoSuchElementException. After stop, the time still counts from the last start.
	 */
	public Split split() {
		long time = System.currentTimeMillis() - d_start;
		long lap = time - ((Long)d_splits.lastElement()).longValue();
		d_splits.add(Long.valueOf(time));
		return new Split(lap, time);
	}
	
	public void reset() {
		d_start = 0L;
		d_running = false;
		// Discards all recorded splits. start must run again before split.
		d_splits = new Vector();
	}
	
	
	// TEST
	public static void main(String[] args) {
		Stopwatch sw = new Stopwatch();
		
		System.out.println(sw.start());
		System.out.println(sw.split());
		
		// Empty loops only pass time between splits.
		for (int c1=0; c1 < 10000000; c1++) {}
		System.out.println(sw.split());
		
		for (int c1=0; c1 < 5000000; c1++) {}
		System.out.println(sw.split());
		
		System.out.println(sw.stop());
	}

	
	
	/**
	 * Represents a measured time span; provides times both lapsed from previous
	 * split and accumulated from Stopwatch start call.
	 * <p>
	 * All times are in milliseconds.
	 * 
	 * @see Stopwatch
	 */
	public static class Split {
		
		/** The number of milliseconds lapsed since previous Split. */
		private long d_lap;
		
		/** The total number of milliseconds lapsed since Stopwatch start call. */
		private long d_split;
		
		/**
		 * Creates a new Split with given lap and split times.
		 * <p>
		 * All times are in milliseconds.
		 * 
		 * @param lapTime the number of milliseconds lapsed since last Stopwatch 
		 * 					split call.
		 * 
		 * @param splitTime the number of milliseconds lapsed since Stopwatch 
		 * 					last start call.
		 */
		private Split(long lapTime, long splitTime) {
			d_lap = lapTime;
			d_split = splitTime;
		}
		
		
		
		///////////////////////////////////////////////////////////////////////
		// PUBLIC METHODS ////////////////////////////////////////////////////
		/////////////////////////////////////////////////////////////////////
		
		/**
		 * Returns the number of milliseconds lapsed since previous Stopwatch 
		 * split or start call.
		 */
		public long getLapTime() { return d_lap; }
		
		
		/**
		 * Returns the number of milliseconds lapsed since Stopwatch last start 
		 * call.
		 */
		public long getSplitTime() { return d_split; }
		
		
		/**
		 * Prints the lap, a tab, then the split time.
		 */
		public String toString() { return Long.valueOf(d_lap) + "\t" + Long.valueOf(d_split); }
		

	}

}
