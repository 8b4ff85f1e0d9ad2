/*
 * Boots to the main menu and tests New Game along with ScreenRenderer's static inventory, item,
 * skill and unlock rules against the game's data. The tests share static state, so each one first
 * sets the items, party, Config and Flags arrays it reads. The Config tables it replaces are put
 * back before it returns. fill, card and target build inputs, and assertIds compares a Vector of
 * cards by id in order.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** New Game from the main menu, and the inventory, item and skill rules of ScreenRenderer. */
public class NewGameTest {
  /**
   * With saveData set, the prompt is answered with -5 (music on), otherwise with -7. Either way
   * the menu is current after 11 frames.
   */
  static GameHost menu(boolean saveData) {
    GameHost host = Host.start();
    Host.frames(host, 102);
    if (saveData) {
      host.saveData = new Object();
    }
    host.keyPressed(saveData ? -5 : -7);
    Host.frames(host, 11);
    assertEquals(1, host.current.menuSelect);
    return host;
  }

  static Card card(int id) {
    Card c = new Card();
    c.init((short) id);
    return c;
  }

  static void assertIds(Vector cards, int[] ids) {
    assertEquals(ids.length, cards.size());
    for (int i = 0; i < ids.length; i++) {
      assertEquals(ids[i], ((Card) cards.elementAt(i)).id);
    }
  }

  /**
   * Adding through addItem means repeated ids merge into a single card with a higher count.
   */
  static void fill(int[] ids) {
    ScreenRenderer.items = new Vector();
    for (int i = 0; i < ids.length; i++) {
      ScreenRenderer.addItem((short) ids[i]);
    }
  }

  /** Menu entry 0: party from general.bin, flags, board, rules reset, the game screen with a map. */
  @Test
  public void newGameBuildsThePartyAndEntersTheGameScreen() {
    GameHost host = menu(false);
    // Seeds values that New Game has to overwrite, so the assertions below can show each one being
    // reset or rebuilt.
    ScreenRenderer.difficulty = 1;
    ScreenRenderer.items = new Vector();
    ScreenRenderer.partySize = 0;
    ScreenRenderer.playTime = 123;
    Flags.flagsA[3] = false;
    Flags.flagTable[1][2] = 5;
    byte[][] rules = Config.rules;
    Config.rules = new byte[][] { { 9, 9, 9, 9, 9, 9, 9, 9 }, new byte[8] };
    host.engine.slots[3].count = 7;
    Board.slots[2].set(2, (byte) 13, (short) 5, (byte) 1);
    Board.currentMap = null;
    host.keyPressed(-5);

    Unit[] p = ScreenRenderer.party;
    assertEquals(1, p[0].level);
    assertEquals(12, p[0].strength);
    assertEquals(120, p[0].stats[0]);
    // maxHp follows the level (10 at level 1, 30 at level 3), not stats[0].
    assertEquals(10, p[0].maxHp);
    assertEquals(3, p[1].level);
    assertEquals(7, p[1].strength);
    assertEquals(14, p[1].spirit);
    assertEquals(60, p[1].stats[1]);
    assertEquals(30, p[1].maxHp);
    assertEquals(2, p[2].id);
    assertTrue(p[2].alive);
    assertArrayEquals(new short[] { 0, 1, 6, 7, 8 }, p[0].gearIds);
    assertEquals(4, p[0].gear[4].kind);
    assertEquals(1, p[1].gear[1].id);
    assertEquals(1, p[1].gear[1].kind);
    assertEquals(5, p[0].gear[0].bonusAttack);
    assertArrayEquals(new short[] { 1, 3 }, p[1].skills[1]);
    assertArrayEquals(new short[] { 0, 4 }, p[2].skills[0]);
    assertTrue(p[0].joined && p[0].active && p[0].learned);
    assertEquals(1, ScreenRenderer.partySize);
    assertEquals(0L, ScreenRenderer.playTime);

    // New Game sets flagsA[3], writes -2 into flagTable[1][2], and replaces both rule rows of 9s,
    // leaving their last two bytes 0.
    assertTrue(Flags.flagsA[3]);
    assertEquals(-2, Flags.flagTable[1][2]);
    assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 0, 0 }, Config.rules[0]);
    assertArrayEquals(new byte[] { 8, 7, 6, 5, 4, 3, 0, 0 }, Config.rules[1]);

    // Board slot 2, filled above, is emptied back to boardIndex -1, while slot 1 gets id 1 at
    // grade 0.
    assertIds(ScreenRenderer.items, new int[] { 0, 1, 2 });
    assertEquals(1, host.engine.slots[2].count);
    assertEquals(0, host.engine.slots[3].count);
    assertEquals(1, Board.slots[1].id);
    assertEquals(1, Board.slots[1].kind);
    assertEquals(1, Board.slots[1].boardIndex);
    assertEquals(0, Board.slots[1].grade);
    assertEquals(-1, Board.slots[2].boardIndex);

    assertSame(host.engine, host.current);
    assertSame(Board.records[0], Board.currentMap);
    assertEquals(5, p[0].tileX);
    Host.frames(host, 2);
    // Other tests read Config.rules, so the rows saved at the start are put back.
    Config.rules = rules;
  }

  /** With saveData set, Return at the prompt leaves hasSave false and entry 0 only says so. */
  @Test
  public void newGameWithSaveDataShowsRunOnAPhone() {
    // With saveData set, entry 0 starts no game. The leader object stays the same, and screen 9
    // shows on the menu renderer.
    GameHost host = menu(true);
    Unit leader = new Unit();
    ScreenRenderer.party[0] = leader;
    host.keyPressed(-5);
    assertSame(leader, ScreenRenderer.party[0]);
    assertSame(host.nextScreen, host.current);
    assertEquals(9, host.current.menuSelect);
    Host.frames(host, 1);
  }

  /** addItem, removeItem, containsItem, sortByRank, the filters and loadStartItems. */
  @Test
  public void inventoryRules() {
    // Counts stop at 99, so two adds from 98 give 99. removeItem lowers a count, removes a card
    // whose count is 1, and ignores an absent id such as 4.
    fill(new int[] { 0, 0, 2 });
    Vector it = ScreenRenderer.items;
    assertIds(it, new int[] { 0, 2 });
    Card sword = (Card) it.elementAt(0);
    assertEquals(2, sword.count);
    sword.count = 98;
    ScreenRenderer.addItem((short) 0);
    ScreenRenderer.addItem((short) 0);
    assertEquals(99, sword.count);
    ScreenRenderer.removeItem((short) 0);
    assertEquals(98, sword.count);
    ScreenRenderer.removeItem((short) 2);
    ScreenRenderer.removeItem((short) 4);
    assertIds(it, new int[] { 0 });
    // containsItem finds this exact card but not a fresh card with the same id 0.
    assertTrue(ScreenRenderer.containsItem(sword));
    assertFalse(ScreenRenderer.containsItem(card(0)));

    // sortByRank returns a new Vector and leaves src in its original order. The equal ids b and d
    // keep their input order.
    Card a = card(3), b = card(0), c = card(2), d = card(0), e = card(1);
    Vector src = new Vector();
    Card[] order = { a, b, c, d, e };
    for (int i = 0; i < order.length; i++) {
      src.addElement(order[i]);
    }
    Vector sorted = ScreenRenderer.sortByRank(src);
    Card[] want = { b, d, e, c, a };
    for (int i = 0; i < want.length; i++) {
      assertSame(want[i], sorted.elementAt(i));
      assertSame(order[i], src.elementAt(i));
    }

    // Category 1 yields ids 2, 5, 4 in that order, which differs from the inventory order 5, 2, 4.
    fill(new int[] { 4, 3, 5, 2, 1, 0 });
    ScreenRenderer.filterItemsByCategory(0);
    assertIds(ScreenRenderer.filteredItems, new int[] { 3 });
    ScreenRenderer.filterItemsByCategory(1);
    assertIds(ScreenRenderer.filteredItems, new int[] { 2, 5, 4 });
    ScreenRenderer.filterItemsByCategory(2);
    assertIds(ScreenRenderer.filteredItems, new int[0]);

    Unit u = new Unit();
    u.equipKinds = new byte[] { 0, 1, 2, 3, 4 };
    u.equippedIds[0] = 0;
    // Type 1 lists only id 1. Type 0 lists nothing while u has id 0 in equippedIds[0].
    ScreenRenderer.filterItemsByType(1, u);
    assertIds(ScreenRenderer.filteredItems, new int[] { 1 });
    ScreenRenderer.filterItemsByType(0, u);
    assertIds(ScreenRenderer.filteredItems, new int[0]);
    for (int i = 0; i < ScreenRenderer.party.length; i++) {
      ScreenRenderer.party[i] = new Unit();
    }
    ScreenRenderer.party[1].equippedIds[2] = 1;
    // With every party member reset and party[1] holding id 1 in slot 2, type -1 lists only id 0.
    ScreenRenderer.filterItemsByType(-1, u);
    assertIds(ScreenRenderer.filteredItems, new int[] { 0 });

    // Each pass adds one card of kind 15, 16 or 17, and the matching filter finds exactly that
    // card.
    for (int k = 15; k <= 17; k++) {
      Card x = card(k - 15);
      x.kind = (byte) k;
      ScreenRenderer.items.addElement(x);
      if (k == 15) ScreenRenderer.filterKind15();
      if (k == 16) ScreenRenderer.filterKind16();
      if (k == 17) ScreenRenderer.filterKind17();
      assertEquals(1, ScreenRenderer.filteredItems.size());
      assertSame(x, ScreenRenderer.filteredItems.elementAt(0));
    }

    // loadStartItems(2) sets filteredItems to ids 0 to 3 and leaves the inventory size unchanged.
    int size = ScreenRenderer.items.size();
    ScreenRenderer.loadStartItems(2);
    assertIds(ScreenRenderer.filteredItems, new int[] { 0, 1, 2, 3 });
    assertEquals(size, ScreenRenderer.items.size());
  }

  static Slot target(int hp, int maxHp, int mp, int maxMp) {
    Slot s = new Slot();
    s.hp = hp;
    s.maxHp = maxHp;
    s.mp = mp;
    s.maxMp = maxMp;
    return s;
  }

  static Vector of(Object x, Object y) {
    Vector v = new Vector();
    v.addElement(x);
    v.addElement(y);
    return v;
  }

  /** applyItemEffect by kind, applySkill, collectAvailableSlots and refreshUnlocks. */
  @Test
  public void usingItemsAndSkills() {
    ScreenRenderer s = new MainScreen();
    fill(new int[] { 3, 3, 4, 2, 5 });
    Unit u1 = new Unit(), u2 = new Unit();
    Slot foe = target(7, 50, 0, 0);
    foe.side = 1;
    Unit.gems = 1;
    Vector t = of(u1, u2);
    t.addElement(foe);
    // Item 3 adds permanent bonuses 5, 5, 1, 1 to the party members. Through recalc, u1 reaches
    // maxHp 15, maxMp 10 and strength 3. The item spends one gem and one of the two id-3 cards,
    // and leaves the side-1 foe at 7 HP.
    s.applyItemEffect(t, card(3));
    assertArrayEquals(new int[] { 5, 5, 1, 1, 0, 0, 0, 0 }, u2.bonuses);
    assertEquals(0, Unit.gems);
    assertEquals(15, u1.maxHp);
    assertEquals(10, u1.maxMp);
    assertEquals(3, u1.strength);
    assertEquals(7, foe.hp);
    assertEquals(1, ((Card) ScreenRenderer.items.elementAt(0)).count);

    Slot a = target(25, 50, 3, 10);
    Slot b = target(5, 50, 8, 10);
    // Item 4 takes 10 HP and 5 MP from each target, floored at 0. For example, b's 5 HP drops to 0
    // and its 8 MP to 3.
    s.applyItemEffect(of(a, b), card(4));
    assertEquals(15, a.hp);
    assertEquals(0, a.mp);
    assertEquals(0, b.hp);
    assertEquals(3, b.mp);
    a = target(10, 200, 0, 10);
    b = target(190, 200, 0, 10);
    // Item 2 heals 60 up to maxHp, so 10 becomes 70 and 190 stops at 200.
    s.applyItemEffect(of(a, b), card(2));
    assertEquals(70, a.hp);
    assertEquals(200, b.hp);
    // Item 5 is used up even with null targets. After four uses, only one card of id 3 is left.
    s.applyItemEffect(null, card(5));
    assertIds(ScreenRenderer.items, new int[] { 3 });

    Slot caster = target(1, 1, 20, 20);
    a = target(10, 100, 0, 0);
    b = target(95, 100, 0, 0);
    // Skill 1 heals 20 up to maxHp and costs 8 MP. With 3 MP left, using it on no targets still
    // floors MP at 0.
    s.applySkill(caster, of(a, b), 1);
    assertEquals(30, a.hp);
    assertEquals(100, b.hp);
    assertEquals(12, caster.mp);
    caster.mp = 3;
    s.applySkill(caster, new Vector(), 1);
    assertEquals(0, caster.mp);

    u1.level = 3;
    // At level 3, only rows 0 and 2 of these five qualify. When no row qualifies,
    // selectableIndices is null.
    u1.skills = new short[][] { { 0, 3 }, { 1, 5 }, { 2, -1 }, { 3, 0 }, { -1, 1 } };
    s.collectAvailableSlots(u1);
    assertArrayEquals(new short[] { 0, 2 }, s.selectableIndices);
    u1.skills = new short[][] { { 1, 5 }, { 3, 0 } };
    s.collectAvailableSlots(u1);
    assertNull(s.selectableIndices);

    ScreenRenderer.party[0] = u1;
    ScreenRenderer.party[1] = u2;
    ScreenRenderer.partyOrder[0] = 0;
    ScreenRenderer.partyOrder[1] = 1;
    ScreenRenderer.partySize = 2;
    u1.level = 99;
    u2.level = 50;
    boolean[] on = Config.featureOn;
    Config.featureOn = new boolean[26];
    Config.featureOn[13] = true;
    try {
      // With only feature 13 on and levels 99 and 50, partyMaxed stays false. It becomes true once
      // both members are 99, and is still true with partySize 0.
      ScreenRenderer.refreshUnlocks();
      assertFalse(Config.partyMaxed);
      assertArrayEquals(new byte[] { 15, 4, 2, 17 }, ScreenRenderer.unlockedKinds);
      assertArrayEquals(new byte[] { 0, 1, 3, 4, 5 }, ScreenRenderer.unlockedIndices);
      u2.level = 99;
      ScreenRenderer.refreshUnlocks();
      assertTrue(Config.partyMaxed);
      ScreenRenderer.partySize = 0;
      ScreenRenderer.refreshUnlocks();
      assertTrue(Config.partyMaxed);
    } finally {
      Config.featureOn = on;
    }
  }
}
