/*
 * Measures frames per second from start/stop pairs. Each start counts a frame and each stop adds
 * the nanoseconds since that start. Once the total reaches the update interval, the rate goes to
 * the consumer and both counters reset. Only time between start and stop is counted, so calls must
 * alternate.
 */
package melvotra.scene3d;

import java.io.PrintStream;
import java.util.function.Consumer;

public class FPSTimer {
	private long d_updateIntervalNS;

	private long d_timeStart;
	private long d_timeEnd;
	private long d_timeElapsed = 0;
	private int d_numFrames = 0;
	private double d_updateIntervalS;

	private double d_fps = 0;
	
	private Consumer<Double> d_consumer;
	
	public FPSTimer() {
		this(1);
	}
	
	public FPSTimer(double updateIntervalS) {
		this(updateIntervalS, System.out);
	}
	
	public FPSTimer(double updateIntervalS, PrintStream stream) {
		this(updateIntervalS, fps -> stream.println("FPS: " + fps));			
	}
	
	public FPSTimer(double updateIntervalS, Consumer<Double> consumer) {
		d_updateIntervalNS = (long)(1e9 * updateIntervalS);
		d_updateIntervalS = updateIntervalS;
		d_consumer = consumer;
	}

	public void setConsumer(Consumer<Double> v) {
		d_consumer = v;
	}
	
	public void start() {
		d_numFrames++;
		d_timeStart = System.nanoTime();
	}

	public void stop() {
		d_timeEnd = System.nanoTime();
		d_timeElapsed += d_timeEnd - d_timeStart;
		if (d_timeElapsed >= d_updateIntervalNS) {
			// Example: 60 frames over 1e9 ns gives 60 * 1e9 / 1e9 = 60 FPS.
			double	fps = ((double)d_numFrames) * 1e9 / d_timeElapsed;
			d_consumer.accept(fps);
			
			d_timeElapsed = 0;
			d_numFrames = 0;
			d_fps = fps;
		}
	}
	
	public double getFPS() { return d_fps; }
}
