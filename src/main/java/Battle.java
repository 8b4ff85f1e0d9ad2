/**
 * The state of the battle screen.
 */
class Battle {
  /**
   * Ticks since the result panel opened.
   */
  int resultTick;

  int learnedSkill;

  int speedLevel = 1;

  /**
   * Starts the result panel over.
   */
  void refresh() {
    resultTick = 0;
  }
}
