/**
 * Anything that stands in a place: a party member, a map actor, an NPC, an item's record on the
 * board.
 */
class Slot {
  byte side;

  int hp;

  int maxHp;

  int mp;

  int maxMp;

  boolean active;

  short charIndex;

  short costume;

  short id;

  byte action = -1;

  int actionTick;

  short px;

  short py;

  short tileX;

  short tileY;

  byte kind;

  int count;

  short boardIndex = -1;

  byte grade;

  byte state;

  int timer;

  short[][] skills;

  /**
   * Puts an item on the board at index.
   */
  void set(int index, byte kind, short id, byte grade) {
    boardIndex = (short) index;
    this.kind = kind;
    this.id = id;
    this.grade = grade;
    count = 1;
  }
}
