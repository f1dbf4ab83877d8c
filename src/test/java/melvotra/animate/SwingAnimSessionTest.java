/*
 * Drives a SwingAnimSession with animators and checks the frame count, the TIME change events, the
 * completion notice, and that stop() halts frames while a later start() resumes them.
 */
package melvotra.animate;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SwingAnimSessionTest {

  @Test
  public void animatesPropertyThroughAnimator() throws Exception {
    SwingAnimSession session = new SwingAnimSession();
    CountDownLatch done = new CountDownLatch(1);
    List<Double> heard = new ArrayList<>();
    List<AnimSession> posted = new ArrayList<>();
    // posted must hold the session exactly once after the finishing run.
    session.addListener(posted::add);
    session.getEvents().addObserver(ev -> {
      if (ev.getChannel().isChanged(session, IAnimSession.TIME))
        heard.add(session.get(IAnimSession.TIME));
    });
    // Each frame adds 0.25 times TIME_SCALE to TIME and returns true once TIME reaches 1. The
    // expected 0.25, 0.5, 0.75, 1.0 means the scale is 1 here, giving four frames with the last
    // one ending the animation.
    session.addAnimator(s -> {
      double t = s.get(IAnimSession.TIME) + 0.25 * s.get(IAnimSession.TIME_SCALE);
      s.set(IAnimSession.TIME, t);
      if (t < 1.0) return false;
      done.countDown();
      return true;
    });

    session.start();
    assertTrue(done.await(10, TimeUnit.SECONDS));
    // An empty task run with invokeAndWait waits until events already queued on the event thread
    // have been handled, so heard is complete before it is checked.
    EventQueue.invokeAndWait(() -> {});
    assertEquals(List.of(0.25, 0.5, 0.75, 1.0), heard);
    assertEquals(List.of(session), posted);
    assertFalse(session.isAnimating());

    // an animator that always asks for more frames: nothing runs after stop(), start() goes on
    Semaphore frames = new Semaphore(0);
    // This animator always returns false, so frames keep coming until stop().
    session.addAnimator(s -> { frames.release(); return false; });
    session.start();
    assertTrue(frames.tryAcquire(10, TimeUnit.SECONDS));
    session.stop();
    // Draining on the event thread discards permits from frames already in flight. The sleep then
    // gives any stray frame time to show up as a permit.
    EventQueue.invokeAndWait(() -> frames.drainPermits());
    Thread.sleep(300);
    assertEquals(0, frames.availablePermits());
    session.start();
    assertTrue(frames.tryAcquire(10, TimeUnit.SECONDS));
    session.stop();
  }
}
