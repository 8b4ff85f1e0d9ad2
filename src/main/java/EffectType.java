/**
 * What a skill effect does; kind 1 heals.
 */
class EffectType {
  int kind;

  EffectType(int kind) {
    this.kind = kind;
  }
}
