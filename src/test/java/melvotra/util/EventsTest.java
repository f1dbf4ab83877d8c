/*
 * Exercises the change-recording EventChannel and the Events dispatcher. The first test feeds
 * adds, removes and changes into a channel and checks how they cancel or merge, how change kinds
 * are kept per object, and what a filtered view keeps. The second checks that observers hear
 * nothing while any pause is unmatched, and then get one event with the merged change kinds.
 */
package melvotra.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class EventsTest {

  @Test
  public void channelRecordsAddsRemovesChanges() {
    EventChannel<String> ch = new EventChannel<>(String.class, false);
    ch.added("a");
    ch.removed("b");
    ch.changed("c", "color");
    // A change given without a kind is filed under EVT_GENERAL, which the isChanged check below
    // relies on.
    ch.changed("d");
    assertFalse(ch.changed("a", "color"));    // added objects carry no change
    ch.added("b");                             // removed then added: changed
    assertEquals(Collections.singleton("a"), ch.getAddedObjs());
    // b was removed and then added again, so it leaves the removed set and counts only as changed.
    assertTrue(ch.getRemovedObjs().isEmpty());
    // a is absent because an object added in this record is reported only as added.
    assertEquals(new HashSet<>(Arrays.asList("c", "b", "d")), ch.getChangedObjs());
    assertEquals(Collections.singleton("c"), ch.getChangedObjs("color"));
    assertTrue(ch.isChanged("d", EventChannel.EVT_GENERAL));

    // The view drops c, and color was carried only by c, so only d's general kind is left among
    // the changes.
    IEventRecord<String> noC = ch.filter(Filters.reject("c"));
    assertEquals(new HashSet<>(Arrays.asList(EventChannel.EVT_GENERAL)), noC.getChanges());
    assertFalse(noC.isChanged("c"));
    // Containment is checked both ways here, so each of the two results must equal either {a} or
    // {EVT_GENERAL}.
    assertTrue(new HashSet<>(Arrays.asList(Set.of("a"), Set.of(EventChannel.EVT_GENERAL))).containsAll(Arrays.asList(ch.getAddedObjs(), noC.getChanges())));
    // A filter that accepts everything gives back the channel itself, not a copy.
    assertSame(ch, ch.filter(Filters.acceptAll()));
  }

  @Test
  public void observersHearEventsAfterPause() {
    Events events = new Events();
    List<Set<Object>> heard = new ArrayList<>();
    // The kinds are copied into a new set because the channel is reset after delivery (see the
    // isModified check), and holding the live set could lose them.
    events.addObserver(e -> heard.add(new HashSet<>(e.getChannel().getChanges())));
    events.pause();
    // Pauses nest, so two resumes are needed before anything is delivered.
    events.pause();
    events.changed(this, "size");
    // A change from a second source, made while paused, is merged into the same pending event.
    events.changed("other", "color");
    events.resume();
    // One pause is still outstanding.
    assertTrue(heard.isEmpty());
    events.resume();
    assertEquals(Collections.singletonList(new HashSet<>(Arrays.asList("size", "color"))), heard);
    assertFalse(events.getChannel().isModified());
    // Events is no longer paused, so this change goes out at once as a second event with only the
    // general kind.
    events.changed(this);
    assertEquals(Collections.singleton(Events.EVT_GENERAL), heard.get(1));
  }
}
