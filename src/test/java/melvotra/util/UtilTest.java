/*
 * Covers several utilities. Intl returns plain text unchanged, and CSVLineParser splits lines with
 * quote and escape characters. KeyGenerator hands out, looks up and takes back keys, with a
 * reserve mode that keeps returned keys from reuse. TaskProgress reports progress and can be
 * cancelled.
 */
package melvotra.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;

import melvotra.Intl;

public class UtilTest {

  @Test
  public void intlReturnsText() {
    assertEquals("Any value is allowed.", Intl.intl("Any value is allowed."));
  }

  @Test
  public void csvSplitsQuotedLines() {
    BitSet quoted = new BitSet();
    // Quotes are stripped, and the indexes of quoted tokens are set in the BitSet. The unquoted
    // empty field between the commas is dropped, while the quoted empty one stays as token 2.
    // Single quotes are not quote characters here, so 'd' keeps them.
    List<String> toks = CSVLineParser.parse("a, \"b, c\",,\"\", 'd'", ",", "\"", quoted);
    assertEquals(Arrays.asList("a", "b, c", "", "'d'"), toks);
    assertEquals("{1, 2}", quoted.toString());
    // Space or comma separate the tokens here, the brackets act as quotes and the backslash
    // escapes. The escaped comma does not split, and with KEEP_ALL the backslash and the brackets
    // stay in the tokens.
    assertEquals(Arrays.asList("x\\,y", "[z w]"),
                 CSVLineParser.parse(new java.util.ArrayList<>(), "x\\,y [z w]", ", ", "[]", null, '\\', CSVLineParser.KEEP_ALL));
  }

  static class K implements Keyable {
    Integer key;
    public Integer getKey() { return key; }
  }

  @Test
  public void keysAndCancel() {
    KeyGenerator gen = new KeyGenerator();
    K a = new K(), b = new K();
    a.key = gen.generateKey(a);
    b.key = gen.generateKey(b);
    assertNotEquals(a.key, b.key);
    assertNotEquals(KeyGenerator.NO_KEY, (int)a.key);
    assertSame(b, gen.get(b.key));
    // The key is not taken back when the object given is not the one it was issued to.
    assertFalse(gen.returnKey(a.key, b));
    assertTrue(gen.returnKey(a.key, a));
    assertNull(gen.get(a.key));
    assertEquals(1, gen.getNumKeys());
    gen.beginReserveKeys();
    assertTrue(gen.returnKey(b.key, b));
    assertNotEquals(b.key, gen.generateKey(b));  // a returned key stays reserved
    gen.endReserveKeys();

    TaskProgress p = new TaskProgress();
    p.reset(10);
    p.setProgress(4);
    assertArrayEquals(new int[]{4, 10}, p.getProgress());
    // check passes before cancel and throws CancellationException after it.
    p.check();
    p.cancel();
    try {
      p.check();
      fail();
    } catch (CancellationException expected) {
    }
  }
}
