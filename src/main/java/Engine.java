import java.util.Vector;

/**
 * The game screen: the party on the current map. menuState 0, state 0 walks the map.
 */
class Engine extends ScreenRenderer {
  static SpriteStore sprites = new SpriteStore();

  /**
   * One per item id: how many the player has gained, its place on the board, kind and grade.
   */
  Slot[] slots = new Slot[Config.itemTable.length];

  Vector queue = new Vector();

  Vector history = new Vector();

  int selected = -1;

  int lastIndex = -1;

  private int[] imageIds = { 0, 2, 3, 4, 5, 10, 14, 16, 17, 19, 31, 38, 39, 41 };

  Engine() {
    menuState = 0;
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new Slot();
      slots[i].kind = (byte) Config.itemTable[i][0];
      slots[i].boardIndex = Config.itemTable[i][13];
      slots[i].grade = (byte) Config.itemTable[i][14];
    }
  }

  public void setGame(GameHost game) {
    gameCore = game;
  }

  /**
   * A new game starts on map 0 with the leader on tile x, y.
   */
  void setPosition(int x, int y) {
    gameCore.scene.enterMap((short) 0, (short) 0);
    party[leaderIndex].place((short) x, (short) y, (short) -1, (short) -1, (byte) 0);
  }

  /**
   * The player gains one of item id.
   */
  void obtainItem(int id) {
    slots[id].count++;
    addItem((short) id);
  }

  public void loadResources() {
    clearImages(uiImages, imageIds);
    for (int i = 0; i < partySize; i++) {
      sprites.unload(party[partyOrder[i]].model);
    }
  }

  public void changeState(byte state, byte param) {
    loadImages(uiImages, imageIds, "n");
    for (int i = 0; i < partySize; i++) {
      sprites.load(new StringBuffer().append("/s/").append(party[partyOrder[i]].model).append(".otr").toString(), party[partyOrder[i]].model);
    }
  }

  public void handleKey(int key) {
  }

  public void handleKeyRelease(int key) {
  }

  public void handleTouch(int x, int y) {
  }

  public void handleTouchRelease(int x, int y) {
  }

  public void paint() {
    Graphics2.fillRect(graphics, 0x203010, 0, 0, 240, 320, 0);
    drawStatusPanel(32, 58, (byte) 0, false);
  }

  /**
   * Play time is counted in frames.
   */
  public void update() {
    playTime++;
  }
}
