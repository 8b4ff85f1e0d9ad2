import java.util.Vector;

/**
 * The world around the party: the map and its values, quests, titles, events, NPCs and the
 * overlays of a map change.
 */
class Scene {
  int selected = -1;

  short[] questIds = new short[0];

  short[] titleIds;

  /**
   * 0 the black bars of a cut scene, 1 the fade of type fadeType.
   */
  boolean[] effects = new boolean[2];

  int barHeight = 60;

  int barStep;

  int fadeType;

  int fadeTick;

  boolean mapFlag;

  short[] mapValues = new short[4];

  short[][] markers;

  Vector eventIds = new Vector();

  Vector eventQueue = new Vector();

  int currentEvent = -1;

  Slot[] npcs = new Slot[4];

  Scene() {
    for (int i = 0; i < npcs.length; i++) {
      npcs[i] = new Slot();
    }
  }

  /**
   * Picks the NPC the player talks to; -1 for none.
   */
  void select(int index) {
    selected = index;
  }

  /**
   * Records an event as started and queues it to run.
   */
  void addEvent(int id) {
    eventIds.addElement(new Integer(id));
    eventQueue.addElement(new Integer(id));
  }

  /**
   * Makes map the current one under the name nameId, marks it visited and stands its actors in a
   * row two tiles apart.
   */
  void enterMap(short map, short nameId) {
    Board.currentMap = Board.records[map];
    Board.currentMap.id = map;
    Board.currentMap.nameId = nameId;
    Board.visitMasks[map / 31] |= (1 << 30) >>> (map % 31);
    Slot[] actors = new Slot[Config.mapActors[map].length];
    for (int i = 0; i < actors.length; i++) {
      actors[i] = new Slot();
      actors[i].side = 1;
      actors[i].id = Config.mapActors[map][i];
      actors[i].tileX = (short) (2 + 2 * i);
      actors[i].tileY = 4;
      actors[i].px = (short) (actors[i].tileX * 16);
      actors[i].py = (short) (actors[i].tileY * 16);
    }
    Board.currentMap.layer.actors = actors;
  }
}
