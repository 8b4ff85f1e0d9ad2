/**
 * A skill: its icon, MP cost and effects, each {effect type, amount}.
 */
class Skill {
  int icon;

  int cost;

  int effectCount;

  int[][] effects;

  Skill(int icon, int cost, int[][] effects) {
    this.icon = icon;
    this.cost = cost;
    this.effects = effects;
    effectCount = effects.length;
  }
}
