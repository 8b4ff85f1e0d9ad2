/**
 * Quests finished in the last battle.
 */
class QuestReport {
  static short[] questIds = new short[0];
}
