/*
 * Saves games with Engine.saveGame into the record store SRMSE6 and reads them back, both through
 * loadSlot and through the Continue screen. build fills every saved field with values derived from
 * a state number k. snap prints those fields in a fixed order. A round trip passes when snap after
 * loadSlot equals snap before the save. checkLoaded covers the values loadSlot sets itself instead
 * of restoring. Each test deletes the store first so it starts with no saves.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Continue from the slot list, and the save/load round trip with the branches of loadSlot.
 */
public class SaveTest {
  /**
   * Aliases the static party array, and build writes its new members through this alias.
   */
  static Unit[] p = ScreenRenderer.party;

  static GameHost menu() {
    GameHost host = Host.start();
    Host.frames(host, 102);
    host.keyPressed(-7);
    Host.frames(host, 11);
    return host;
  }

  static void dropStore() {
    try {
      // Deleting throws when the store does not exist. That exception is ignored, so each test can
      // start without a store either way.
      RecordStore.deleteRecordStore("SRMSE6");
    } catch (Exception e) { // not there yet
    }
  }

  static int frames(int i) {
    // Gives the frame count of animation 2 of a party model. More than 1 means the model is
    // loaded, and 1 means it is unloaded.
    return Engine.sprites.frameCount(Config.partyModels[i], 2);
  }

  /**
   * Prints the inventory as id x count pairs so two inventories can be compared as strings.
   */
  static String items() {
    String s = "";
    for (int i = 0; i < ScreenRenderer.items.size(); i++) {
      Card c = (Card) ScreenRenderer.items.elementAt(i);
      s += c.id + "x" + c.count + " ";
    }
    return s;
  }

  /** Continue: saves made after New Game are listed, browsed by keys and touch, left with F2 or loaded. */
  @Test
  public void continueListsBrowsesAndLoadsSavedGames() {
    GameHost host = menu();
    dropStore();
    host.nextScreen.loadSaveData();
    ScreenRenderer.partySize = 0;
    ScreenRenderer.items.removeAllElements();
    host.keyPressed(-5);
    assertSame(host.engine, host.current);
    // Play time rises by one per frame, so slot 0 is saved with 30.
    Host.frames(host, 30);
    host.engine.saveGame(0);
    Unit leader = p[ScreenRenderer.leaderIndex];
    int level = leader.level;
    // Slot 2 differs from slot 0 in gold, items, level, play time, map and tile, and slot 1 stays
    // empty.
    Unit.gold = 1234;
    ScreenRenderer.addItem((short) 5);
    ScreenRenderer.addItem((short) 5);
    leader.levelUp();
    ScreenRenderer.playTime = 93075;
    host.scene.enterMap((short) 2, (short) 3);
    leader.place((short) 7, (short) 3, (short) -1, (short) -1, (byte) 2);
    host.engine.saveGame(2);
    String saved = items();

    // As after a restart: nothing loaded, headers unknown, no game in memory.
    for (int i = 0; i < 3; i++) {
      Engine.sprites.unload(Config.partyModels[i]);
    }
    // Clearing the cached headers and gold means the values asserted below can only come from
    // reading the store.
    Arrays.fill(ScreenRenderer.slotPlayTimes, 0);
    Arrays.fill(ScreenRenderer.slotGold, 0);
    Unit.gold = 0;
    ScreenRenderer.items.removeAllElements();
    host = menu();
    // Right then confirm opens Continue, screen 3. It reads every slot's header and loads the
    // three party models for the list. Empty slot 1 shows level -1 and model -1.
    host.keyPressed(-4);
    host.keyPressed(-5);
    assertEquals(3, host.current.menuSelect);
    assertArrayEquals(new byte[] { (byte) level, -1, (byte) (level + 1) }, ScreenRenderer.slotLevels);
    assertEquals(30, ScreenRenderer.slotPlayTimes[0]);
    assertEquals(93075, ScreenRenderer.slotPlayTimes[2]);
    assertEquals(1234, ScreenRenderer.slotGold[2]);
    assertEquals(3, ScreenRenderer.slotMapNames[2]);
    assertEquals(Config.partyModels[0], ScreenRenderer.slotTable[2][0][0]);
    assertEquals(-1, ScreenRenderer.slotTable[2][1][0]);
    for (int i = 0; i < 3; i++) {
      assertTrue(frames(i) > 1);
    }
    Host.frames(host, 3);
    assertEquals(0, ScreenRenderer.selectedSlot);
    // Selection wraps over three slots. Confirming empty slot 1 stays on the list.
    host.keyPressed(-1);
    assertEquals(2, ScreenRenderer.selectedSlot);
    host.keyPressed(-2);
    assertEquals(0, ScreenRenderer.selectedSlot);
    host.keyPressed(-2);
    host.keyPressed(-5);
    assertEquals(1, ScreenRenderer.selectedSlot);
    assertEquals(3, host.current.menuSelect);
    Host.frames(host, 2);
    // Leaving the list with -7 unloads the models again, so each is back to one frame.
    host.keyPressed(-7);
    assertEquals(1, host.current.menuSelect);
    for (int i = 0; i < 3; i++) {
      assertEquals(1, frames(i));
    }

    host.keyPressed(-5);
    assertEquals(3, host.current.menuSelect);
    // The first touch at y 127 only selects row 2. A second touch on the selected row loads it and
    // makes the engine current.
    host.pointerPressed(100, 127);
    assertEquals(2, ScreenRenderer.selectedSlot);
    assertSame(host.nextScreen, host.current);
    host.pointerPressed(100, 127);
    assertSame(host.engine, host.current);
    leader = p[ScreenRenderer.leaderIndex];
    assertEquals(level + 1, leader.level);
    assertEquals(1234, Unit.gold);
    assertEquals(saved, items());
    assertEquals(2, Board.currentMap.id);
    assertEquals(7, leader.tileX);
    assertEquals(3, leader.tileY);
    // Unloaded; the engine loads only its party's model (partyModels[0]).
    assertEquals(1, frames(1));
    assertEquals(1, frames(2));
    Host.frames(host, 2);
    // Play time continues from the saved 93075, with two frames adding 2.
    assertEquals(93077, ScreenRenderer.playTime);
  }

  /** Game state k (1 or 2): k 1 rides on map 2 with markers, k 2 walks on map 1 without. */
  static void build(Scene sc, int k) {
    for (int i = 0; i < 3; i++) {
      Unit u = p[i] = new Unit();
      // Every value comes from v = 10k + i, so the two states differ in each field. For example,
      // in state 1 member 2 has level 12, hp 12 and mp 13.
      int v = 10 * k + i;
      u.id = u.charIndex = (short) i;
      u.costume = (short) v;
      u.model = (short) (v + 1);
      u.subModel = (short) (v + 2);
      u.subPalette = (short) (v + 3);
      u.unlocked = k == 1;
      u.level = (byte) v;
      u.skills[3][1] = (short) v;
      u.bonuses[7] = v;
      u.gearIds[4] = (short) (k + i);
      u.equipKinds[4] = (byte) k;
      u.equippedIds[2] = (short) v;
      u.hp = v;
      u.mp = v + 1;
      u.exp = v + 2;
      u.expNext = v + 3;
      u.rank = (byte) k;
      u.titleId = (byte) (k + 1);
      u.grade = (byte) i;
      // Member k is the defeated one and not joined, and member 0 is never defeated.
      u.defeated = i == k;
      u.joined = i != k;
    }
    Unit.gems = (short) (7 * k);
    Unit.riding = k == 1;
    Unit.chapter = (byte) k;
    ScreenRenderer.leaderIndex = (short) (k - 1);
    // Record 0 is left with a clear visit mask and flags 99, and checkLoaded expects loadSlot to
    // reset it to flags 0 with no entries.
    Board.visitMasks[0] = 0;
    Board.records[0].flags = 99;
    // State 1 enters map 2, and state 2 enters map 1.
    int map = 3 - k;
    sc.enterMap((short) map, (short) k);
    Board.records[map].flags = 80 + k;
    Board.records[map].entries = new short[][] { { (short) k, 2, 3, 4, 5 }, { 6, 7, 8, 9, (short) k } };
    p[k - 1].place((short) (3 + k), (short) 6, (short) -1, (short) -1, (byte) k);
    // Actor pixels are set off the tile grid, which lets checkLoaded show that loadSlot recomputes
    // the tiles from the pixels.
    Slot[] actors = Board.currentMap.layer.actors;
    for (int i = 0; i < actors.length; i++) {
      actors[i].px = (short) (40 * k + 17 * i);
      actors[i].py = (short) (90 + 20 * i);
    }
    sc.mapFlag = k == 1;
    for (int i = 0; i < sc.mapValues.length; i++) {
      sc.mapValues[i] = (short) (10 * k + i);
    }
    // Markers are set only in state 1, and the loads below show they are not saved.
    sc.markers = k == 1 ? new short[][] { { 5, 6 }, { 7, 8 } } : null;
    for (int i = 0; i < Config.switches.length; i++) {
      Config.switches[i] = i == k;
    }
    ScreenRenderer.partySize = k + 1;
    ScreenRenderer.partyBonus = 3 + k;
    short[] order = k == 1 ? new short[] { 0, 2, 1 } : new short[] { 1, 0, 2 };
    System.arraycopy(order, 0, ScreenRenderer.partyOrder, 0, 3);
    p[order[0]].ready = true;
    ScreenRenderer.items.removeAllElements();
    ScreenRenderer.addItem((short) k);
    ScreenRenderer.addItem((short) k);
    ScreenRenderer.addItem((short) 4);
    for (int i = 0; i < Flags.events.length; i++) {
      Flags.events[i] = i == k + 4;
      Flags.chests[i] = i == k;
    }
    Flags.quests[1][1] = (short) (10 * k);
    Flags.questSteps[1] = (byte) k;
    // eventQueue and currentEvent get values that loadSlot must replace.
    sc.eventIds.removeAllElements();
    sc.eventIds.addElement(new Integer(10 + k));
    sc.eventIds.addElement(new Integer(20));
    sc.eventQueue.addElement(new Integer(99));
    sc.currentEvent = 5;
    // Timers of 9 let checkLoaded show that loading sets them to 0.
    for (int i = 0; i < sc.npcs.length; i++) {
      sc.npcs[i].state = (byte) (k + i);
      sc.npcs[i].timer = 9;
    }
    // Row 0 keeps its eighth byte in state 1 (12 % 7 = 5), row 1 only in state 2.
    Config.npcStates[0] = new byte[] { 0, (byte) k, 2, 0, 0, 0, (byte) (k == 1 ? 12 : 4), (byte) (40 + k) };
    Config.npcStates[1] = new byte[] { 0, 3, (byte) k, 0, 0, 0, (byte) (k == 1 ? 4 : 5), (byte) (40 + k) };
    Config.npcStates[2][1] = (byte) k;
  }

  /** Everything a save should give back, markers and unvisited records aside. */
  static String snap(Scene sc) {
    Unit l = p[ScreenRenderer.leaderIndex];
    MapRecord m = Board.currentMap;
    String s = Arrays.deepToString(new Object[] { Unit.gems, ScreenRenderer.leaderIndex, Unit.riding, l.tileX, l.tileY,
        l.facing, m.id, m.nameId, sc.mapFlag, sc.mapValues, Config.switches, ScreenRenderer.partySize,
        ScreenRenderer.partyBonus, ScreenRenderer.partyOrder, Unit.chapter, items(), Flags.events, Flags.chests,
        Flags.quests, Flags.questSteps, sc.eventIds, Board.visitMasks, m.flags, m.entries });
    for (int i = 0; i < 3; i++) {
      Unit u = p[i];
      s += Arrays.deepToString(new Object[] { u.costume, u.model, u.subModel, u.subPalette, u.unlocked, u.level,
          u.skills, u.bonuses, u.gearIds, u.equipKinds, u.equippedIds, u.hp, u.mp, u.rank, u.grade, u.exp, u.expNext,
          u.titleId, u.defeated, u.joined, u.ready, sc.npcs[i].state });
    }
    for (int i = 0; i < m.layer.actors.length; i++) {
      s += " " + m.layer.actors[i].px + "," + m.layer.actors[i].py;
    }
    for (int i = 0; i < Config.npcStates.length; i++) {
      byte[] r = Config.npcStates[i];
      // Prints bytes 1, 2 and 6 of each row, and byte 7 only when byte 6 % 7 is 5 or 6, the rows
      // where build expects it kept. For example, 12 % 7 = 5 prints it, and 4 does not.
      s += " " + r[1] + "," + r[2] + "," + r[6] + (r[6] % 7 >= 5 ? "," + r[7] : "");
    }
    // npcs[3] has no member of its own in the loop above, so its state is added last.
    return s + sc.npcs[3].state;
  }

  /** What loadSlot sets itself: events requeued, NPC timers, unvisited records fresh, actor tiles. */
  static void checkLoaded(Scene sc) {
    // loadSlot refills eventQueue from eventIds, sets currentEvent to -1, zeroes npcs[3]'s timer
    // and resets unvisited record 0.
    assertEquals(sc.eventIds, sc.eventQueue);
    assertEquals(-1, sc.currentEvent);
    assertEquals(0, sc.npcs[3].timer);
    assertEquals(0, Board.records[0].flags);
    assertEquals(0, Board.records[0].entries.length);
    Slot[] actors = Board.currentMap.layer.actors;
    for (int i = 0; i < actors.length; i++) {
      // Tiles follow from pixels. For example, state 1 actor 1 at px 57 (40 + 17) gives tileX 3.
      assertEquals(actors[i].px / 16, actors[i].tileX);
      assertEquals(actors[i].py / 16, actors[i].tileY);
    }
  }

  /** saveGame then loadSlot gives back every field, map entered first, and the branches loadSlot has, a cut record failing. */
  @Test
  public void loadSlotGivesBackWhatSaveGameWrote() throws Exception {
    GameHost host = Host.start();
    Scene sc = host.scene;
    // Config.switches and npcStates are shared with other tests, so both are put back in finally.
    // build writes into zeroed 8-byte rows that replace the real table.
    boolean[] switches = (boolean[]) Config.switches.clone();
    byte[][] npcStates = Config.npcStates;
    Config.npcStates = new byte[npcStates.length][8];
    try {
      dropStore();
      // loadSlot returns false both with no store and with an empty store.
      assertFalse("no store", host.engine.loadSlot(0));
      RecordStore.openRecordStore("SRMSE6", true).closeRecordStore();
      assertFalse("empty store", host.engine.loadSlot(0));
      host.engine.loadSaveData();
      // State 1 goes to slot 0 and state 2 to slot 1, and each is snapped before the next build
      // overwrites it.
      build(sc, 1);
      host.engine.saveGame(0);
      String one = snap(sc);
      build(sc, 2);
      host.engine.saveGame(1);
      String two = snap(sc);

      // From state 2 (map 1, one actor) back to state 1 (map 2, three actors).
      assertTrue(host.engine.loadSlot(0));
      assertEquals(one, snap(sc));
      checkLoaded(sc);
      // With riding saved, member 0 is back in state 8, and p[2] stands on tile x 4, the saved
      // leader's tile.
      assertEquals(8, p[0].state);
      assertEquals(4, p[2].tileX);
      // Record 1 was unvisited in state 1 and is reset. npcStates[1][7] keeps the 42 from state 2
      // because state 1's row 1, whose byte 6 is 4, is saved without its eighth byte.
      assertEquals(0, Board.records[1].flags);
      assertEquals("eighth byte not stored", 42, Config.npcStates[1][7]);
      short[][] markers = sc.markers;
      assertEquals("[[5, 6], [7, 8]]", Arrays.deepToString(markers));

      assertTrue(host.engine.loadSlot(1));
      assertEquals(two, snap(sc));
      checkLoaded(sc);
      // Slot 1 was saved without markers, and loading it keeps the table from before.
      assertSame("no marker table saved", markers, sc.markers);
      assertEquals(0, Board.records[2].flags);
      // 41 is left from loading slot 0, because row 0 in state 2 (byte 6 = 4) does not store its
      // eighth byte.
      assertEquals(41, Config.npcStates[0][7]);

      RecordStore store = RecordStore.openRecordStore("SRMSE6", false);
      byte[] record = store.getRecord(1);
      // Halving record 1 makes loadSlot(0) return false instead of throwing.
      store.setRecord(1, record, 0, record.length / 2);
      store.closeRecordStore();
      assertFalse("cut record", host.engine.loadSlot(0));
    } finally {
      System.arraycopy(switches, 0, Config.switches, 0, switches.length);
      Config.npcStates = npcStates;
    }
  }
}
