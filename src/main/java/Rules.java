/**
 * Level and healing rules.
 */
class Rules {
  /**
   * Each level gives 10 max HP, so level 1 has 10.
   */
  static int hpMaxForLevel(int level) {
    return 10 * level;
  }

  /**
   * Returns the HP that a heal of percent restores on target.
   */
  static int heal(Slot target, int percent) {
    return target.maxHp * percent / 100;
  }
}
