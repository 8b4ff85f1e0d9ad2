/**
 * The state of the world: the current map, the record of each map and its visit bits, the item
 * board, and the cursors of the in-game menus.
 */
class Board {
  static MapRecord currentMap;

  static MapRecord[] records = new MapRecord[Config.mapActors.length];

  /**
   * Bit 30 - i % 31 of word i / 31 is set once map i has been visited.
   */
  static int[] visitMasks = new int[records.length / 31 + 1];

  static Slot[] slots = new Slot[4];

  static int bonus;

  static int countdown;

  static boolean forging;

  static byte gearCursor;

  static int[] gearOrder = { 0, 1, 2, 3, 4, 5 };

  /**
   * Where each gear icon sits in the 82 x 62 gear panel.
   */
  static int[][] gearSlots = { { 4, 4 }, { 62, 4 }, { 4, 24 }, { 62, 24 }, { 4, 44 }, { 62, 44 } };

  static int menuIndex;

  static byte[] menuItems = { 0, 1, 2, 3, 4 };

  static int optionIndex;

  static {
    for (int i = 0; i < records.length; i++) {
      records[i] = new MapRecord();
    }
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new Slot();
    }
  }
}
