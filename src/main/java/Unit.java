/**
 * A party member. Max HP, max MP, strength and defense follow from the level, the permanent
 * bonuses and the gear, so a save needs to hold only those.
 */
class Unit extends Slot {
  static int cameraX;

  static int cameraY;

  static int gold;

  static short gems;

  static boolean riding;

  static byte chapter;

  short strength;

  short agility;

  short defense;

  short spirit;

  boolean alive;

  byte level = 1;

  /**
   * Base values read with the party: max HP, max MP, attack, defense, accuracy, evasion, speed,
   * luck.
   */
  int[] stats = new int[8];

  /**
   * Permanent gains from kind-12 items, in the order of stats.
   */
  int[] bonuses = new int[8];

  byte[] equipKinds = new byte[5];

  short[] baseItems = new short[5];

  short[] gearIds = new short[5];

  short[] equippedIds = { -1, -1, -1, -1, -1 };

  Card[] gear = new Card[6];

  int exp;

  int expNext;

  short model;

  short subModel;

  short subPalette;

  boolean unlocked;

  byte rank;

  byte titleId;

  boolean defeated;

  boolean joined;

  boolean ready;

  boolean learned;

  byte facing;

  int animFrame;

  Unit() {
    skills = new short[Config.limits[8]][2];
  }

  /**
   * Back to a fresh member: on the player's side, idle, wearing the model of its charIndex.
   */
  void reset() {
    side = 0;
    action = -1;
    actionTick = 0;
    model = Config.partyModels[charIndex];
    animFrame = 0;
    expNext = 100 * level;
  }

  /**
   * Works out max HP, max MP, strength and defense again and keeps HP and MP within them.
   */
  void recalc() {
    int[] total = new int[4];
    for (int i = 0; i < gear.length; i++) {
      if (gear[i] != null) {
        total[0] += gear[i].bonusHp;
        total[1] += gear[i].bonusMp;
        total[2] += gear[i].bonusAttack;
        total[3] += gear[i].bonusDefense;
      }
    }
    maxHp = Rules.hpMaxForLevel(level) + bonuses[0] + total[0];
    maxMp = level * Config.levelBonus[id][1] + bonuses[1] + total[1];
    strength = (short) (level * Config.levelBonus[id][2] + bonuses[2] + total[2]);
    defense = (short) (level * Config.levelBonus[id][3] + bonuses[3] + total[3]);
    hp = Math.min(hp, maxHp);
    mp = Math.min(mp, maxMp);
  }

  /**
   * Applies the gear cards, rebuilt from gearIds, to the member's values.
   */
  void initGear() {
    recalc();
  }

  void levelUp() {
    level++;
    expNext = 100 * level;
    recalc();
  }

  /**
   * on puts the member into state, off back into state 0; state 8 is riding.
   */
  void setState(byte state, boolean on) {
    this.state = on ? state : 0;
    actionTick = 0;
  }

  /**
   * Brings the member's state in line with Unit.riding.
   */
  void updateRide() {
    setState((byte) 8, riding);
  }

  /**
   * Stands the member on a tile, 16 pixels each, facing that way, and idle. The pixel offset
   * within the tile is offsetX, offsetY; -1 keeps the member on the tile's corner.
   */
  void place(short tileX, short tileY, short offsetX, short offsetY, byte facing) {
    this.tileX = tileX;
    this.tileY = tileY;
    px = (short) (tileX * 16 + Math.max(0, offsetX));
    py = (short) (tileY * 16 + Math.max(0, offsetY));
    this.facing = facing;
    action = -1;
  }
}
