/**
 * What the last battle gave.
 */
class BattleReward {
  static int exp;

  static int gold;
}
