import javax.microedition.lcdui.Font;

/**
 * The game's fixed tables and switches.
 */
class Config {
  /**
   * 0, 1 start tile of a new game; 5 party size; 6 members shown; 8 skill rows per unit; 15 music
   * tracks; 16 help pages; 22 level cap.
   */
  static int[] limits = { 5, 5, 0, 0, 0, 3, 3, 0, 4, 0, 0, 0, 0, 0, 0, 1, 3, 0, 0, 0, 0, 0, 99 };

  /**
   * Sprite id of each party member's model, by charIndex.
   */
  static short[] partyModels = { 1, 2, 3 };

  static Font font;

  static int fontWidth = 12;

  static int fontHeight = 12;

  /**
   * Item ids every new game starts with, one row per difficulty.
   */
  static short[][] startItems = { { 0, 1 }, { 0, 1, 2 }, { 0, 1, 2, 3 } };

  /**
   * One row per item id: kind, icon, level, value, price, the eight bonuses (hp, mp, attack,
   * defense, accuracy, evasion, speed, luck), board index (-1 for none), grade.
   */
  static short[][] itemTable = {
    { 0, 0, 1, 10, 50, 0, 0, 5, 0, 0, 0, 0, 0, 0, 1 },
    { 1, 1, 1, 10, 40, 0, 0, 0, 3, 0, 0, 0, 0, 1, 1 },
    { 11, 2, 0, 5, 20, 30, 0, 0, 0, 0, 0, 0, 0, -1, 1 },
    { 12, 3, 0, 50, 300, 5, 5, 1, 1, 0, 0, 0, 0, -1, 1 },
    { 14, 4, 0, 5, 10, 10, 5, 0, 0, 0, 0, 0, 0, -1, 1 },
    { 13, 5, 0, 20, 100, 50, 0, 0, 0, 0, 0, 0, 0, 2, 2 },
    { 2, 6, 1, 8, 30, 0, 0, 0, 2, 0, 0, 0, 0, -1, 1 },
    { 3, 7, 1, 6, 25, 0, 0, 1, 0, 0, 0, 0, 0, -1, 1 },
    { 4, 8, 1, 6, 25, 0, 0, 0, 0, 0, 0, 2, 0, 3, 1 }
  };

  static byte[][] rules = new byte[2][8];

  static byte[][] defaultRules = { { 1, 2, 3, 4, 5, 6, 7, 8 }, { 8, 7, 6, 5, 4, 3, 2, 1 } };

  static boolean[] featureOn = new boolean[26];

  static byte[] featureState = new byte[26];

  static byte[] featureData = new byte[26];

  static int language = 0;

  static Skill[] skills = { new Skill(0, 5, new int[][] { { 0, 30 } }), new Skill(1, 8, new int[][] { { 1, 10 }, { 0, 20 } }) };

  static EffectType[] effectTypes = { new EffectType(1), new EffectType(2) };

  static boolean partyMaxed;

  static int[] tooltipOffset = { 8, 8 };

  /**
   * Entries of text page 7: 5 the level-up title, 22 the end of the story.
   */
  static int[] textIds = { 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2 };

  /**
   * Per unit id, the gain of one level: max HP, max MP, strength, defense.
   */
  static int[][] levelBonus = { { 10, 5, 2, 1 }, { 10, 3, 1, 2 }, { 10, 6, 1, 1 } };

  static int[][] titleData = { { 0 }, { 10 }, { 30 } };

  static int[] cellStep = { 26, 26 };

  static int[] cellOffset = { 1, 1 };

  static int[] cellSize = { 24, 24 };

  static boolean[] switches = new boolean[8];

  static byte[][] npcStates = new byte[4][8];

  /**
   * Actor ids of each map, by map id.
   */
  static short[][] mapActors = { { 1, 2 }, { 3 }, { 4, 5, 6 }, {} };
}
