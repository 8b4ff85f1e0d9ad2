/*
 * Drives ScreenRenderer and Engine calls inside a host started fresh for each test, and checks
 * what they leave in the shared statics of R, Config, Unit and the host's parts. start clones the
 * three Config feature arrays after Host.start. restore puts those arrays back and saves them, so
 * a test that overwrites them cannot affect later ones. Other statics, such as Unit.gold or
 * R.party, are not restored here. The cursor tests run moveCursor, updateScrollCursor and
 * updateListFocus against tables of inputs and expected results. panelsDraw only checks that each
 * draw call returns.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ScreenRenderer's own calls: purchases, rewards, settings, scripts, cursor helpers and panels.
 */
public class ServicesTest {
  GameHost host;
  /**
   * Cloned copies of Config.featureOn, featureState and featureData. Because they are clones,
   * writes through the live arrays during a test do not reach them.
   */
  boolean[] on;
  byte[] state, data;

  /** Moves its cursor over 10 rows, 4 shown, on each key and records the keys; R.x reads statics. */
  static class R extends ScreenRenderer {
    /**
     * Log of the keys handleKey received, each followed by a space, so that tap and grid can
     * compare it with strings such as "-2 ".
     */
    String keys = "";
    public void handleKey(int k) {
      keys += k + " ";
      // A key sent back by updateScrollCursor or updateListFocus moves scrollOffset through
      // moveCursor over 10 items, 4 visible, which also updates scrollTop.
      scrollOffset = moveCursor(k, 10, 4, scrollOffset);
    }
    /**
     * These overrides do nothing, so R only moves its cursor and records keys.
     */
    public void setGame(GameHost g) {}
    public void loadResources() {}
    public void changeState(byte s, byte p) {}
    public void handleKeyRelease(int k) {}
    public void handleTouch(int x, int y) {}
    public void handleTouchRelease(int x, int y) {}
    public void paint() {}
    public void update() {}
  }

  @Before
  public void start() {
    host = Host.start();
    // The clones are taken after Host.start, so they hold the values that the start loaded or
    // wrote.
    on = (boolean[]) Config.featureOn.clone();
    state = (byte[]) Config.featureState.clone();
    data = (byte[]) Config.featureData.clone();
  }

  @After
  public void restore() {
    Config.featureOn = on;
    Config.featureState = state;
    Config.featureData = data;
    // Saving the restored arrays puts the record store back in step, because the next Host.start
    // reads settings from it.
    host.nextScreen.saveSettings(0);
  }

  /** Unpaid, runMainLoop takes the error path and gives nothing; paid, it only redraws. */
  @Test
  public void purchaseGoesThroughTheBillingStandIn() {
    ScreenRenderer s = host.nextScreen;
    R.pendingScript = "fee1";
    // needsRedraw is cleared first, so the later assertTrue shows that runMainLoop set it.
    R.needsRedraw = false;
    int gold = Unit.gold;
    s.runMainLoop((byte) 3);
    assertEquals("fee1", host.billing.request);
    assertTrue(R.errorFlag);
    assertEquals(3, R.errorCode);
    assertEquals(1, R.errorState);
    assertEquals("Game", R.messageTitle);
    assertTrue(R.needsRedraw);
    assertEquals(gold, Unit.gold);
    // errorFlag from the unpaid run is reset here, before the second call is checked with
    // assertFalse.
    s.resetState();
    // Because this proceed returns without throwing, the second runMainLoop takes the paid path.
    host.billing = new SmsBilling() {
      void proceed() {
      }
    };
    R.needsRedraw = false;
    s.runMainLoop((byte) 3);
    assertFalse(R.errorFlag);
    assertTrue(R.needsRedraw);
  }

  /** Each reward changes gold, gems, levels, features and the unlock list as written. */
  @Test
  public void rewardsApplyAsWritten() {
    ScreenRenderer s = host.nextScreen;
    Unit a = new Unit(), b = new Unit();
    a.level = 5;
    // b at 98 shows the cap: trainParty(2) takes a from 5 to 7 but stops b at 99.
    b.level = 98;
    R.party[0] = a;
    R.party[1] = b;
    R.partyOrder = new short[] { 0, 1, 0 };
    R.partySize = 2;
    R.leaderIndex = 0;
    // All features are cleared and featureState holds 26 zeros, so every flag asserted later was
    // set by these calls.
    Arrays.fill(Config.featureOn, false);
    Config.featureState = new byte[26];
    Unit.gold = 0;
    Unit.gems = 0;
    Unit.riding = true;
    R.toggleCount = 1;
    // With riding set and toggleCount 1, this gives 3000 gold, turns on feature 1 and sets a.state
    // to 8.
    s.applyReward();
    assertEquals(3000, Unit.gold);
    assertTrue(Config.featureOn[1]);
    assertEquals(8, a.state);
    Unit.riding = false;
    s.trainParty(2);
    assertEquals(7, a.level);
    assertEquals(99, b.level);
    assertFalse(Config.partyMaxed);
    // trainParty also fills unlockedKinds with these five kinds in this order.
    assertArrayEquals(new byte[] { 15, 13, 4, 2, 17 }, R.unlockedKinds);
    s.applyUpgrade(1);
    assertTrue(Config.featureOn[4]);
    // The second upgrade leaves feature 4 on, leaves toggleCount at 3 and removes kind 4 from
    // unlockedKinds.
    s.applyUpgrade(1);
    assertEquals(3, R.toggleCount);
    assertTrue(Config.featureOn[4]);
    assertArrayEquals(new byte[] { 15, 13, 2, 17 }, R.unlockedKinds);
    // resultTick starts at 9, so the 0 asserted below shows that advanceStage or openShop cleared
    // it.
    host.battle.resultTick = 9;
    s.advanceStage();
    s.openShop();
    assertEquals(2, host.battle.speedLevel);
    assertEquals(0, host.battle.resultTick);
    s.restoreHealth(7);
    assertEquals(7, Unit.gems);
    s.addExperience(500);
    s.toggleFlag();
    // Gold goes from 3000 to 17500 across addExperience(500) and toggleFlag.
    assertEquals(17500, Unit.gold);
    assertTrue(Config.featureOn[17]);
    // Expected state after every reward: 1 at indices 2, 4, 9, 10, 13 and 15, and 0 everywhere
    // else.
    byte[] st = new byte[26];
    for (int i : new int[] { 2, 4, 9, 10, 13, 15 })
      st[i] = 1;
    assertArrayEquals(st, Config.featureState);
    assertArrayEquals(new byte[] { 15, 13, 2 }, R.unlockedKinds);
    assertArrayEquals(new byte[] { 0, 1, 2, 4 }, R.unlockedIndices);
  }

  /** The first start writes the defaults to FSRE6, the next reads them back; fee names remapped. */
  @Test
  public void settingsSurviveARestart() throws Exception {
    // With FSRE6 deleted, the next Host.start writes these defaults as a single record.
    RecordStore.deleteRecordStore("FSRE6");
    Config.featureState = new byte[26];
    host = Host.start();
    assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 }, Config.featureState);
    RecordStore rs = RecordStore.openRecordStore("FSRE6", false);
    assertEquals(1, rs.getNumRecords());
    rs.closeRecordStore();
    // One changed value per array is saved and then wiped, so the second start can only get them
    // back from the store.
    Config.featureState[3] = 7;
    Config.featureOn[5] = true;
    Config.featureData[6] = -2;
    host.nextScreen.saveSettings(0);
    Config.featureState = new byte[26];
    Config.featureOn = new boolean[26];
    Config.featureData = new byte[26];
    host = Host.start();
    assertEquals(7, Config.featureState[3]);
    assertTrue(Config.featureOn[5]);
    assertEquals(-2, Config.featureData[6]);
    // Entry i of the fee table and of the name sprites lands at slots[i]. For example, fee 0 goes
    // to slot 1 and fee 5 to slot 17.
    String[] fees = host.nextScreen.readStringTable("/sd2y/fss");
    int[][][] names = Graphics2.text.load("/sd2y/fssn");
    assertEquals(8, fees.length);
    int[] slots = { 1, 15, 13, 4, 2, 17, 10, 9 };
    for (int i = 0; i < 8; i++) {
      assertEquals(fees[i], R.featureNames[slots[i]]);
      assertArrayEquals(names[i][0], R.spriteSet[slots[i]][0]);
    }
  }

  /** A packed script block is read by id, also past the first block; an absent id fails. */
  @Test
  public void scriptBlocksAreReadById() {
    ScriptRunner r = new ScriptRunner();
    host.engine.loadScriptData(r, (short) 9, "/script.bin");
    assertEquals(2, r.lines.length);
    assertArrayEquals(new short[] { 10, 1, 0, 0, 1, 1, 4, 3 }, r.lines[0]);
    assertEquals(20, r.lines[1][0]);
    assertArrayEquals(new int[] { 0x4E00, 'A' }, r.texts[0][0][0]);
    assertArrayEquals(new int[] { 12, 12 }, r.texts[0][0][1]);
    // 50000 is above the short range, yet it comes back whole in the int text array.
    assertArrayEquals(new int[] { 50000 }, r.texts[1][0][1]);
    // An empty text entry loads as a zero-length array, not as null.
    assertEquals(0, r.texts[1][1][0].length);
    ScriptData d = new ScriptData();
    host.engine.loadScriptData(d, (short) 11, "/script.bin");
    assertEquals(30, d.lines[0][0]);
    assertArrayEquals(new int[] { 'C' }, d.texts[0][0][0]);
    // Id 7 is absent, so the load throws NullPointerException and r.lines stays the same array. A
    // failed lookup leaves the loaded script in place.
    short[][] lines = r.lines;
    try {
      host.engine.loadScriptData(r, (short) 7, "/script.bin");
      fail();
    } catch (NullPointerException e) {
      assertSame(lines, r.lines);
    }
  }

  /** Script targets: map actor or party member, previous one stopped; portraits above 301 only. */
  @Test
  public void scriptTargetsAndPortraits() {
    Engine e = host.engine;
    host.scene.enterMap((short) 2, (short) 0);
    Slot[] actors = Board.currentMap.layer.actors;
    Unit u = R.party[0] = new Unit();
    ScriptRunner r = e.scriptRunner;
    // Index 5 of each row picks a map actor (1) or a party member (0). In rows 0 and 2 the
    // expected action is index 7 minus one: 3 gives 2, and 4 gives 3.
    r.lines = new short[][] { { 0, 0, 0, 0, 0, 1, 5, 3 }, { 0, 0, 0, 0, 0, 1, 99, 2 }, { 0, 0, 0, 0, 0, 0, 0, 4 }, { 0, 0, 0, 0, 0, 0, -1, 2 } };
    e.selectScriptTarget();
    assertSame(actors[1], r.actor);
    assertEquals(2, actors[1].action);
    // actionTick is set to 5 so that the next call's reset to 0 can be seen.
    actors[1].actionTick = 5;
    r.line = 1;
    e.selectScriptTarget();
    assertSame(actors[1], r.actor);
    assertEquals(-1, actors[1].action);
    assertEquals(0, actors[1].actionTick);
    r.line = 2;
    e.selectScriptTarget();
    assertSame(u, r.actor);
    assertEquals(3, u.action);
    r.line = 3;
    e.selectScriptTarget();
    assertSame(u, r.actor);
    assertEquals(-1, u.action);
    // 394 is unloaded first, so the frame count of 4 shows that setScriptTarget loaded the
    // portrait. After 301 the count drops to 1.
    Engine.sprites.unload(394);
    e.setScriptTarget((short) 394);
    assertEquals(394, r.portrait);
    assertEquals(4, Engine.sprites.frameCount(394, 0));
    e.setScriptTarget((short) 301);
    assertEquals(-1, r.portrait);
    assertEquals(1, Engine.sprites.frameCount(394, 0));
  }

  /** moveCursor wraps both ways and keeps scrollTop as its comments say. */
  @Test
  public void moveCursorWrapsAndScrolls() {
    R k = new R();
    // direction, count, rows, cursor, scrollTop, then cursor and scrollTop after
    int[][] steps = { { -2, 5, 3, 0, 0, 1, 0 }, { -2, 5, 3, 1, 0, 2, 1 }, { -4, 5, 3, 2, 1, 3, 2 }, { -2, 5, 3, 3, 2, 4, 2 },
        { -2, 5, 3, 4, 2, 0, 0 }, { -1, 5, 3, 0, 0, 4, 2 }, { -3, 5, 3, 4, 2, 3, 2 }, { -1, 5, 3, 3, 2, 2, 1 },
        { -1, 5, 3, 1, 1, 0, 0 }, { -1, 5, 2, 3, 3, 2, 2 }, { -2, 2, 5, 0, 0, 1, 0 }, { -1, 2, 5, 0, 0, 1, 0 },
        { -2, 0, 3, 0, 1, 0, 1 }, { -5, 5, 3, 2, 1, 2, 1 } };
    // Take row {-2,5,3,1,0}: cursor 1 moves to 2 and scrollTop becomes 1. Further down, -2 wraps 4
    // to 0 with scrollTop 0, and -1 wraps 0 to 4 with scrollTop 2. A count of 0, or key -5,
    // changes nothing.
    for (int[] s : steps) {
      // scrollTop is set before each step because moveCursor reads and writes this field rather
      // than taking it as a parameter.
      k.scrollTop = (short) s[4];
      String m = Arrays.toString(s);
      assertEquals(m, s[5], k.moveCursor(s[0], s[1], s[2], (short) s[3]));
      assertEquals(m, s[6], k.scrollTop);
    }
  }

  /** Taps focus a row, edge rows scroll through handleKey, the focused row confirms, misses do nothing. */
  @Test
  public void tapsMoveFocusAndSendKeys() {
    R k = new R();
    // The arguments are scrollTop, tapped row, item count, cursor, vertical, then the expected
    // cursor and keys. Row 2 of 4 visible only moves focus.
    tap(k, 0, 2, 10, 0, true, 2, "");
    // Tapping the bottom visible row sends -2 when vertical and -4 when not. Nothing is sent when
    // only 4 items exist.
    tap(k, 0, 3, 10, 0, true, 3, "-2 ");
    tap(k, 0, 3, 10, 0, false, 3, "-4 ");
    tap(k, 0, 3, 4, 0, true, 3, "");
    // Tapping the row that already has focus sends -5, the last argument that tap passes to
    // updateScrollCursor.
    tap(k, 0, 0, 10, 0, true, 0, "-5 ");
    // At scrollTop 1, row 2 is item 3, which is the focused one, so this also sends -5.
    tap(k, 1, 2, 10, 3, true, 3, "-5 ");
    tap(k, 1, 0, 10, 3, true, 1, "-1 ");
    tap(k, 1, 0, 10, 3, false, 1, "-3 ");
    tap(k, 1, 3, 10, 1, true, 4, "-2 ");
    tap(k, 1, 1, 10, 1, true, 2, "");
    // Rows -1 and 10 lie outside the visible rows and change neither the cursor nor the keys.
    tap(k, 0, -1, 10, 1, true, 1, "");
    tap(k, 0, 10, 10, 1, true, 1, "");
    // A null cell returns column 1 and row 2 unchanged, with no key.
    grid(k, 0, null, 2, 1, 1, 2, "");
    grid(k, 0, new int[] { 1, 0 }, 0, 0, 1, 0, "");
    // Tapping the focused cell in a grid sends -6 rather than -5.
    grid(k, 0, new int[] { 0, 0 }, 0, 0, 0, 0, "-6 ");
    grid(k, 0, new int[] { 2, 3 }, 0, 0, 2, 3, "-2 ");
    grid(k, 1, new int[] { 0, 0 }, 2, 0, 0, 1, "-1 ");
    grid(k, 1, new int[] { 1, 1 }, 2, 0, 1, 2, "");
    // At scrollTop 1, cell row 1 is item 2, already focused in column 0, so this tap confirms.
    grid(k, 1, new int[] { 0, 1 }, 2, 0, 0, 2, "-6 ");
    grid(k, 1, new int[] { 0, 3 }, 1, 0, 0, 4, "-2 ");
  }

  /**
   * Resets scrollTop and the key log, then checks the cursor that updateScrollCursor returns for 4
   * visible rows.
   */
  void tap(R k, int top, int row, int total, int cursor, boolean vertical, int want, String keys) {
    k.scrollTop = (short) top;
    k.keys = "";
    assertEquals(want, k.updateScrollCursor(4, row, total, (short) cursor, vertical, -5));
    assertEquals(keys, k.keys);
  }

  /**
   * cell holds the tapped column and visible row, and updateListFocus answers with a {column, row}
   * pair.
   */
  void grid(R k, int top, int[] cell, int cursor, int col, int wantCol, int wantRow, String keys) {
    k.scrollTop = (short) top;
    k.keys = "";
    assertArrayEquals(new short[] { (short) wantCol, (short) wantRow }, k.updateListFocus(4, cell, 10, (short) cursor, (short) col));
    assertEquals(keys, k.keys);
  }

  /** Every public in-game draw paints the New Game party with the project's placeholders. */
  @Test
  public void panelsDraw() {
    // These frame counts and keys step the host from its start to the Engine screen asserted
    // below.
    Host.frames(host, 102);
    host.keyPressed(-7);
    Host.frames(host, 11);
    R.partySize = 0;
    host.keyPressed(-5);
    Engine e = host.engine;
    assertSame(e, host.current);
    // Loads 42 UI images and sprites 394 to 397 so that the draw calls below find their resources.
    for (int i = 0; i < 42; i++)
      e.loadImages(R.uiImages, new int[] { i }, "n");
    for (int i = 394; i < 398; i++)
      Engine.sprites.load("/s/" + i + ".otr", i);
    R.graphics = Host.screen;
    int[][][][] p = R.pageData;
    Graphics2.initSprites(1);
    Graphics2.drawSprite(p[16][0], 144, 32, 0);
    Graphics2.visibleRows = 3;
    Graphics2.visibleCols = 5;
    Unit u = R.party[0];
    Scene sc = host.scene;
    R.loadStartItems(2);
    Card c = R.focusItem = R.selectedEquip = (Card) R.filteredItems.elementAt(0);
    R.equipSlots = new Card[] { c, c };
    R.gearSelecting = true;
    Arrays.fill(Config.featureOn, false);
    R.refreshUnlocks();
    sc.questIds = QuestReport.questIds = new short[] { 0, 1 };
    sc.titleIds = new short[] { 0, 2 };
    R.slotLevels[0] = 2;
    R.selectedSlot = 0;
    // From here on, each call only has to return without throwing; no pixels are checked.
    e.drawStatusPanel(32, 58, (byte) 0, true);
    e.drawGearPanel(32, 58, (byte) 0, true);
    e.collectAvailableSlots(R.party[1]);
    e.drawSkillPanel(32, 58, R.party[1], e.selectableIndices, true);
    e.drawSkillPanel(32, 58, u, null, false);
    e.drawItemPanel(32, 58, true);
    e.drawBagPanel(32, 58, true);
    e.drawUsePanel(32, 58);
    e.drawShopPanel(32, 58, true);
    e.drawQuestPanel(32, 58);
    e.drawTitlePanel(32, 58);
    e.drawForgePanel(32, 58, 0, false);
    e.drawForgePanel(32, 58, -1, true);
    e.drawEquipPanel(32, 58, 176, 130, new int[] { 1, -2, 0, 3, 0, 4 }, u);
    int[][] d = { { 4, 2, 1 }, { 2, 2, 1 } };
    e.drawPartyBars(32, 58, 176, 120, 0, null);
    e.drawPartyBars(32, 58, 176, 120, -1, new int[][][] { d, d });
    e.drawPartyBars(32, 58, 176, 120, 0, new int[][][] { d });
    // resultTick runs 0, 6, 12 up to 36, seven points in the level-up drawing.
    for (int t = 0; t < 40; t += 6) {
      host.battle.resultTick = t;
      e.drawLevelUp(20, 40, 200, 160, 30, u);
    }
    e.drawBattleResult(16, 40, 208, 100, 80, R.party);
    e.drawPauseMenu(32, 58);
    e.drawOptionMenu(32, 58);
    e.drawYesNo(32, 58, 1);
    e.drawConfirm(32, 120, 176, 80, 1);
    e.drawChoice(32, 120, 176, 80, 0, 1);
    e.drawRewardDialog(20, 120, 200, 90, 1);
    e.drawSaveSlots(32, 58, true);
    Vector m = new Vector(Arrays.asList(4, -4));
    e.drawMiniMap(0, 0, 240, 320, 0, 0, -9, 9, -9, 9, 0, 0, 2, 2, m, m);
    sc.effects[0] = sc.effects[1] = true;
    // Each fade type from 1 to 4 is drawn at ticks 5 and 35.
    for (sc.fadeType = 1; sc.fadeType < 5; sc.fadeType++)
      for (sc.fadeTick = 5; sc.fadeTick < 60; sc.fadeTick += 30)
        e.drawTransitions();
    e.loadScriptData(e.scriptRunner, (short) 9, "/script.bin");
    e.setScriptTarget((short) 394);
    e.drawMode = 2;
    e.imageIndex = 397;
    e.drawScene(true);
    e.drawMode = 0;
    e.animIndices[0] = -1;
    e.drawScene(false);
    // 240 × 52 gives a buffer of 12480 ints for the dialog box.
    e.frameBuffer = new int[240 * 52];
    e.drawDialogBox(true);
    e.scriptRunner.line = 1;
    e.drawDialogBox(false);
    e.setScriptTarget((short) 0);
    e.drawDialogBox(false);
    e.drawClouds();
    e.drawSparkles();
    e.drawPetals(10);
    e.drawBanner();
    e.drawEnding(false);
    e.drawEnding(true);
    e.drawFlash();
    e.drawPrompt(p[24][1]);
    e.drawMultiPage(p[19]);
    e.drawMessage(true, p[19]);
    // drawResultScreen is drawn once for each of these six menuSelect values.
    for (int s : new int[] { 63, 18, 20, 25, 74, 0 }) {
      e.menuSelect = (byte) s;
      e.drawResultScreen(p[24][2]);
    }
    e.drawCorners(2);
    e.drawStatusBar();
    e.drawIntro(true, true);
    e.drawHelpPage(32, 58, (byte) 0);
    e.drawTextPanel(32, 58);
    e.drawParagraphPanel(48, 80, 144, 120);
    e.drawSoftKeys();
  }
}
