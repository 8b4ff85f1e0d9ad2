/**
 * Story flags: events seen, chests opened, quests and their steps.
 */
class Flags {
  static boolean[] flagsA = new boolean[8];

  static boolean[] flagsB = new boolean[8];

  static int[][] flagTable = new int[4][4];

  static int[] flagDefaults = new int[4];

  static boolean[] events = new boolean[16];

  static boolean[] chests = new boolean[16];

  static short[][] quests = new short[4][2];

  static byte[] questSteps = new byte[4];
}
