/*
 * Drives the main menu and its sub-screens through key codes, touch points and frames on the
 * shared host, then checks the results. Most results are read from host.current.menuSelect, which
 * holds the screen number, and from MainScreen's private selection, which is read by reflection.
 * fake swaps in a proxy MicroEmulator that records chosen calls. Each test puts the real emulator
 * back in a finally block, so later tests run against the real one. gridHitAreas checks the
 * hit-test helpers whose edges the touch points in the other tests rely on.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

/** The main menu and its sub-screens (more games, sound, help, about, exit) and the touch grids. */
public class MenuTest {
  GameHost host;

  @Before
  public void start() {
    host = Host.start();
  }

  /** Boots to the menu (music off) and moves Right n times from entry 0. */
  void menu(int n) {
    // 102 frames reach the start prompt, and -7 answers it without music. The 11 frames that
    // follow finish the fade.
    Host.frames(host, 102);
    host.keyPressed(-7);
    Host.frames(host, 11);
    assertEquals(1, host.current.menuSelect);
    for (int i = 0; i < n; i++) {
      host.keyPressed(-4);
    }
  }

  /** MainScreen's private selection: the menu entry or the sub-screen's choice. */
  int selection() throws Exception {
    // selection is a private byte of MainScreen. It is read on host.nextScreen, which is the
    // renderer shared by the menu and all its sub-screens.
    Field f = MainScreen.class.getDeclaredField("selection");
    f.setAccessible(true);
    return f.getByte(host.nextScreen);
  }

  /** Puts in a MicroEmulator that records and swallows the named calls and passes on the rest. */
  static MicroEmulator fake(final List<Object> calls, final String... swallowed) {
    // The real emulator is kept so that the proxy can forward to it and the caller can restore it.
    final MicroEmulator real = MIDletBridge.getMicroEmulator();
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MenuTest.class.getClassLoader(),
        new Class<?>[] { MicroEmulator.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            // Unswallowed methods go to the real emulator. Unwrapping InvocationTargetException
            // rethrows the emulator's own exception, so callers see the same failure they would
            // see without the proxy.
            if (!Arrays.asList(swallowed).contains(m.getName())) {
              try {
                return m.invoke(real, args);
              } catch (InvocationTargetException e) {
                throw e.getCause();
              }
            }
            // Each swallowed call adds its name and first argument as a pair. It returns false for
            // boolean methods and null otherwise, so a swallowed method must take an argument and
            // return void or boolean; a null for any other primitive type fails at unboxing.
            calls.add(m.getName());
            calls.add(args[0]);
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
          }
        }));
    return real;
  }

  /** Left/Right and the arrow areas move through seven entries, wrapping; the highlight confirms. */
  @Test
  public void menuMovesWrapsAndConfirmsByKeysAndTouch() throws Exception {
    menu(0);
    // Left from entry 0 wraps to 6, and Right wraps back to 0. Seven Rights cycle all the way
    // round, so i % 7 ends at 0.
    host.keyPressed(-3);
    assertEquals(6, selection());
    host.keyPressed(-4);
    assertEquals(0, selection());
    for (int i = 1; i <= 7; i++) {
      host.keyPressed(-4);
      assertEquals(i % 7, selection());
    }
    // The left arrow is containsPoint with origin (55, 287), width 15 and height 17, edges
    // inclusive, so (70, 304) is its far corner.
    host.pointerPressed(70, 304);
    assertEquals("left arrow, far corner", 6, selection());
    host.pointerPressed(170, 287);
    assertEquals("right arrow", 0, selection());
    // None of these three touches moves the selection. x 71 is one past the left arrow, x 169 lies
    // just left of the right-arrow hit at 170, and y 286 is one above the arrows.
    host.pointerPressed(71, 290);
    host.pointerPressed(169, 290);
    host.pointerPressed(60, 286);
    assertEquals("outside the arrows", 0, selection());
    // Two hits on the left arrow move the selection from 0 to 6, then to 5.
    host.pointerPressed(55, 287);
    host.pointerPressed(62, 295);
    assertEquals(5, selection());
    // (162, 306) does nothing, while (161, 306) confirms entry 5. Entry 5 opens screen 4, the same
    // screen that aboutShowsItsLinesAndReturns reaches.
    host.pointerPressed(162, 306);
    assertEquals(1, host.current.menuSelect);
    host.pointerPressed(161, 306);
    assertEquals("highlight confirms", 4, host.current.menuSelect);
  }

  /** More games: the MIDlet's platformRequest gets the "url" app property. */
  @Test
  public void moreGamesRequestsTheUrlProperty() {
    // Only platformRequest is swallowed, so its argument is recorded and the emulator does not act
    // on the request.
    menu(2);
    List<Object> calls = new ArrayList<Object>();
    MicroEmulator real = fake(calls, "platformRequest");
    try {
      host.keyPressed(-5);
    } finally {
      MIDletBridge.setMicroEmulator(real);
    }
    // The recorded value is the url property of game.jad, which Host loads through
    // --propertiesjad. The menu stays on screen 1 afterwards.
    assertEquals(Arrays.<Object>asList("platformRequest", "http://localhost:8080/games"), calls);
    assertEquals(1, host.current.menuSelect);
  }

  /** Sound: touch or Up/Down pick on/off, confirm starts (once) or stops track 0, F2 leaves to entry 3. */
  @Test
  public void soundPanelTurnsMusicOnAndOff() throws Exception {
    menu(3);
    host.keyPressed(-5);
    assertEquals(5, host.current.menuSelect);
    Host.frames(host, 1);
    // The rows are gridIndexAt with origin (54, 126), width 131, height 40 and two rows of 20
    // pixels each. (185, 166) is the bottom-right corner of row 1. y 146 is shared by both rows
    // and goes to row 0.
    host.pointerPressed(185, 166);
    assertEquals("touch selects row 1 only", 1, selection());
    host.pointerPressed(54, 146);
    assertEquals("a shared edge is row 0", 0, selection());
    assertEquals(5, host.current.menuSelect);
    // Touching the row that is already selected confirms it. Row 0 turns music on, starts track 0,
    // and returns to the menu with entry 3 still highlighted.
    host.pointerPressed(100, 130);
    assertTrue(ScreenRenderer.soundEnabled);
    assertEquals(400, ScreenRenderer.players[0].getState());
    assertEquals(1, host.current.menuSelect);
    assertEquals(3, selection());

    // Reopening the panel and confirming again leaves the same Player object in place, so music
    // that is already on is not restarted.
    host.keyPressed(-5);
    Object player = ScreenRenderer.players[0];
    host.keyPressed(-5);
    assertSame("already on: not restarted", player, ScreenRenderer.players[0]);
    assertEquals(400, ScreenRenderer.players[0].getState());

    // Down and then two Ups must end on row 1. Confirming row 1 turns music off and takes player 0
    // out of the STARTED state.
    host.keyPressed(-5);
    host.keyPressed(-2);
    host.keyPressed(-1);
    host.keyPressed(-1);
    assertEquals(1, selection());
    host.keyPressed(-5);
    assertFalse(ScreenRenderer.soundEnabled);
    assertTrue(ScreenRenderer.players[0].getState() != 400);

    // -7 leaves the panel without changing the sound setting. Because the highlight stays on entry
    // 3, confirming reopens screen 5.
    host.keyPressed(-5);
    host.keyPressed(-7);
    assertEquals(1, host.current.menuSelect);
    assertFalse(ScreenRenderer.soundEnabled);
    host.keyPressed(-5);
    assertEquals("highlight stayed on entry 3", 5, host.current.menuSelect);
  }

  /** Help: the long first page scrolls and jumps back, pages wrap with their own text, a soft key returns. */
  @Test
  public void helpPagesCycleAndTheLongTextScrolls() throws Exception {
    menu(4);
    host.keyPressed(-5);
    assertEquals(2, host.current.menuSelect);
    // pageData[17] has two entries for each help page plus two more. The loop below shows that the
    // paragraphs of page p are entry 1 + 2p.
    int[][][] texts = ScreenRenderer.pageData[17];
    assertEquals(2 * Config.limits[16] + 2, texts.length);
    // As the assertions show, a scroll record holds the offset at index 0, the start at 1, and the
    // lowest offset at 2. The lowest offset is negative when the text overflows its box. Index 3
    // is a 25-frame wait, and -1 there means the text does not scroll.
    int[] s = Graphics2.scrolls[0];
    assertEquals("page 0 is taller than its box", 25, s[3]);
    int end = s[2];
    assertTrue(end < 0);
    Host.frames(host, 25);
    assertEquals(0, s[0]);
    Host.frames(host, 1);
    assertEquals(-2, s[0]);
    // The offset falls by 2 per frame. For example, with end -40 it takes 19 frames to go from -2
    // to -40, and the next frame resets it to s[1].
    Host.frames(host, -end / 2 - 1);
    assertEquals(end, s[0]);
    Host.frames(host, 1);
    assertEquals("back to its start", s[1], s[0]);

    // Three Rights go through pages 1, 2, 0, and two Lefts go through 2, 1. On every page,
    // paragraphs[p] is the very same array as texts[1 + 2p] for all pages, so switching pages does
    // not rebuild them.
    int[] keys = { -4, -4, -4, -3, -3 };
    int[] pages = { 1, 2, 0, 2, 1 };
    for (int i = 0; i < keys.length; i++) {
      host.keyPressed(keys[i]);
      assertEquals(pages[i], selection());
      for (int p = 0; p < Config.limits[16]; p++) {
        assertSame("page " + p, texts[1 + 2 * p], Graphics2.paragraphs[p]);
      }
    }
    // Page 1's text fits its box, so after 40 frames its wait is still -1 and its offset is still
    // 0.
    Host.frames(host, 40);
    assertEquals(-1, Graphics2.scrolls[1][3]);
    assertEquals("short text holds still", 0, Graphics2.scrolls[1][0]);
    // The soft key -6 returns to the menu, and the highlight stays on entry 4.
    host.keyPressed(-6);
    assertEquals(1, host.current.menuSelect);
    assertEquals(4, selection());
  }

  /** About: the lines of pageData[16] paint; a soft key (or its touch area) returns to the menu. */
  @Test
  public void aboutShowsItsLinesAndReturns() {
    // Right has no effect on the about screen. (206, 254) falls in its soft-key area and returns
    // to the menu.
    menu(5);
    host.keyPressed(-5);
    assertEquals(4, host.current.menuSelect);
    assertTrue(ScreenRenderer.pageData[16].length > 0);
    Host.frames(host, 1);
    host.keyPressed(-4);
    assertEquals(4, host.current.menuSelect);
    host.pointerPressed(206, 254);
    assertEquals(1, host.current.menuSelect);
  }

  /** Exit: the prompt paints, F2 goes back, confirm stops the loop and destroys the MIDlet. */
  @Test
  public void exitGoesBackOrEndsTheMidlet() throws Exception {
    menu(6);
    host.keyPressed(-5);
    assertEquals(7, host.current.menuSelect);
    assertTrue(ScreenRenderer.pageData[24][35][0].length > 0);
    Host.frames(host, 1);
    host.keyPressed(-7);
    assertEquals(1, host.current.menuSelect);
    assertEquals(6, selection());
    host.keyPressed(-5);
    MIDletContext context = MIDletBridge.getMIDletContext();
    assertNotNull(context);
    List<Object> calls = new ArrayList<Object>();
    // Both teardown calls are swallowed so the shared emulator session survives for later tests.
    // For the same reason, the context is registered again in the finally block.
    MicroEmulator real = fake(calls, "notifyDestroyed", "destroyMIDletContext");
    try {
      // The touch at (32, 154) confirms exit. It clears running, then hands the context first to
      // notifyDestroyed and then to destroyMIDletContext.
      host.pointerPressed(32, 154);
    } finally {
      MIDletBridge.setMicroEmulator(real);
      MIDletBridge.registerMIDletContext(context);
    }
    assertFalse(host.running);
    assertEquals(Arrays.<Object>asList("notifyDestroyed", context, "destroyMIDletContext", context), calls);
  }

  /** Touch grids: inclusive edges, shared edges to the lower index, rounding gaps, {column, row}. */
  @Test
  public void gridHitAreas() {
    // gridIndexAt takes the point, origin, width, height, cell count and a flag; true splits the
    // area into rows, false into columns. Each cell is size / count wide using integer division.
    // Edges are inclusive, and a shared edge goes to the lower index.
    ScreenRenderer s = host.nextScreen;
    assertEquals(0, s.gridIndexAt(54, 126, 54, 126, 131, 40, 2, true));
    assertEquals(0, s.gridIndexAt(60, 146, 54, 126, 131, 40, 2, true));
    assertEquals(1, s.gridIndexAt(185, 166, 54, 126, 131, 40, 2, true));
    assertEquals(-1, s.gridIndexAt(186, 140, 54, 126, 131, 40, 2, true));
    assertEquals(-1, s.gridIndexAt(60, 167, 54, 126, 131, 40, 2, true));
    // 100 / 3 gives 33, so the columns end at 33, 66 and 99. A count of 0 gives -1 instead of
    // dividing by zero.
    assertEquals(2, s.gridIndexAt(99, 5, 0, 0, 100, 10, 3, false));
    assertEquals("100 / 3 leaves x 100 out", -1, s.gridIndexAt(100, 5, 0, 0, 100, 10, 3, false));
    assertEquals(-1, s.gridIndexAt(0, 11, 0, 0, 100, 10, 3, false));
    assertEquals(-1, s.gridIndexAt(0, 0, 0, 0, 100, 10, 0, false));
    // gridCellAt takes the row count and then the column count, and returns {column, row}. Here
    // cells are 33 wide and 20 high, so (33, 20) is still cell {0, 0}.
    assertArrayEquals(new int[] { 2, 0 }, s.gridCellAt(90, 5, 0, 0, 100, 40, 2, 3));
    assertArrayEquals(new int[] { 0, 0 }, s.gridCellAt(33, 20, 0, 0, 100, 40, 2, 3));
    assertArrayEquals(new int[] { 1, 1 }, s.gridCellAt(34, 21, 0, 0, 100, 40, 2, 3));
    assertNull(s.gridCellAt(100, 5, 0, 0, 100, 40, 2, 3));
    assertNull(s.gridCellAt(5, 41, 0, 0, 100, 40, 2, 3));
    // containsPoint covers x to x + width and y to y + height, both ends inclusive.
    assertTrue(s.containsPoint(55, 287, 55, 287, 15, 17));
    assertTrue(s.containsPoint(70, 304, 55, 287, 15, 17));
    assertFalse(s.containsPoint(71, 304, 55, 287, 15, 17));
    assertFalse(s.containsPoint(70, 305, 55, 287, 15, 17));
    assertFalse(s.containsPoint(54, 290, 55, 287, 15, 17));
    assertFalse(s.containsPoint(60, 286, 55, 287, 15, 17));
  }
}
