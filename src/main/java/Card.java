/**
 * One stack of an item, with the values of its row in Config.itemTable.
 */
class Card {
  short id;

  int count;

  byte kind;

  int level;

  int icon;

  int value;

  int price;

  int bonusHp;

  int bonusMp;

  int bonusAttack;

  int bonusDefense;

  int bonusAccuracy;

  int bonusEvasion;

  int bonusSpeed;

  int bonusLuck;

  /**
   * Fills the card from row id of Config.itemTable as a one-item stack. Columns 0 to 12 map in
   * table order from kind to luck; the board index and grade columns are left out, and an id
   * outside the table throws.
   */
  void init(short id) {
    short[] row = Config.itemTable[id];
    this.id = id;
    count = 1;
    kind = (byte) row[0];
    icon = row[1];
    level = row[2];
    value = row[3];
    price = row[4];
    bonusHp = row[5];
    bonusMp = row[6];
    bonusAttack = row[7];
    bonusDefense = row[8];
    bonusAccuracy = row[9];
    bonusEvasion = row[10];
    bonusSpeed = row[11];
    bonusLuck = row[12];
  }
}
