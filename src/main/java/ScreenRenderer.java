/*
 * Shared base for the game's screens: it holds static game state (party, inventory, save-slot
 * summaries, image sets, audio players) plus helper methods that subclasses call from their paint,
 * update and input handlers. Inventory helpers keep one Card stack per id in items and rebuild
 * filteredItems as a kind-sorted view for the list and grid painters. Touch helpers turn
 * coordinates into row or cell indices and feed key codes back through handleKey, while the cursor
 * helpers keep scrollTop in step with the cursor. Persistence writes RecordStore records through
 * data streams, and loadSlot must read fields in exactly the order saveGame writes them. Audio
 * keeps at most one Player per track index and stops running players before starting another.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Abstract renderer for a game screen.
 */
abstract class ScreenRenderer {
  /**
   * Host shared by every screen; the helpers below reach the scene, battle, tick counter and
   * MIDlet through it, so it must be set before any of them run.
   */
  static GameHost gameCore;

  /**
   * Drawing target for every paint helper in this class; it must be assigned before any draw
   * method is called.
   */
  static Graphics graphics;

  /**
   * Cleared by setSelection and set again after runMainLoop finishes opening a script.
   */
  static boolean needsRedraw;

  /**
   * Raised by resetState once the message and error fields have been cleared.
   */
  static boolean resetPending;

  /**
   * Screen state that setSelection and drawResultScreen test against 0; setSelection reads it only
   * after changeState has run.
   */
  byte menuState;

  int animTick;

  byte[] dirDeltas = {-1, 0, 1, 0};

  public int statusFrame;
  public int statusAnim;

  byte menuSelect;

  byte subState;

  byte subIndex;

  /**
   * Text arrays indexed by page and then entry, handed straight to Graphics2.text.draw; page 5 is
   * looked up by card id, page 2 by skill id, page 22 by title id and page 21 by map name id.
   */
  static int[][][][] pageData;

  static byte logoIndex;

  static Image[] uiImages;

  static Image[] iconImages;

  static Image[] mapImages;

  static Image[] frameImages;

  static Image[] sceneImages;

  static Image[] effectImages;

  static Image[] tileImages;

  static int initMode;

  static int initFlags;

  static boolean soundEnabled;

  static byte trackState;

  /**
   * One Player slot per track index, sized from Config.limits[15]; loadTrack fills a slot lazily
   * and playTrack closes and clears the previous track's slot.
   */
  static Player[] players = new Player[Config.limits[15]];

  /**
   * Index of the track playTrack last started, or -1 when none is current.
   */
  static int currentTrack = -1;

  static int currentLoops = 0;

  /**
   * Summaries for the three save slots, filled by loadSaveData from each record header and
   * refreshed by saveGame; drawSaveSlots reads them, and a level of -1 marks an empty slot.
   */
  static byte[] slotLevels = new byte[3];

  static long[] slotPlayTimes = new long[3];

  static short[] slotMapNames = new short[3];

  static int[] slotGold = new int[3];

  /**
   * Per slot and member: [0] is the sprite model id (-1 for no member) and [1] is the running
   * animation frame that drawSaveSlots advances.
   */
  static short[][][] slotTable = new short[3][Config.limits[6]][2];

  static byte selectedSlot;

  /**
   * Frame counter that saveGame copies into the slot summary and loadSlot restores.
   */
  static long playTime;

  static boolean gearSelecting;

  short scrollOffset;

  short selectedIndex;

  short scrollTop;

  byte selectedTab;

  static Card focusItem;

  /**
   * Inventory as Card stacks with at most one Card per id; addItem and removeItem adjust count,
   * and saveGame writes id and count for each entry.
   */
  static Vector items = new Vector();

  /**
   * View rebuilt from scratch by each filter method and read by the grid and list painters;
   * loadStartItems replaces the Vector object itself instead of refilling it.
   */
  static Vector filteredItems = new Vector();

  /**
   * Scratch enumeration and card shared by all the static inventory helpers; each helper reassigns
   * them, so one helper's loop overwrites another's, and most helpers clear tempItem to null when
   * done.
   */
  static Enumeration iterator;

  static Card tempItem;

  /**
   * The two cards chosen for the forge panel; drawForgePanel and drawResultScreen add their value
   * fields together.
   */
  static Card[] equipSlots = new Card[2];

  static Card selectedEquip;

  static byte pendingIndex;

  static int pendingValue;

  /**
   * Every party unit indexed by unit id; partyOrder lists unit ids in display order, and only its
   * first partySize entries are active members.
   */
  static Unit[] party = new Unit[Config.limits[5]];

  static short[] partyOrder = new short[Config.limits[6]];

  static int partySize;

  static int partyBonus;

  /**
   * Index into party of the unit whose tile, facing and ride state are saved and restored.
   */
  static short leaderIndex;

  ScriptRunner scriptRunner = new ScriptRunner();

  /**
   * Pixels that drawDialogBox blits as the 240 by 52 dialog background, read from offset 0 with a
   * scan length of 240.
   */
  int[] frameBuffer;

  /**
   * Selects the drawScene layout: 0 centred text only, 1 still image with text below, 2 animation
   * with text below.
   */
  byte drawMode;

  short imageIndex;

  int introSpan;

  int introStep;

  short spare;

  int counter;

  /**
   * Only entry 0 is read here; its absolute value indexes Palette.flash for the scene text colour.
   */
  int[] animIndices = new int[3];

  int spareInt1;

  int[] spareArr;

  int[][][] spareGrid;

  /**
   * Filled by collectAvailableSlots with the skill rows a unit may use, or null when none qualify;
   * drawSkillPanel skips the list when it is null.
   */
  short[] selectableIndices;

  int mapIndex = -1;

  ScriptData scriptData = new ScriptData();

  int animFrame = 0;

  boolean spareFlag = true;

  /**
   * Incremented by applyUpgrade, which flips featureOn[4] only on the call that raises it to 2;
   * drawBattleResult shows it in place of gold while featureOn[4] is true.
   */
  static int toggleCount = 1;

  static int spareInt2 = 1;

  static boolean extraFlag = false;

  static boolean spareFlagA = false;

  static boolean spareFlagB = false;

  static boolean spareFlagC = false;

  static boolean spareFlagE = false;

  static boolean spareFlagF = false;

  byte spareByte1;

  byte spareByte2;

  byte spareByte3;

  static boolean spareFlagD = false;

  byte spareByte4;

  static short[] spareShorts = { 189, 191, 193, 195, 197, 199, 201, 203, 205, 207,
    209, 211, 213, 215, 217, 219, 221, 223, 225, 227, 229, 231, 233, 235, 237, 239 };

  String emulatorClassName = "emulator.Emulator";

  /**
   * Script name that runMainLoop passes to gameCore.open.
   */
  static String pendingScript;

  public short spareShort1;

  public short spareShort2;

  /**
   * drawPauseMenu greys out menu row 3 when this is above 1 and the row is not selected.
   */
  public static int difficulty = 1;

  public int bannerFrame;

  /**
   * Lazily created particle positions in world coordinates as {x, y} pairs; drawClouds,
   * drawSparkles and drawPetals create them on first call and move them each frame.
   */
  public int[][] clouds;

  public int[][] sparkles;

  public int[][] petals;

  static int spareX;

  static int spareY;

  static byte settingsVersion;

  static String[] stringTable;

  static String[] featureNames;

  static String messageTitle;

  static String messageText;

  static String spareText = "";

  /**
   * These four flags, together with the message strings and error fields, are cleared by
   * resetState.
   */
  static boolean errorFlag;

  static boolean quitFlag;

  static boolean saveFlag;

  static boolean loadFlag;

  /**
   * Set by initResources through remapSpriteSet, so entries sit at feature indices.
   */
  static int[][][] spriteSet;

  static byte errorCode;

  static byte errorState;

  /**
   * Rebuilt by refreshUnlocks: unlockedKinds holds the feature codes still switched off, and
   * unlockedIndices starts with 0 followed by each kept code's position plus one; drawPauseMenu
   * indexes pageData[25] with the latter.
   */
  static byte[] unlockedKinds;

  static byte[] unlockedIndices;

  public ScreenRenderer() {
  }

  public abstract void setGame(GameHost game);

  public abstract void loadResources();

  public abstract void changeState(byte state, byte action);

  /**
   * Nulls each listed image slot so that a later loadImages call reloads it; negative tile entries
   * are skipped.
   */
  public void clearImages(Image[] images, int[] tiles) {
    for (int i = 0; i < tiles.length; i++)
      if (tiles[i] >= 0)
        images[tiles[i]] = null;
  }

  /**
   * Loads "/sub/N.png" only into slots that are still null, so repeated calls never reload an
   * image; for example tiles {3, -1} with sub "m" loads "/m/3.png" into images[3] and ignores the
   * -1.
   */
  public void loadImages(Image[] images, int[] tiles, String sub) {
    for (int i = 0; i < tiles.length; i++) {
      if (tiles[i] >= 0 && images[tiles[i]] == null)
        images[tiles[i]] = Graphics2.loadImage(new StringBuffer().append("/").append(sub).append("/").append(tiles[i]).append(".png").toString());
    }
  }

  public abstract void handleKey(int key);

  public abstract void handleKeyRelease(int key);

  public abstract void handleTouch(int x, int y);

  public abstract void handleTouchRelease(int x, int y);

  /**
   * Splits the area into count equal bands (integer division) along one axis and returns the first
   * band holding the point, or -1. Edges are inclusive, so a point on a shared edge goes to the
   * lower index. Example: vertical, startY 100, height 90, count 3 gives 30-pixel bands, so y 135
   * falls in 130..160 and returns 1. Points in the remainder past count times the band size, and
   * every point when count is 0, return -1.
   */
  public int gridIndexAt(int x, int y, int startX, int startY, int width, int height, int count, boolean vertical) {
    for (int i = 0; i < count; i++) {
      if (vertical) {
        if (x >= startX && x <= startX + width && y >= startY + height / count * i && y <= startY + height / count * (i + 1)) {
          return i;
        }
      } else {
        if (x >= startX + width / count * i && x <= startX + width / count * (i + 1) && y >= startY && y <= startY + height) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Row-major scan returning {column, row} for the first cell holding the point, or null when it
   * lies outside. Example: area 0,0 size 100 by 60 with 3 rows and 4 columns gives 25 by 20 cells,
   * so point (60, 45) returns {2, 2}.
   */
  public int[] gridCellAt(int x, int y, int startX, int startY, int width, int height, int rows, int cols) {
    for (int j = 0; j < rows; j++) {
      for (int i = 0; i < cols; i++) {
        if (x >= startX + width / cols * i && x <= startX + width / cols * (i + 1) && y >= startY + height / rows * j && y <= startY + height / rows * (j + 1)) {
          return new int[] { i, j };
        }
      }
    }
    return null;
  }

  /**
   * Edges are inclusive on all four sides, so a width of rw covers rw + 1 pixels.
   */
  public boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh) {
    if (px >= rx && px <= rx + rw && py >= ry && py <= ry + rh) {
      return true;
    } else {
      return false;
    }
  }

  public abstract void paint();

  public abstract void update();

  /**
   * changeState runs before menuSelect is stored, so the menuState tested below is whatever
   * changeState left. In state 0 with selection 0 the scene selection is cleared with select(-1).
   */
  public void setSelection(byte state, byte sel) {
    changeState(state, sel);
    menuSelect = sel;
    needsRedraw = false;
    if (menuState == 0 && sel == 0)
      gameCore.scene.select(-1);
  }

  /**
   * Moves a wrapping cursor over count entries and keeps scrollTop so the cursor stays inside a
   * window of visibleRows entries. Codes -2 and -4 step forward, -1 and -3 step back, any other
   * code or a count of 0 leaves both unchanged. Example: count 10, 4 rows, cursor 2 and scrollTop
   * 0; stepping forward to 3 gives 3 - 0 > 2 with 0 < 6, so scrollTop becomes 1. Forward from 9
   * wraps to 0 with scrollTop 0; back from 0 wraps to 9 with scrollTop 6.
   */
  public short moveCursor(int direction, int count, int visibleRows, short cursor) {
    switch (direction) {
      case -4:
      case -2:
        if (count > 0) {
          cursor = (short) ((cursor + 1) % count);
          if (cursor == count - 1) {
            // Wrapping onto the last entry jumps to the final window; with fewer entries than rows
            // the window stays at 0, which also keeps scrollTop from going negative.
            scrollTop = (short) (count - visibleRows);
            if (count < visibleRows)
              scrollTop = 0;
          } else if (cursor == 0) {
            scrollTop = 0;
          } else if (cursor - scrollTop > visibleRows - 2 && scrollTop < count - visibleRows) {
            scrollTop++;
          }
        }
        break;
      case -3:
      case -1:
        if (count > 0) {
          cursor = (short) ((cursor + count - 1) % count);
          if (cursor == 0) {
            scrollTop = 0;
          } else if (cursor == count - 1) {
            scrollTop = (short) (count - visibleRows);
            if (count < visibleRows)
              scrollTop = 0;
          } else if (visibleRows < 3 && cursor >= scrollTop - 1 && scrollTop > 0) {
            scrollTop--;
          } else if (visibleRows >= 3 && cursor == scrollTop && scrollTop > 0) {
            scrollTop--;
          }
        }
        break;
      default:
        break;
    }

    return cursor;
  }

  /**
   * Handles a tap on visible row `row` of a list with `total` entries. A tap on the entry already
   * focused sends confirmKey through handleKey. A tap on the top row while scrolled, or on the
   * bottom row while more entries lie below, sets scrollOffset one entry past the tapped one in
   * the other direction and sends a step key, so one step of the cursor lands on the tapped entry.
   * Any other tap focuses row + scrollTop directly. Example: 5 rows, scrollTop 2, cursor 3, tap on
   * row 0: the target 2 differs from 3, so scrollOffset becomes 3 and key -1 (vertical) is sent.
   */
  public short updateScrollCursor(int visibleRows, int row, int total, short cursor, boolean vertical, int confirmKey) {
    scrollOffset = cursor;
    // Taps on negative rows or on rows at or past total are ignored, and the incoming cursor is
    // returned unchanged.
    if (total > row && row >= 0) {
      if (scrollTop > 0) {
        if (scrollOffset != row + scrollTop) {
          if (row == 0) {
            scrollOffset = (short) (row + scrollTop + 1);
            if (vertical)
              handleKey(-1);
            else
              handleKey(-3);
          } else if (row == visibleRows - 1 && total > visibleRows + scrollTop) {
            scrollOffset = (short) (row + scrollTop - 1);
            if (vertical)
              handleKey(-2);
            else
              handleKey(-4);
          } else {
            scrollOffset = (short) (row + scrollTop);
          }
        } else {
          handleKey(confirmKey);
        }
      } else if (scrollTop == 0) {
        if (scrollOffset != row) {
          if (row == visibleRows - 1 && total > visibleRows) {
            scrollOffset = (short) (row - 1);
            if (vertical)
              handleKey(-2);
            else
              handleKey(-4);
          } else {
            scrollOffset = (short) row;
          }
        } else {
          handleKey(confirmKey);
        }
      }
    }

    return scrollOffset;
  }

  /**
   * Grid counterpart of updateScrollCursor: cell is {column, row} from gridCellAt, selectedIndex
   * tracks the column and scrollOffset the absolute row. A tap on a new row also adopts the tapped
   * column, while a tap inside the focused row only changes the column, and key -6 is sent only
   * when row and column both match the focus already. Scrolling taps on the top or bottom visible
   * row send -1 or -2 as in the list version. A null cell returns the incoming column and cursor
   * unchanged. The result is {column, row}.
   */
  public short[] updateListFocus(int visibleRows, int[] cell, int total, short cursor, short column) {
    scrollOffset = cursor;
    selectedIndex = column;
    if (cell != null) {
      if (scrollTop > 0) {
        if (scrollOffset != cell[1] + scrollTop) {
          if (selectedIndex != cell[0]) {
            selectedIndex = (short) cell[0];
          }
          if (cell[1] == 0) {
            scrollOffset = (short) (cell[1] + scrollTop + 1);
            handleKey(-1);
          } else if (cell[1] == visibleRows - 1 && total > visibleRows + scrollTop) {
            scrollOffset = (short) (cell[1] + scrollTop - 1);
            handleKey(-2);
          } else {
            scrollOffset = (short) (cell[1] + scrollTop);
          }
        } else {
          if (selectedIndex != cell[0]) {
            selectedIndex = (short) cell[0];
          } else {
            handleKey(-6);
          }
        }
      } else {
        if (scrollOffset != cell[1]) {
          if (selectedIndex != cell[0]) {
            selectedIndex = (short) cell[0];
          }
          if (cell[1] == visibleRows - 1 && total > visibleRows) {
            scrollOffset = (short) (cell[1] - 1);
            handleKey(-2);
          } else {
            scrollOffset = (short) cell[1];
          }
        } else {
          if (selectedIndex != cell[0]) {
            selectedIndex = (short) cell[0];
          } else {
            handleKey(-6);
          }
        }
      }
    }

    return new short[] { selectedIndex, scrollOffset };
  }

  /**
   * Adds one copy of card id: an existing stack with that id gains one up to a cap of 99, so a
   * further copy leaves it at 99, and an unknown id becomes a new Card built by init(id) and
   * appended at the end. The empty-inventory branch does the same append without scanning.
   */
  public static void addItem(short id) {
    boolean isNew = true;
    if (items.size() != 0) {
      iterator = items.elements();
      while (iterator.hasMoreElements()) {
        tempItem = (Card) iterator.nextElement();
        if (id != tempItem.id)
          continue;
        isNew = false;
        if (tempItem.count < 99)
          tempItem.count++;
        break;
      }
      if (isNew) {
        tempItem = new Card();
        tempItem.init(id);
        items.addElement(tempItem);
      }
    } else {
      tempItem = new Card();
      tempItem.init(id);
      items.addElement(tempItem);
    }
    tempItem = null;
  }

  /**
   * Takes one copy of id: a stack above 1 is decremented, a last copy removes its Card from items,
   * and an id not held is ignored. The loop breaks straight after removeElement, so the
   * enumeration is never advanced over the changed Vector.
   */
  public static void removeItem(short id) {
    iterator = items.elements();
    while (iterator.hasMoreElements()) {
      tempItem = (Card) iterator.nextElement();
      if (id != tempItem.id)
        continue;
      if (tempItem.count > 1) {
        tempItem.count--;
      } else {
        items.removeElement(tempItem);
      }
      break;
    }
    tempItem = null;
  }

  /**
   * Compares by object identity, not by id, so only the very Card instance stored in items counts
   * as held.
   */
  public static boolean containsItem(Card item) {
    iterator = items.elements();
    while (iterator.hasMoreElements()) {
      tempItem = (Card) iterator.nextElement();
      if (item == tempItem) {
        tempItem = null;
        return true;
      }
    }
    tempItem = null;
    return false;
  }

  /**
   * Returns a new Vector of the same Card objects ordered by kind, ascending; the source Vector is
   * not modified. The sort is stable because an equal kind stops the shift, so equal kinds keep
   * their original order: kinds [3, 1, 3, 0] come out as [0, 1, 3, 3], with the two 3s in source
   * order. An empty source yields an empty Vector.
   */
  public static Vector sortByRank(Vector source) {
    Card[] arr = new Card[source.size()];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = (Card) source.elementAt(i);
    }
    // insertion sort by kind
    for (int i = 1; i < arr.length; i++) {
      Card item = arr[i];
      for (int j = i - 1; j >= 0; j--) {
        if (item.kind >= arr[j].kind) {
          arr[j + 1] = item;
          break;
        }
        // Shifts the larger card one place right; when the scan reaches index 0 without finding a
        // smaller or equal kind, the moving card goes to the front.
        arr[j + 1] = arr[j];
        if (j == 0) {
          arr[0] = item;
        }
      }
    }
    Vector result = new Vector();
    for (int i = 0; i < arr.length; i++) {
      result.addElement(arr[i]);
    }
    return result;
  }

  /**
   * Rebuilds filteredItems from the kind-sorted inventory. Types 0 to 4 are equipment slot indices
   * of unit: cards whose kind matches unit.equipKinds[type] are kept unless their id is the one
   * already equipped there. Type -1 keeps cards of kinds 0 to 9 that no party member has equipped
   * and does not read unit. Any other type leaves the list empty.
   */
  public static void filterItemsByType(int type, Unit unit) {
    if (!filteredItems.isEmpty()) {
      filteredItems.removeAllElements();
    }
    iterator = sortByRank(items).elements();
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        while (iterator.hasMoreElements()) {
          tempItem = (Card) iterator.nextElement();
          // Equipped items are matched by id and stacks hold one id each, so a matching stack is
          // dropped as a whole.
          if (tempItem.kind == unit.equipKinds[type] && tempItem.id != unit.equippedIds[type]) {
            filteredItems.addElement(tempItem);
          }
        }
        break;
      case -1:
        while (iterator.hasMoreElements()) {
          tempItem = (Card) iterator.nextElement();
          switch (tempItem.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
              // skip items someone already wears
              boolean equipped = false;
              // Walks every slot of party, not only active members, so each entry of party must be
              // non-null here.
              for (int i = 0; i < party.length; i++) {
                for (int j = 0; j < party[i].equippedIds.length; j++) {
                  if (tempItem.id == party[i].equippedIds[j]) {
                    equipped = true;
                    break;
                  }
                }
                if (equipped)
                  break;
              }
              if (!equipped)
                filteredItems.addElement(tempItem);
            }
              break;
            default:
              break;
          }
        }
        break;
      default:
        break;
    }
    tempItem = null;
  }

  /**
   * Type 0 keeps cards of kind 12; type 1 keeps kinds 10, 11, 13, 14 and 19; any other type leaves
   * filteredItems empty. Output is kind-sorted because it is drawn from sortByRank. Case 1 carries
   * on into default, which only breaks, so no other card is added.
   */
  public static void filterItemsByCategory(int type) {
    if (!filteredItems.isEmpty()) {
      filteredItems.removeAllElements();
    }
    iterator = sortByRank(items).elements();
    while (iterator.hasMoreElements()) {
      tempItem = (Card) iterator.nextElement();
      switch (type) {
        case 0:
          switch (tempItem.kind) {
            case 12:
              filteredItems.addElement(tempItem);
              break;
            default:
              break;
          }
          break;
        case 1:
          switch (tempItem.kind) {
            case 19:
            case 14:
            case 10:
            case 11:
            case 13:
              filteredItems.addElement(tempItem);
              break;
            default:
              break;
          }
        default:
          break;
      }
    }
    tempItem = null;
  }

  /**
   * Rebuilds filteredItems with only the kind-15 cards, in kind-sorted order; the two methods that
   * follow do the same for kinds 16 and 17.
   */
  public static void filterKind15() {
    if (!filteredItems.isEmpty()) {
      filteredItems.removeAllElements();
    }
    iterator = sortByRank(items).elements();
    while (iterator.hasMoreElements()) {
      tempItem = (Card) iterator.nextElement();
      switch (tempItem.kind) {
        case 15:
          filteredItems.addElement(tempItem);
          break;
        default:
          break;
      }
    }
    tempItem = null;
  }

  public static void filterKind16() {
    if (!filteredItems.isEmpty()) {
      filteredItems.removeAllElements();
    }
    iterator = sortByRank(items).elements();
    while (iterator.hasMoreElements()) {
      tempItem = (Card) iterator.nextElement();
      switch (tempItem.kind) {
        case 16:
          filteredItems.addElement(tempItem);
          break;
        default:
          break;
      }
    }
    tempItem = null;
  }

  public static void filterKind17() {
    if (!filteredItems.isEmpty()) {
      filteredItems.removeAllElements();
    }
    iterator = sortByRank(items).elements();
    while (iterator.hasMoreElements()) {
      tempItem = (Card) iterator.nextElement();
      switch (tempItem.kind) {
        case 17:
          filteredItems.addElement(tempItem);
          break;
        default:
          break;
      }
    }
    tempItem = null;
  }

  /**
   * Builds fresh Cards from Config.startItems[difficulty] and makes their kind-sorted list the new
   * filteredItems; the cards are not added to the inventory.
   */
  public static void loadStartItems(int difficulty) {
    if (!filteredItems.isEmpty()) {
      filteredItems.removeAllElements();
    }
    Vector temp = new Vector();
    for (int i = 0; i < Config.startItems[difficulty].length; i++) {
      tempItem = new Card();
      tempItem.init(Config.startItems[difficulty][i]);
      temp.addElement(tempItem);
    }
    filteredItems = sortByRank(temp);
    tempItem = null;
  }

  /**
   * Applies item to each target and then consumes one copy with removeItem, which runs even when
   * targets is null. Kind 12 adds the item's eight stat bonuses permanently to side-0 targets,
   * takes one gem per such target and recalculates. Every other kind changes hp and mp: kind 14
   * subtracts the bonus as a flat amount, the rest add that percentage of the maximum. Example:
   * bonusHp 30 on a target with maxHp 200 adds 60. Both values are then clamped to 0..max.
   */
  public void applyItemEffect(Vector targets, Card item) {
    if (targets != null) {
      for (int i = 0; i < targets.size(); i++) {
        Slot target = (Slot) targets.elementAt(i);
        // Kind 13 sets active and then also goes through the hp and mp branch below, since it is
        // not kind 12.
        if (item.kind == 13) {
          target.active = true;
        }
        if (item.kind == 12) {
          if (target.side == 0) {
            if (item.bonusHp != 0)
              ((Unit) target).bonuses[0] += item.bonusHp;
            if (item.bonusMp != 0)
              ((Unit) target).bonuses[1] += item.bonusMp;
            if (item.bonusAttack != 0)
              ((Unit) target).bonuses[2] += item.bonusAttack;
            if (item.bonusDefense != 0)
              ((Unit) target).bonuses[3] += item.bonusDefense;
            if (item.bonusAccuracy != 0)
              ((Unit) target).bonuses[4] += item.bonusAccuracy;
            if (item.bonusEvasion != 0)
              ((Unit) target).bonuses[5] += item.bonusEvasion;
            if (item.bonusSpeed != 0)
              ((Unit) target).bonuses[6] += item.bonusSpeed;
            if (item.bonusLuck != 0)
              ((Unit) target).bonuses[7] += item.bonusLuck;
            // Gems are decremented before the floor is applied, so a count of 0 drops to -1 and is
            // raised back to 0.
            Unit.gems = (short) Math.max(0, --Unit.gems);
            ((Unit) target).recalc();
          }
        } else {
          target.hp += ((item.kind == 14 ? -item.bonusHp : item.bonusHp * target.maxHp / 100));
          target.mp += ((item.kind == 14 ? -item.bonusMp : item.bonusMp * target.maxMp / 100));
          target.hp = Math.max(0, Math.min(target.hp, target.maxHp));
          target.mp = Math.max(0, Math.min(target.mp, target.maxMp));
        }
      }
    }
    removeItem(item.id);
  }

  /**
   * For each target, adds up the heal amounts from effects whose type kind is 1 and caps the new
   * hp at maxHp; other effect kinds are skipped here. The skill's mp cost is then taken from the
   * caster once for all targets, floored at 0.
   */
  public void applySkill(Slot caster, Vector targets, int skill) {
    for (int t = 0; t < targets.size(); t++) {
      Slot target = (Slot) targets.elementAt(t);
      int bonus = 0;
      for (int j = 0; j < Config.skills[skill].effectCount; j++) {
        switch (Config.effectTypes[Config.skills[skill].effects[j][0]].kind) {
          case 1:
            bonus += Rules.heal(target, Config.skills[skill].effects[j][1]);
            break;
          default:
            break;
        }
      }
      target.hp = Math.min(target.maxHp, target.hp + bonus);
    }
    caster.mp = Math.max(0, (caster.mp - Config.skills[skill].cost));
  }

  /**
   * Collects the row indices of the unit's usable skills into selectableIndices. A row counts when
   * its skill id ([0]) is 0 or more and its level value ([1]) is either between 1 and the unit's
   * level or negative; a level value of 0 never counts. Example: level 5 with rows {3,4}, {7,6},
   * {2,-1}, {-1,1} yields {0, 2}.
   */
  public void collectAvailableSlots(Unit unit) {
    Vector candidates = new Vector();
    for (int i = 0; i < unit.skills.length; i++) {
      if (unit.skills[i][0] >= 0) {
        if ((unit.skills[i][1] > 0 && unit.skills[i][1] <= unit.level) || unit.skills[i][1] < 0) {
          candidates.addElement(new Integer(i));
        }
      }
    }
    if (!candidates.isEmpty()) {
      selectableIndices = new short[candidates.size()];
      for (int i = 0; i < selectableIndices.length; i++) {
        selectableIndices[i] = (short) ((Integer) candidates.elementAt(i)).intValue();
      }
    } else {
      selectableIndices = null;
    }
    candidates = null;
  }

  /**
   * First sets Config.partyMaxed when every active member is at level 99 or above, which also
   * holds when partySize is 0. Then it keeps the feature codes from the fixed list whose featureOn
   * flag is false. Example: with only featureOn[13] true, the kept codes are 15, 4, 2, 17 and
   * unlockedIndices becomes {0, 1, 3, 4, 5}.
   */
  public static void refreshUnlocks() {
    byte count = 0;
    byte[] codes = { 15, 13, 4, 2, 17 };
    int maxed = 0;
    for (int i = 0; i < partySize; i++) {
      if (party[partyOrder[i]].level >= 99) {
        maxed++;
      }
    }
    if (maxed == partySize) {
      Config.partyMaxed = true;
    } else {
      Config.partyMaxed = false;
    }
    for (int i = 0; i < codes.length; i++) {
      if (!Config.featureOn[codes[i]]) {
        count++;
      } else {
        // A switched-on code is marked -1 so the second pass skips it.
        codes[i] = -1;
      }
    }
    unlockedKinds = null;
    unlockedKinds = new byte[count];
    unlockedIndices = new byte[count + 1];
    unlockedIndices[0] = 0;
    byte out = 0;
    for (byte i = 0; i < codes.length; i++) {
      if (codes[i] >= 0) {
        unlockedKinds[out] = codes[i];
        unlockedIndices[out + 1] = (byte) (i + 1);
        out++;
      }
    }
  }

  public void drawPanel(int x, int y, int w, int h, int borderColor, int fillColor) {
    Graphics2.drawBox(graphics, x, y, w, h, borderColor, fillColor, uiImages[14]);
  }

  /**
   * Draws the frame box and two 223-pixel trims centred on it, one straddling the top edge and one
   * the bottom edge; a closable box also gets the two large soft keys in its bottom corners.
   */
  public void drawDialog(int x, int y, int w, int h, boolean closable) {
    Graphics2.drawFrameBox(graphics, 0, null, x, y, w, h, 3342337, 11885085, 5440001);
    Graphics2.drawClip(graphics, uiImages[2], x - (223 - w) / 2, y - 23, 223, 44, 0, 0);
    Graphics2.drawClip(graphics, uiImages[2], x - (223 - w) / 2, y + h + 30 - 46, 223, 44, 0, 0);
    if (closable) {
      drawSoftKey(x + 2, y + 2 + h - 26, 0, true);
      drawSoftKey(x - 2 + w - 33, y + 2 + h - 26, 1, true);
    }
  }

  /**
   * Direction 0 uses the icon at row offset 56 in uiImages[38] and direction 1 the one at 42;
   * callers pass gold with 0 and gems with 1. With showCounter an extra 11-pixel icon is drawn
   * first, which moves the badge right by 12 and the number from x + 28 to x + 40.
   */
  public void drawPageButtons(int x, int y, int direction, int count, boolean showCounter) {
    switch (direction) {
      case 0:
        if (showCounter) {
          Graphics2.drawClip(graphics, uiImages[41], x, y, 11, 13, 0, 0);
          Graphics2.drawClip(graphics, uiImages[38], x + 12, y, 25, 14, 0, 56);
        } else
          Graphics2.drawClip(graphics, uiImages[38], x, y, 25, 14, 0, 56);
        break;
      case 1:
        if (showCounter) {
          Graphics2.drawClip(graphics, uiImages[41], x, y, 11, 13, 11, 0);
          Graphics2.drawClip(graphics, uiImages[38], x + 12, y, 25, 14, 0, 42);
        } else
          Graphics2.drawClip(graphics, uiImages[38], x, y, 25, 14, 0, 42);
        break;
      default:
        break;
    }
    if (showCounter) {
      Graphics2.drawNumber(graphics, count, x + 40, y + 3, 0, uiImages[19]);
    } else {
      Graphics2.drawNumber(graphics, count, x + 28, y + 3, 0, uiImages[19]);
    }
  }

  /**
   * Side 0 names come from pageData[0], every other side from pageData[1], both indexed by
   * charIndex.
   */
  public void drawUnit(int x, int y, int anchor, int color, Slot unit) {
    if (unit.side == 0) {
      Graphics2.text.draw(pageData[0][unit.charIndex], x, y, anchor, -1, 0, color, null, -1, true);
    } else {
      Graphics2.text.draw(pageData[1][unit.charIndex], x, y, anchor, -1, 0, color, null, -1, true);
    }
  }

  /**
   * Draws only while pause is true; side 0 picks the 88-pixel column for its costume, other sides
   * use a single 99 by 123 image.
   */
  public void drawSlot(int x, int y, Slot element, boolean pause) {
    if (pause) {
      if (element.side == 0) {
        Graphics2.drawClip(graphics, frameImages[9], x, y, 88, 109, element.costume * 88, 0);
      } else {
        Graphics2.drawClip(graphics, frameImages[10], x, y, 99, 123, 0, 0);
      }
    }
  }

  /**
   * Sizes and draws the tooltip box and returns {left, top, width, height}. Rows start at 3 and
   * equipment kinds (0 to 9 and 18) add one row per nonzero bonus among the six that
   * drawItemTooltip lists, so box and text stay in step. Example: an item with HP and attack
   * bonuses needs 5 rows, giving a height of 84. Side 0 places the box beside the origin, side 1
   * centres it on the origin, and any other side leaves it at 0, 0.
   */
  private int[] layoutTooltip(Object target, int side, int originX, int originY, int areaX, int areaY, int areaW, int areaH) {
    int rows = 3;
    if (target instanceof Card) {
      Card item = (Card) target;
      switch (item.kind) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 18:
          if (item.bonusHp != 0) {
            rows++;
          }
          if (item.bonusMp != 0) {
            rows++;
          }
          if (item.bonusAttack != 0) {
            rows++;
          }
          if (item.bonusDefense != 0) {
            rows++;
          }
          if (item.bonusSpeed != 0) {
            rows++;
          }
          if (item.bonusLuck != 0) {
            rows++;
          }
          break;
        default:
          break;
      }
    }
    int width = 92;
    int height = rows * 16 + 4;
    int left = 0;
    int top = 0;
    switch (side) {
      case 0:
        // Horizontal fallbacks, tried in order: at the configured offset right of the origin,
        // flush with the area's right edge, left of the origin, and finally the area's left edge.
        if (originX + Config.tooltipOffset[0] + width <= areaX + areaW) {
          left = originX + Config.tooltipOffset[0];
        } else if (originX + 5 <= areaX + areaW - width) {
          left = areaX + areaW - width;
        } else if (originX - width >= areaX) {
          left = originX - width;
        } else {
          left = areaX;
        }
        if (originY + Config.tooltipOffset[1] + height <= areaY + areaH) {
          top = originY + Config.tooltipOffset[1];
        } else {
          top = areaY + areaH - height;
        }
        break;
      case 1:
        left = originX - width / 2;
        top = originY - height / 2;
        break;
      default:
        break;
    }
    Graphics2.drawBox(graphics, left, top, width, height, 3342337, 8197641, uiImages[14]);
    return new int[] { left, top, width, height };
  }

  /**
   * Draws nothing for null, for non-Card targets, or for a card whose id any party member has
   * equipped. Otherwise row 0 holds the name, row 1 an optional level number and the kind label,
   * the next rows the nonzero bonuses, and the last row the description, offset by
   * Graphics2.scrolls[scrollIndex][0] and clipped to an 84 by 12 window so it can scroll sideways.
   */
  public void drawItemTooltip(Object target, int side, int scrollIndex, int originX, int originY, int areaX, int areaY, int areaW, int areaH) {
    if (target == null)
      return;
    if (target instanceof Card) {
      Card item = (Card) target;
      for (int i = 0; i < party.length; i++) {
        for (int j = 0; j < party[i].equippedIds.length; j++) {
          if (party[i].equippedIds[j] == item.id)
            return;
        }
      }
      int[] layout = layoutTooltip(item, side, originX, originY, areaX, areaY, areaW, areaH);
      int x = layout[0];
      int y = layout[1];
      int w = layout[2];
      Graphics2.text.draw(pageData[5][item.id], x + w / 2, y + 2 + 2, 2, -1, -1, 16777215, null, -1, true);
      if (item.level > 0) {
        // Levels above 9 take two digits, so the label after the number moves 13 pixels instead of
        // 7 and the kind label moves 25 instead of 19.
        Graphics2.drawNumber(graphics, item.level, x + 4, y + 2 + 16 + 2 + 3, 0, uiImages[19]);
        Graphics2.text.draw(pageData[24][7], x + 4 + (item.level > 9 ? 13 : 7), y + 2 + 16 + 2, 0, -1, -1, 16777215, null, -1, true);
      }
      Graphics2.text.draw(pageData[4][item.kind], x + 4 + (item.level > 0 ? (item.level > 9 ? 25 : 19) : 0), y + 2 + 16 + 2, 0, -1, -1, 16777215, null, -1, true);
      int row = 0;
      switch (item.kind) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 18:
          if (item.bonusHp != 0) {
            Graphics2.text.draw(pageData[24][38], x + 4, y + 2 + (2 + row) * 16 + 2, 0, -1, -1, 16777215, null, -1, true);
            // The style argument picks one glyph set for positive bonuses and another for negative
            // ones.
            Graphics2.drawValue(graphics, x + 36, y + 2 + (2 + row) * 16 + 2 + 3, 2, uiImages[19], uiImages[5], 1, 1, item.bonusHp > 0 ? 0 : 1, item.bonusHp, -1);
            row++;
          }
          if (item.bonusMp != 0) {
            Graphics2.text.draw(pageData[24][39], x + 4, y + 2 + (2 + row) * 16 + 2, 0, -1, -1, 16777215, null, -1, true);
            Graphics2.drawValue(graphics, x + 36, y + 2 + (2 + row) * 16 + 2 + 3, 2, uiImages[19], uiImages[5], 1, 1, item.bonusMp > 0 ? 0 : 1, item.bonusMp, -1);
            row++;
          }
          if (item.bonusAttack != 0) {
            Graphics2.text.draw(pageData[24][40], x + 4, y + 2 + (2 + row) * 16 + 2, 0, -1, -1, 16777215, null, -1, true);
            Graphics2.drawValue(graphics, x + 36, y + 2 + (2 + row) * 16 + 2 + 3, 2, uiImages[19], uiImages[5], 1, 1, item.bonusAttack > 0 ? 0 : 1, item.bonusAttack, -1);
            row++;
          }
          if (item.bonusDefense != 0) {
            Graphics2.text.draw(pageData[24][41], x + 4, y + 2 + (2 + row) * 16 + 2, 0, -1, -1, 16777215, null, -1, true);
            Graphics2.drawValue(graphics, x + 36, y + 2 + (2 + row) * 16 + 2 + 3, 2, uiImages[19], uiImages[5], 1, 1, item.bonusDefense > 0 ? 0 : 1, item.bonusDefense, -1);
            row++;
          }
          if (item.bonusSpeed != 0) {
            Graphics2.text.draw(pageData[24][42], x + 4, y + 2 + (2 + row) * 16 + 2, 0, -1, -1, 16777215, null, -1, true);
            Graphics2.drawValue(graphics, x + 36, y + 2 + (2 + row) * 16 + 2 + 3, 2, uiImages[19], uiImages[5], 1, 1, item.bonusSpeed > 0 ? 0 : 1, item.bonusSpeed, -1);
            row++;
          }
          if (item.bonusLuck != 0) {
            Graphics2.text.draw(pageData[24][43], x + 4, y + 2 + (2 + row) * 16 + 2, 0, -1, -1, 16777215, null, -1, true);
            Graphics2.drawValue(graphics, x + 36, y + 2 + (2 + row) * 16 + 2 + 3, 2, uiImages[19], uiImages[5], 1, 1, item.bonusLuck > 0 ? 0 : 1, item.bonusLuck, -1);
            row++;
          }
          break;
        default:
          break;
      }
      Graphics2.text.draw(pageData[6][item.id], x + 4 + Graphics2.scrolls[scrollIndex][0], y + 2 + (2 + row) * 16 + 2, 0, -1, -1, 16763955, new int[] { x + 4, y + 2 + (2 + row) * 16 + 2, 84, 12 }, -1, true);
    }
  }

  /**
   * Draws a vertical scrollbar whose end caps are the height of image. When count is above 0 the
   * thumb height is the track divided by count rounded up, at least 1, and the last position is
   * pinned to the bottom. Example: a 100-pixel track with count 3 gives a 34-pixel thumb at y 0,
   * 33 and then 66 for offsets 0, 1 and 2. A count of 1 fills the whole track, and count 0 draws
   * no thumb.
   */
  public void drawFrame(int x, int y, int w, int h, int count, int offset, Image image) {
    Graphics2.drawTiled(graphics, -1, image, 3, x, y, h, 48, false);
    Graphics2.fillRect(graphics, 3342337, x + (image.getWidth() - w) / 2, y + image.getHeight(), w, h - 2 * image.getHeight(), 0);
    Graphics2.fillRect(graphics, 8197641, x + (image.getWidth() - w) / 2 + 1, y + image.getHeight(), w - 2, h - 2 * image.getHeight(), 0);
    if (count > 0) {
      int thumbW = w + 2;
      int thumbH = 0;
      if (count == 1) {
        thumbH = h - 2 * image.getHeight();
      } else {
        thumbH = (h - 2 * image.getHeight()) / count > 0 ? (h - 2 * image.getHeight()) / count + ((h - 2 * image.getHeight()) % count > 0 ? 1 : 0) : 1;
      }
      int thumbY = offset == count - 1 ? h - 2 * image.getHeight() - thumbH : offset * (h - 2 * image.getHeight()) / count;
      Graphics2.fillRect(graphics, 3342337, x + (image.getWidth() - thumbW) / 2, y + image.getHeight() + thumbY, thumbW, thumbH, 0);
      Graphics2.fillRect(graphics, 15379713, x + (image.getWidth() - thumbW) / 2 + 1, y + image.getHeight() + thumbY, thumbW - 2, thumbH, 0);
      Graphics2.fillRect(graphics, 16776960, x + (image.getWidth() - thumbW) / 2 + 2, y + image.getHeight() + thumbY, thumbW - 4, thumbH, 0);
    }
  }

  /**
   * Animation 0 slides leftward: x = 220 - (animFrame * 3 % 93) * 3, so animFrame 10 gives 130 and
   * the position runs from 220 down to -56 before wrapping. Other animations are drawn at a fixed
   * x of 123 using statusFrame.
   */
  public void drawStatusBar() {
    if (statusAnim == 0) {
      Engine.sprites.drawAnim(220 - (animFrame * 3 % 93) * 3, 160, 395, statusAnim, 17, false);
    } else {
      Engine.sprites.drawAnim(123, 160, 395, statusAnim, statusFrame, false);
    }
    Graphics2.drawClip(graphics, uiImages[3], 6, 298, 33, 16, 0, 16);
  }

  /**
   * In menu state 0, menuSelect picks the extra line after the message: 63 the focused item's
   * name, 18 the combined forge value with soft keys, 20 the chosen forge result, 25 the leader's
   * title, 74 or 78 the selected slot's label with soft keys. Any other case shows the message
   * alone.
   */
  public void drawResultScreen(int[][] message) {
    if (menuState == 0 && menuSelect == 63) {
      drawPanel(32, 147, 176, 26, 3342337, 16762113);
      Graphics2.text.draw(message, 80, 154, 2, -1, 0, 16762113, null, -1, true);
      Graphics2.text.draw(pageData[5][focusItem.id], 155, 154, 2, -1, 0, 16762113, null, -1, true);
    } else if (menuState == 0 && menuSelect == 18) {
      drawPanel(32, 147, 176, 26, 3342337, 16762113);
      Graphics2.text.draw(message, 122, 154, 2, -1, 0, 16762113, null, -1, true);
      Graphics2.drawNumber(graphics, equipSlots[0].value + equipSlots[1].value, 88, 157, 0, uiImages[19]);
      drawSoftKey(32, 154, 0, false);
      drawSoftKey(195, 154, 1, false);
    } else if (menuState == 0 && menuSelect == 20) {
      drawPanel(32, 139, 176, 42, 3342337, 16762113);
      Graphics2.text.draw(message, 120, 146, 2, -1, 0, 16762113, null, -1, true);
      Graphics2.text.draw(pageData[24][25], 75, 162, 0, -1, 0, 16762113, null, -1, true);
      Graphics2.text.draw(pageData[5][selectedEquip.id], 110, 162, 0, -1, 0, 16762113, null, -1, true);
    } else if (menuState == 0 && menuSelect == 25) {
      drawPanel(32, 147, 176, 26, 3342337, 16762113);
      Graphics2.text.draw(message, 45, 154, 0, -1, 0, 16762113, null, -1, true);
      Graphics2.text.draw(pageData[22][party[0].titleId], 115, 154, 0, -1, 0, 16762113, null, -1, true);
    } else if (menuState == 0 && (menuSelect == 74 || menuSelect == 78)) {
      drawPanel(32, 147, 176, 26, 3342337, 16762113);
      Graphics2.text.draw(message, 77, 154, 0, -1, 0, 16762113, null, -1, true);
      Graphics2.text.draw(pageData[24][44 + selectedSlot], 125, 154, 0, -1, 0, 16762113, null, -1, true);
      drawSoftKey(32, 154, 0, false);
      drawSoftKey(197, 154, 1, false);
    } else {
      drawPanel(32, 147, 176, 26, 3342337, 16762113);
      Graphics2.text.draw(message, 120, 154, 2, -1, 0, 16762113, null, -1, true);
    }
  }

  /**
   * Centres the panel on the 320-pixel screen: 3 lines give a height of 58 at y 131, and text rows
   * start at y 138.
   */
  public void drawMultiPage(int[][][] lines) {
    drawPanel(32, (320 - lines.length * 16 - 10) / 2, 176, lines.length * 16 + 10, 3342337, 16762113);
    for (int i = 0; i < lines.length; i++)
      Graphics2.text.draw(lines[i], 120, (320 - lines.length * 16) / 2 + 2 + i * 16, 2, -1, 0, 16762113, null, -1, true);
  }

  /**
   * Shows the six stat rows with the unit's name; a value of 0 or more uses one number style and a
   * negative value the other.
   */
  public void drawEquipPanel(int x, int y, int w, int h, int[] types, Unit unit) {
    Graphics2.drawFrameBox(graphics, 0, null, x, y, w, h, 3342337, 8197641, 11242570);
    drawUnit(x + w / 2, y + 5, 2, 3342337, unit);
    for (int i = 0; i < 6; i++) {
      Graphics2.text.draw(pageData[24][38 + i], x + 6, y + 20 + i * 16, 0, -1, -1, 3342337, null, -1, true);
      Graphics2.drawValue(graphics, x + 38, y + 20 + i * 16 + 3, 0, uiImages[19], uiImages[5], 1, 1, types[i] >= 0 ? 0 : 1, types[i], -1);
    }
    drawSoftKey(x, y + h - 12, 0, false);
    drawSoftKey(x + w - 13, y + h - 12, 1, false);
  }

  /**
   * Each row is 32 pixels tall and shows one paragraph clipped to 28 pixels, scrolled by that
   * paragraph's own scroll offset; cursor is absolute, so the highlight row is cursor - top.
   */
  private void drawParagraphList(int x, int y, int cursor, int top) {
    for (int i = 0; i < Graphics2.visibleRows; i++) {
      if (i + top < Graphics2.paragraphs.length) {
        if (i == cursor - top) {
          Graphics2.fillRect(graphics, 4265494, x + Graphics2.listX, y + Graphics2.listY + i * 2 * 16, 136, 32, 0);
        }
        Graphics2.drawParagraph(x + Graphics2.listX + 6, y + Graphics2.listY + i * 2 * 16 + Graphics2.scrolls[i + top][0], 124, 32, i + top, 2, -1, 0,
            i == cursor - top ? 16762113 : 3342337,
            new int[] { x + Graphics2.listX + 6, y + Graphics2.listY + i * 2 * 16 + 2, 124, 28 }, -1, true);
      }
    }
  }

  private void drawQuestList(int x, int y, int cursor, int top, short[] ids) {
    for (int i = 0; i < Graphics2.visibleRows; i++) {
      if (i + top < ids.length) {
        if (i == cursor - top) {
          Graphics2.fillRect(graphics, 4265494, x + Graphics2.listX, y + Graphics2.listY + i * 16 + 0, 154, 16, 0);
        }
        Graphics2.text.draw(pageData[12][ids[top + i]], x + Graphics2.listX + 30, y + Graphics2.listY + i * 16 + 2, 0, -1, 0,
            i == cursor - top ? 16762113 : 3342337, null, -1, true);
      }
    }
  }

  private void drawShopList(int x, int y, int cursor, int top, Card[] cards) {
    for (int i = 0; i < Graphics2.visibleRows; i++) {
      if (i + top < cards.length) {
        if (i == cursor - top) {
          Graphics2.fillRect(graphics, 15450449, x + Graphics2.listX, y + Graphics2.listY + i * 16, 154, 16, 0);
        }
        Graphics2.text.draw(pageData[5][cards[i + top].id], x + Graphics2.listX + 9, y + Graphics2.listY + i * 16 + 2, 0, -1, -1,
            i == cursor - top ? 3342337 : 16762113, null, -1, true);
        Graphics2.drawValue(graphics, x + Graphics2.listX + 130, y + Graphics2.listY + i * 16 + 4, 2, uiImages[19], uiImages[5], 1, 1, 2, cards[i + top].price, -1);
      }
    }
  }

  /**
   * Rows are 22 pixels apart; empty rows beyond the list still draw a blank icon frame so the
   * column keeps its length. The cursor frame follows the row cursor - top.
   */
  private void drawSkillList(int x, int y, int cursor, int top, short[][] skills, short[] indices) {
    for (int i = 0; i < Graphics2.visibleRows; i++) {
      if (i + top < indices.length) {
        if (i == cursor - top) {
          Graphics2.fillRect(graphics, 4265494, x + Graphics2.listX + 23, y + Graphics2.listY + 3 + i * 22, 131, 16, 0);
        }
        Graphics2.drawIconRow(graphics, x + Graphics2.listX, y + Graphics2.listY + 1 + i * 22, uiImages[32], 20, 20, 0, 0, uiImages[11], 16, 16,
            Config.skills[skills[indices[i + top]][0]].icon * 16, 0, pageData[2][skills[indices[i + top]][0]], (byte) 12, 10,
            i == cursor - top ? 16762113 : 3342337);
        // Shows the skill's mp cost at the right end of its row.
        Graphics2.drawSmallNumber(graphics, Config.skills[skills[indices[i + top]][0]].cost, x + Graphics2.listX + 150, y + Graphics2.listY + 8 + i * 22, 0, uiImages[19]);
      } else {
        Graphics2.drawClip(graphics, uiImages[32], x + Graphics2.listX, y + Graphics2.listY + 1 + i * 22, 20, 20, 0, 0);
      }
      Graphics2.drawClip(graphics, uiImages[4], x + Graphics2.listX - 2, y + Graphics2.listY - 1 + (cursor - top) * 22, 24, 34, 0, 0);
    }
  }

  /**
   * Rows past the list end draw an empty icon frame; the tooltip for the cursor entry is centred
   * at 120, 160 (side 1).
   */
  private void drawItemList(int x, int y, int cursor, int top, Vector list, boolean showTip) {
    for (int i = 0; i < Graphics2.visibleRows; i++) {
      if (i + top < list.size()) {
        Card item = (Card) list.elementAt(top + i);
        if (i == cursor - top) {
          Graphics2.fillRect(graphics, 4265494, x + Graphics2.listX + 23, y + Graphics2.listY + 3 + i * 22, 131, 16, 0);
        }
        Graphics2.drawIconRow(graphics, x + Graphics2.listX, y + Graphics2.listY + 1 + i * 22, uiImages[32], 20, 20, 0, 0, uiImages[10], 16, 16, item.icon * 16, 0,
            pageData[5][item.id], (byte) 12, 10, i == cursor - top ? 16762113 : 3342337);
      } else {
        Graphics2.drawClip(graphics, uiImages[32], x + Graphics2.listX, y + Graphics2.listY + 1 + i * 22, 20, 20, 0, 0);
      }
    }
    if (showTip && cursor < list.size()) {
      drawItemTooltip((Card) list.elementAt(cursor), 1, 0, 120, 160, 32, 58, 176, 204);
    }
  }

  private void drawTitleList(int x, int y, int cursor, int top, short[] ids) {
    for (int i = 0; i < Graphics2.visibleRows; i++) {
      if (i + top < ids.length) {
        if (i == cursor - top) {
          Graphics2.fillRect(graphics, 4397080, x + Graphics2.listX, y + Graphics2.listY + i * 16, 154, 16, 0);
        }
        // Entry 0 is always drawn in one fixed colour regardless of the cursor; the other entries
        // switch colour when under the cursor.
        if (i + top != 0) {
          Graphics2.text.draw(pageData[22][ids[i + top]], x + Graphics2.listX + 77, y + Graphics2.listY + i * 16 + 2, 2, -1, 0,
              i == cursor - top ? 16762113 : 3342337, null, -1, true);
        } else {
          Graphics2.text.draw(pageData[22][ids[i + top]], x + Graphics2.listX + 77, y + Graphics2.listY + i * 16 + 2, 2, -1, 0,
              i + top == 0 ? 16711685 : 3342337, null, -1, true);
        }
      }
    }
  }

  private void drawItemGrid(int x, int y, int[] bounds, int row, int col, int top, Vector list, boolean showCursor, boolean showCount, boolean showTip) {
    for (int line = 0; line < Graphics2.visibleRows; line++) {
      for (int cell = 0; cell < Graphics2.visibleCols; cell++) {
        Graphics2.drawClip(graphics, uiImages[32], x + Graphics2.listX + cell * Config.cellStep[0] + Config.cellOffset[0], y + Graphics2.listY + line * Config.cellStep[1] + Config.cellOffset[1], Config.cellSize[0],
            Config.cellSize[1], 0, 0);
        if ((top + line) * Graphics2.visibleCols + cell < list.size()) {
          Card item = (Card) list.elementAt((top + line) * Graphics2.visibleCols + cell);
          Graphics2.drawClip(graphics, uiImages[10], x + Graphics2.listX + cell * Config.cellStep[0] + Config.cellOffset[0] + (Config.cellSize[0] - 16) / 2,
              y + Graphics2.listY + line * Config.cellStep[1] + Config.cellOffset[1] + (Config.cellSize[1] - 16) / 2, 16, 16, 16 * item.icon, 0);
          // Stack counts are drawn only above 1, in the cell's lower right corner.
          if (showCount && item.count > 1) {
            Graphics2.drawSmallNumber(graphics, item.count, x + Graphics2.listX + cell * Config.cellStep[0] + Config.cellOffset[0] + (Config.cellSize[0] - 1),
                y + Graphics2.listY + line * Config.cellStep[1] + Config.cellOffset[1] + (Config.cellSize[1] - 8), 0, uiImages[19]);
          }
        }
      }
    }
    if (showCursor) {
      Graphics2.drawClip(graphics, uiImages[4], x + Graphics2.listX + col * Config.cellStep[0] + Config.cellOffset[0] + (Config.cellSize[0] - 24) / 2,
          y + Graphics2.listY + (row - top) * Config.cellStep[1] + Config.cellOffset[1] + (Config.cellSize[1] - 24) / 2, 24, 34, 0, 0);
    }
    if (showTip && row * Graphics2.visibleCols + col < list.size()) {
      drawItemTooltip((Card) list.elementAt(row * Graphics2.visibleCols + col), 0, 0, x + Graphics2.listX + col * Config.cellStep[0] + Config.cellOffset[0],
          y + Graphics2.listY + (row - top) * Config.cellStep[1] + Config.cellOffset[1], bounds[0], bounds[1], bounds[2], bounds[3]);
    }
  }

  /**
   * Large keys are 33 by 16 from uiImages[3] and small ones 13 by 12 from uiImages[16]; index
   * selects the row in the strip.
   */
  public void drawSoftKey(int x, int y, int index, boolean large) {
    if (large) {
      Graphics2.drawClip(graphics, uiImages[3], x, y, 33, 16, 0, index * 16);
    } else {
      Graphics2.drawClip(graphics, uiImages[16], x, y, 13, 12, 0, index * 12);
    }
  }

  /**
   * A positive offset pushes the four corner pieces outward off the screen; 0 draws them flush
   * with the corners.
   */
  public void drawCorners(int offset) {
    Graphics2.drawClip(graphics, uiImages[18], -offset, 286 + offset, 34, 34, 0, 0);
    Graphics2.drawClip(graphics, uiImages[18], 206 + offset, 286 + offset, 34, 34, 34, 0);
    Graphics2.drawClip(graphics, uiImages[26], -offset, -offset, 68, 43, 0, 0);
    Graphics2.drawClip(graphics, uiImages[26], 172 + offset, -offset, 68, 43, 68, 0);
  }

  /**
   * In dots mode the screen is blacked out and 0 to 3 dots cycle after the label every 3 ticks:
   * tick 10 gives 10 / 3 % 4 = 3 dots. The dot x position assumes 12 pixels per glyph of the
   * centred label.
   */
  public void drawIntro(boolean press, boolean dots) {
    if (dots) {
      Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
      Graphics2.text.draw(pageData[24][1], 120, 154, 2, -1, -1, 16777215, null, -1, true);
      for (int i = 0; i < gameCore.tick / 3 % 4; i++)
        Graphics2.fillRect(graphics, 16777215, ((240 + pageData[24][1].length * 12) / 2 + 10) + i * 2, 164, 1, 1, 0);
    } else {
      if (press) {
        Graphics2.text.draw(pageData[24][36], 5, 5, 0, -1, -1, 16711680, null, -1, true);
      }
    }
  }

  public void drawBagPanel(int x, int y, boolean showTip) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.fillRect(graphics, 11242570, x + 4, y + 14, 168, 162, 0);
    drawFrame(x + 163, y + 18, 3, 154, Graphics2.listSize, scrollOffset, uiImages[15]);
    drawItemGrid(x + 22, y + 18, new int[] { x, y, 176, 188 }, scrollOffset, selectedIndex, scrollTop, filteredItems, true, false, showTip);
    drawPageButtons(x + 37, y + 204 - 15 - 10, 0, Unit.gold, true);
  }

  /**
   * Draws one tab per active member, where the shown member uses the strip row at its charIndex
   * and the others the row 4 further down, then the boxes and the level and four stat values of
   * partyOrder[member].
   */
  private void drawStatusHeader(int x, int y, int member) {
    drawDialog(x, y, 176, 204, true);
    for (int i = 0; i < partySize; i++) {
      Graphics2.drawClip(graphics, uiImages[31], x + 4 + 57 * i, y + 12, 54, 19, 0,
          i == member ? 19 * party[partyOrder[i]].charIndex : 19 * (party[partyOrder[i]].charIndex + 4));
    }
    Graphics2.fillRect(graphics, 15450449, x + 4, y + 30, 168, 98, 0);
    Graphics2.fillRect(graphics, 11114075, x + 5, y + 31, 166, 96, 0);
    Graphics2.fillRect(graphics, 15450449, x + 4, y + 130, 168, 50, 0);
    Graphics2.fillRect(graphics, 4472118, x + 5, y + 131, 166, 48, 0);
    Graphics2.fillRect(graphics, 10242329, x + 12, y + 36, 68, 86, 0);
    Graphics2.fillRect(graphics, 4265494, x + 14, y + 38, 64, 82, 0);
    Graphics2.text.draw(pageData[24][0], x + 16, y + 41, 0, 1, 3342337, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, party[partyOrder[member]].level, x + 46, y + 44, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][40], x + 16, y + 57, 0, 1, 3342337, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, party[partyOrder[member]].strength, x + 46, y + 60, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][41], x + 16, y + 73, 0, 1, 3342337, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, party[partyOrder[member]].defense, x + 46, y + 76, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][42], x + 16, y + 89, 0, 1, 3342337, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, party[partyOrder[member]].agility, x + 46, y + 92, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][43], x + 16, y + 105, 0, 1, 3342337, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, party[partyOrder[member]].spirit, x + 46, y + 108, 0, uiImages[19]);
  }

  /**
   * The frame is wrapped into the model's frame count before drawing, and drawAnim returns the
   * next frame, which is stored back so the idle animation advances one frame per paint.
   */
  private void drawGear(int x, int y, int[] bounds, Unit unit, int slot, boolean showTip) {
    Graphics2.drawClip(graphics, uiImages[17], x, y, 82, 62, 0, 0);
    unit.animFrame = (short) (unit.animFrame % Engine.sprites.frameCount(unit.model, 2));
    unit.animFrame = Engine.sprites.drawAnim(x + 40, y + 46, unit.model, 2, unit.animFrame, false);
    for (int i = 0; i < 6; i++) {
      if (unit.gear[i] != null) {
        Graphics2.drawClip(graphics, uiImages[10], x + Board.gearSlots[i][0], y + Board.gearSlots[i][1], 16, 16, 16 * unit.gear[i].icon, 0);
      }
    }
    // A slot of -1 means no gear cursor; otherwise gearOrder maps the cursor position to a gear
    // slot.
    if (slot != -1) {
      Graphics2.drawClip(graphics, uiImages[4], x + Board.gearSlots[Board.gearOrder[slot]][0] - 4, y + Board.gearSlots[Board.gearOrder[slot]][1] - 4, 24, 34, 0, 0);
    }
    if (showTip) {
      drawItemTooltip(unit.gear[Board.gearOrder[slot]], 0, 0, x + Board.gearSlots[Board.gearOrder[slot]][0] - 2, y + Board.gearSlots[Board.gearOrder[slot]][1] - 2, bounds[0], bounds[1],
          bounds[2], bounds[3]);
    }
  }

  public void drawStatusPanel(int x, int y, byte member, boolean showTip) {
    drawStatusHeader(x, y, member);
    drawPageButtons(x + 82, y + 98, 0, Unit.gold, true);
    drawPageButtons(x + 82, y + 111, 1, Unit.gems, true);
    for (int i = 0; i < 3; i++) {
      Graphics2.drawClip(graphics, uiImages[38], x + 12, y + 132 + i * 16, 25, 14, 0, i * 14);
      Graphics2.drawClip(graphics, uiImages[39], x + 42, y + 134 + i * 16, 115, 11, 0, 33);
    }
    // Three gauges in order: hp, mp, then experience toward expNext.
    Graphics2.drawGauge(graphics, x + 42, y + 134, party[partyOrder[member]].hp, party[partyOrder[member]].maxHp, uiImages[39], -1, -1, 115, 11, 0);
    Graphics2.drawValue(graphics, x + 44 + 45, y + 156 - 20, 2, uiImages[19], uiImages[5], 2, -1, 3, party[partyOrder[member]].hp, party[partyOrder[member]].maxHp);
    Graphics2.drawGauge(graphics, x + 42, y + 134 + 16, party[partyOrder[member]].mp, party[partyOrder[member]].maxMp, uiImages[39], -1, -1, 115, 11, 1);
    Graphics2.drawValue(graphics, x + 44 + 45, y + 156 + 16 - 20, 2, uiImages[19], uiImages[5], 2, -1, 3, party[partyOrder[member]].mp,
        party[partyOrder[member]].maxMp);
    Graphics2.drawGauge(graphics, x + 42, y + 134 + 32, party[partyOrder[member]].exp, party[partyOrder[member]].expNext, uiImages[39], -1, -1, 115, 11, 2);
    Graphics2.drawValue(graphics, x + 44 + 45, y + 156 + 32 - 20, 2, uiImages[19], uiImages[5], 2, -1, 3, party[partyOrder[member]].exp, party[partyOrder[member]].expNext);
    drawGear(x + 82, y + 35, new int[] { x, y, 176, 188 }, party[partyOrder[member]], gearSelecting ? Board.gearCursor : -1, showTip);
  }

  public void drawConfirm(int x, int y, int w, int h, int cursor) {
    Graphics2.drawFrameBox(graphics, 0, null, x, y, w, h, 10242329, 4265494, 11242570);
    // The highlight bar sits in the bottom 48 pixels of the box, 16 pixels per option.
    Graphics2.fillRect(graphics, 4265494, x + (w - 80) / 2, y + (h - 48) + cursor * 16, 80, 16, 0);
    for (int i = 0; i < 2; i++) {
      Graphics2.text.draw(pageData[24][4 + i], x + w / 2, y + (h - 48) + i * 16 + 2, 2, -1, -1,
          cursor == i ? 16762113 : 3342337, null, -1, true);
    }
    drawSoftKey(x, y + h - 12, 0, false);
    drawSoftKey(x + w - 13, y + h - 12, 1, false);
  }

  public void drawGearPanel(int x, int y, byte member, boolean showTip) {
    drawStatusHeader(x, y, member);
    drawGear(x + 82, y + 35, new int[] { x, y, 176, 188 }, party[partyOrder[member]], -1, false);
    Graphics2.drawClip(graphics, uiImages[33], x + 7, y + 133, 23, 44, Board.gearOrder[Board.gearCursor] * 23, 0);
    drawFrame(x + 163, y + 131, 3, 44, Graphics2.listSize, scrollOffset, uiImages[15]);
    drawItemGrid(x + 30, y + 131, new int[] { x, y, 176, 188 }, scrollOffset, selectedIndex, scrollTop, filteredItems, true, true, showTip);
  }

  /**
   * Without tabs the upper boxes move up 10 pixels into the space the member tabs would use.
   */
  public void drawSkillPanel(int x, int y, Slot unit, short[] skillIndices, boolean showTabs) {
    int shift;
    if (showTabs) {
      shift = 0;
    } else {
      shift = 10;
    }
    drawDialog(x, y, 176, 204, true);
    Graphics2.fillRect(graphics, 15450449, x + 4, y + 30 - shift, 168, 108, 0);
    Graphics2.fillRect(graphics, 11242570, x + 5, y + 31 - shift, 166, 106, 0);
    Graphics2.fillRect(graphics, 15450449, x + 4, y + 141, 168, 36, 0);
    Graphics2.fillRect(graphics, 4472118, x + 5, y + 142, 166, 34, 0);
    if (showTabs) {
      for (int i = 0; i < partySize; i++) {
        Graphics2.drawClip(graphics, uiImages[31], x + 4 + 57 * i, y + 12, 54, 19, 0,
            party[partyOrder[i]] == unit ? 19 * party[partyOrder[i]].charIndex : 19 * (party[partyOrder[i]].charIndex + 4));
      }
    }
    Graphics2.drawClip(graphics, uiImages[1], x + 7, y + 32 - shift, 162, 12, 0, 0);
    drawFrame(x + 163, y + 45 - shift, 3, 92, Graphics2.listSize, scrollOffset, uiImages[15]);
    if (skillIndices != null) {
      drawSkillList(x + 7, y + 44 - shift, scrollOffset, scrollTop, unit.skills, skillIndices);
      Graphics2.drawParagraph(x + 4 + 12, y + 144 + Graphics2.scrolls[0][0], 144, 32, 0, 0, -1, 0, 16777215,
          new int[] { x + 4 + 12, y + 144, 144, 32 }, -1, true);
    }
    Graphics2.drawClip(graphics, uiImages[38], x + 38, y + 179, 25, 14, 0, 14);
    Graphics2.drawValue(graphics, x + 95, y + 182, 2, uiImages[19], uiImages[5], 2, -1, 3, unit.mp, unit.maxMp);
  }

  public void drawItemPanel(int x, int y, boolean showTip) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.fillRect(graphics, 15450449, x + 27, y + 14, 145, 162, 0);
    Graphics2.fillRect(graphics, 11114075, x + 28, y + 15, 143, 160, 0);
    for (int i = 0; i < 5; i++) {
      // Each tab picks the left column of its strip when selected and the right column otherwise.
      Graphics2.drawClip(graphics, uiImages[25], x + 4, y + 14 + i * 32, 23, 32, selectedTab == i ? 0 : 23, i * 32);
    }
    drawFrame(x + 163, y + 18, 3, 154, Graphics2.listSize, scrollOffset, uiImages[15]);
    drawItemGrid(x + 30, y + 18, new int[] { x, y, 176, 188 }, scrollOffset, selectedIndex, scrollTop, filteredItems, gearSelecting, true, showTip);
  }

  public void drawChoice(int x, int y, int w, int h, int cursor, int mode) {
    Graphics2.drawFrameBox(graphics, 0, null, x, y, w, h, 10242329, 4265494, 11242570);
    Graphics2.fillRect(graphics, 4265494, x + (w - 80) / 2, y + (h - 48) + cursor * 16, 80, 16, 0);
    for (int i = 0; i < 2; i++) {
      // The first option uses label 11 in mode 0 and label 10 otherwise; the second option always
      // uses label 3.
      Graphics2.text.draw(pageData[24][i == 0 ? mode == 0 ? 11 : 10 : 3], x + w / 2, y + (h - 48) + i * 16 + 2, 2, -1, -1,
          cursor == i ? 16762113 : 3342337, null, -1, true);
    }
    drawSoftKey(x, y + h - 12, 0, false);
    drawSoftKey(x + w - 13, y + h - 12, 1, false);
  }

  public void drawRewardDialog(int x, int y, int w, int h, int kind) {
    Graphics2.drawBox(graphics, x, y, w, h, 3342337, 16762113, uiImages[14]);
    Graphics2.text.draw(pageData[24][2 + kind], x + 32, y + 10, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.text.draw(pageData[5][focusItem.id], x + 57, y + 10, 0, -1, 0, 16777215, null, -1, true);
    Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 1, x + 61, y + 34, 51, 12, true);
    Graphics2.drawSmallNumber(graphics, Board.countdown, x + 93, y + 37, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][23], x + 118, y + 34, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.text.draw(pageData[24][22], x + 32, y + 56, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, Board.bonus, x + 65, y + 59, 0, uiImages[19]);
    drawSoftKey(x, y + h - 12, 0, false);
    drawSoftKey(x + w - 13, y + h - 12, 1, false);
  }

  /**
   * A cursor of -1 highlights every row and draws every name in the highlight colour. changes
   * holds per member and bar {delta, steps, step}. Example: delta 40, steps 10, step 5 shifts the
   * bar by -40 + 20 = -20, and step 10 shows the current value. A single-entry changes array
   * applies only to the cursor row. steps must be nonzero.
   */
  public void drawPartyBars(int x, int y, int w, int h, int cursor, int[][][] changes) {
    Graphics2.drawFrameBox(graphics, 0, null, x, y, w, h, 10242329, 4265494, 11242570);
    if (cursor != -1) {
      Graphics2.fillRect(graphics, 4265494, x + (w - 166) / 2, y + 4 + cursor * 38, 166, 32, 0);
    }
    for (int i = 0; i < partySize; i++) {
      if (cursor == -1) {
        Graphics2.fillRect(graphics, 4265494, x + (w - 166) / 2, y + 4 + i * 38, 166, 32, 0);
      }
      if (cursor == -1) {
        drawUnit(x + 25, y + 14 + i * 38, 2, 15381537, party[partyOrder[i]]);
      } else {
        drawUnit(x + 25, y + 14 + i * 38, 2, cursor == i ? 15381537 : 3342337, party[partyOrder[i]]);
      }
      for (int j = 0; j < 2; j++) {
        Graphics2.drawClip(graphics, uiImages[39], x + 50, y + 6 + i * 38 + j * 14, 115, 11, 0, 33);
      }
      // bars ease toward the new value: -delta + delta * step / steps
      int hpShift;
      if (changes != null) {
        if (changes.length > 1) {
          hpShift = -changes[i][0][0] + changes[i][0][0] * changes[i][0][2] / changes[i][0][1];
        } else {
          hpShift = i == cursor ? -changes[0][0][0] + changes[0][0][0] * changes[0][0][2] / changes[0][0][1] : 0;
        }
      } else {
        hpShift = 0;
      }
      Graphics2.drawGauge(graphics, x + 50, y + 6 + i * 38, party[partyOrder[i]].hp + hpShift, party[partyOrder[i]].maxHp, uiImages[39], -1, -1, 115, 11, 0);
      Graphics2.drawValue(graphics, x + 90, y + 8 + i * 38, 2, uiImages[19], uiImages[5], 2, -1, 3, party[partyOrder[i]].hp + hpShift,
          party[partyOrder[i]].maxHp);
      int mpShift;
      if (changes != null) {
        if (changes.length > 1) {
          mpShift = -changes[i][1][0] + changes[i][1][0] * changes[i][1][2] / changes[i][1][1];
        } else {
          mpShift = i == cursor ? -changes[0][1][0] + changes[0][1][0] * changes[0][1][2] / changes[0][1][1] : 0;
        }
      } else {
        mpShift = 0;
      }
      Graphics2.drawGauge(graphics, x + 50, y + 20 + i * 38, party[partyOrder[i]].mp + mpShift, party[partyOrder[i]].maxMp, uiImages[39], -1, -1, 115, 11, 1);
      Graphics2.drawValue(graphics, x + 90, y + 22 + i * 38, 2, uiImages[19], uiImages[5], 2, -1, 3, party[partyOrder[i]].mp + mpShift,
          party[partyOrder[i]].maxMp);
    }
    drawSoftKey(x, y + h - 12, 0, false);
    drawSoftKey(x + w - 13, y + h - 12, 1, false);
  }

  public void drawUsePanel(int x, int y) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.fillRect(graphics, 11242570, x + 4, y + 14, 168, 162, 0);
    drawFrame(x + 163, y + 18, 3, 154, Graphics2.listSize, scrollOffset, uiImages[15]);
    drawItemGrid(x + 22, y + 18, new int[] { x, y, 176, 188 }, scrollOffset, selectedIndex, scrollTop, filteredItems, true, true, true);
    drawPageButtons(x + 37, y + 204 - 25, 0, Unit.gold, false);
  }

  /**
   * Lists one line per member who has joined, is active and is below the level limit in
   * Config.limits[22]; each shows the same BattleReward.exp. While featureOn[4] is true the gold
   * line shows toggleCount instead. A positive listH adds the quest box at listY.
   */
  public void drawBattleResult(int x, int y, int w, int listY, int listH, Unit[] members) {
    Graphics2.drawFrameBox(graphics, 0, null, x, y, w, 64, 1250067, 11638645, 5440001);
    Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + 4, w - 8, 56, 15450449, 5440001, 5440001);
    Graphics2.drawFrameBox(graphics, 0, null, x, y + 65, w, 30, 1250067, 11638645, 5440001);
    Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + 69, w - 8, 22, 15450449, 5440001, 5440001);
    int line = 0;
    for (int i = 0; i < partySize; i++) {
      if (members[partyOrder[i]].joined && members[partyOrder[i]].active && members[partyOrder[i]].level < Config.limits[22]) {
        drawUnit(x + 16, y + 10 + 16 * line, 0, 16762113, members[partyOrder[i]]);
        Graphics2.text.draw(pageData[24][8], x + 64, y + 10 + 16 * line, 0, -1, 0, 16762113, null, -1, true);
        Graphics2.drawNumber(graphics, BattleReward.exp, x + 117, y + 13 + 16 * line, 0, uiImages[19]);
        line++;
      }
    }
    Graphics2.text.draw(pageData[24][9], x + 16, y + 74, 0, -1, 0, 16762113, null, -1, true);
    if (Config.featureOn[4]) {
      Graphics2.drawValue(graphics, x + 70, y + 77, 0, uiImages[19], uiImages[5], 1, 1, 2, toggleCount, -1);
    } else {
      Graphics2.drawNumber(graphics, BattleReward.gold, x + 70, y + 77, 0, uiImages[19]);
    }
    if (listH > 0) {
      Graphics2.drawFrameBox(graphics, 0, null, x, y + listY, w, listH, 1250067, 11638645, 5440001);
      Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + listY + 4, w - 8, listH - 8, 15450449, 5440001, 5440001);
      Graphics2.text.draw(pageData[24][21], x + 16, y + listY + 9, 0, -1, 0, 16762113, null, -1, true);
      drawFrame(x + 163, y + listY + 22, 3, 50, Graphics2.listSize, scrollOffset, uiImages[15]);
      drawQuestList(x + 7, y + listY + 23, scrollOffset, scrollTop, QuestReport.questIds);
    }
  }

  /**
   * Old values are shown as the current ones minus this level's bonus (and level - 1). The switch
   * falls through from the case for the current tick down to the level row, so each 6-tick band
   * reveals one more row. Example: resultTick 20 matches 19..24 and draws strength, max mp, max hp
   * and level. Ticks 31 to 36 add the learned skill box, and tick 0 or anything above 36 draws no
   * new values.
   */
  public void drawLevelUp(int x, int y, int w, int h, int panelH, Unit unit) {
    Graphics2.drawFrameBox(graphics, 0, null, x, y, w, h, 1250067, 11638645, 5440001);
    Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + 18, w - 8, 100, 15450449, 5440001, 5440001);
    drawUnit(x + w / 2 - 43, y + 5, 0, 16763955, unit);
    Graphics2.text.draw(pageData[7][Config.textIds[5]], x + w / 2, y + 5, 0, -1, -1, 16763955, null, -1, true);
    Graphics2.text.draw(pageData[24][0], x + 21, y + 33, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, unit.level - 1, x + 51, y + 36, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][38], x + 21, y + 48, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, unit.maxHp - Config.levelBonus[unit.id][0], x + 51, y + 51, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][39], x + 21, y + 63, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, unit.maxMp - Config.levelBonus[unit.id][1], x + 51, y + 66, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][40], x + 21, y + 78, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, unit.strength - Config.levelBonus[unit.id][2], x + 51, y + 81, 0, uiImages[19]);
    Graphics2.text.draw(pageData[24][41], x + 21, y + 93, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, unit.defense - Config.levelBonus[unit.id][3], x + 51, y + 96, 0, uiImages[19]);
    // later ticks fall through so every earlier row stays revealed
    switch (gameCore.battle.resultTick) {
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
        Graphics2.drawFrameBox(graphics, 0, null, x, y + 123, w, panelH, 1250067, 11638645, 5440001);
        Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + 127, w - 8, panelH - 8, 15450449, 4472118, 4472118);
        Graphics2.text.draw(pageData[24][26], x + 21, y + 130, 0, -1, 0, 16777215, null, -1, true);
        Graphics2.text.draw(pageData[2][gameCore.battle.learnedSkill], x + 51, y + 130, 0, -1, 0, 16762113, null, -1, true);
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
        // Stats with no gain this level never get a new value or the tiled highlight.
        if (Config.levelBonus[unit.id][3] > 0) {
          Graphics2.drawNumber(graphics, unit.defense, x + 97, y + 96, 0, uiImages[19]);
          Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 0, x + 84, y + 93, 0, 4, true);
        }
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
        if (Config.levelBonus[unit.id][2] > 0) {
          Graphics2.drawNumber(graphics, unit.strength, x + 97, y + 81, 0, uiImages[19]);
          Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 0, x + 84, y + 78, 0, 4, true);
        }
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
        if (Config.levelBonus[unit.id][1] > 0) {
          Graphics2.drawNumber(graphics, unit.maxMp, x + 97, y + 66, 0, uiImages[19]);
          Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 0, x + 84, y + 63, 0, 4, true);
        }
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
        if (Config.levelBonus[unit.id][0] > 0) {
          Graphics2.drawNumber(graphics, unit.maxHp, x + 97, y + 51, 0, uiImages[19]);
          Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 0, x + 84, y + 48, 0, 4, true);
        }
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        Graphics2.drawNumber(graphics, unit.level, x + 97, y + 36, 0, uiImages[19]);
        Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 0, x + 84, y + 33, 0, 4, true);
        break;
      default:
        break;
    }
  }

  public void drawQuestPanel(int x, int y) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.fillRect(graphics, 15450449, x + 4, y + 14, 168, 76, 0);
    Graphics2.fillRect(graphics, 11114075, x + 4 + 1, y + 15, 166, 74, 0);
    Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + 110, 168, 68, 15450449, 0, 4472118);
    drawFrame(x + 163, y + 18, 3, 69, Graphics2.listSize, scrollOffset, uiImages[15]);
    Graphics2.drawClip(graphics, uiImages[30], x + 10, y + 91, 77, 18, 0, 0);
    // With no quests the list and description are replaced by a single centred label.
    if (gameCore.scene.questIds.length > 0) {
      drawQuestList(x + 7, y + 21, scrollOffset, scrollTop, gameCore.scene.questIds);
      Graphics2.drawParagraph(x + 4 + 12, y + 110 + Graphics2.scrolls[0][0], 144, 68, 0, 0, -1, 0, 16762113,
          new int[] { x + 4 + 12, y + 110, 144, 64 }, -1, true);
    } else {
      Graphics2.text.draw(pageData[24][48], x + 88, y + 135, 2, -1, 0, 16762113, null, -1, true);
    }
  }

  public void drawOptionMenu(int x, int y) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.drawFrameBox(graphics, 0, null, x + 16, y + 46, 144, 112, 4397080, 15450449, 11114075);
    for (int i = 0; i < 2; i++) {
      Graphics2.drawTiled(graphics, -1, uiImages[35], 0, x + 16 - 2, y + 46 + (i == 0 ? -18 : 104), 148, 12, false);
    }
    // Draws the six option labels from pageData[14]; the row at Board.optionIndex gets the
    // highlight bar and a tiled marker.
    for (int i = 0; i < 6; i++) {
      if (Board.optionIndex == i) {
        Graphics2.fillRect(graphics, 4265494, x + 22, y + 52 + i * 16, 132, 16, 0);
        Graphics2.drawTiled(graphics, -1, uiImages[12], 0, x + 43, y + 55 + i * 16, 90, 12, false);
      }
      Graphics2.text.draw(pageData[14][i], x + 88, y + 52 + i * 16 + 2, 2, -1, 0, Board.optionIndex == i ? 16763955 : 3342337, null, -1,
          true);
    }
  }

  public void drawYesNo(int x, int y, int cursor) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.drawFrameBox(graphics, 0, null, x + 16, y + 46, 144, 88, 4397080, 15450449, 11114075);
    for (int i = 0; i < 2; i++) {
      Graphics2.drawTiled(graphics, -1, uiImages[35], 0, x + 16 - 2, y + 46 + (i == 0 ? -18 : 80), 148, 12, false);
    }
    Graphics2.fillRect(graphics, 4265494, x + 22, y + 70 + 20 * cursor, 131, 16, 0);
    Graphics2.drawTiled(graphics, -1, uiImages[12], 0, x + 43, y + 73 + 20 * cursor, 90, 12, false);
    for (int i = 0; i < 2; i++) {
      Graphics2.text.draw(pageData[15][i], x + 88, y + 70 + i * 20 + 2, 2, -1, 0, cursor == i ? 16763955 : 3342337, null, -1,
          true);
    }
  }

  /**
   * The title comes from pageData[17][page * 2], and the body paragraph index and its scroll
   * offset are both page.
   */
  public void drawHelpPage(int x, int y, byte page) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.text.draw(pageData[17][page * 2], x + 88, y + 17, 2, -1, 0, 16762113, null, -1, true);
    Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 1, x + 88 - 50, y + 17, 97, 12, true);
    Graphics2.drawFrameBox(graphics, 0, null, x + 4, y + 34, 168, 142, 8197641, 11242570, 11242570);
    Graphics2.drawParagraph(x + 4 + 12, y + 30 + Graphics2.scrolls[page][0], 144, 142, page, 0, -1, 0, 3342337,
        new int[] { x + 4 + 12, y + 37, 144, 138 }, -1, true);
  }

  public void drawPrompt(int[][] message) {
    Graphics2.drawBox(graphics, 32, 147, 176, 26, 3342337, 16762113, uiImages[14]);
    Graphics2.text.draw(message, 120, 154, 2, -1, 0, 16762113, null, -1, true);
    drawSoftKey(32, 154, 0, false);
    drawSoftKey(195, 154, 1, false);
  }

  /**
   * Lists the three slots with play time as hours, minutes and seconds: 100000 frames gives 100000
   * / 90000 = 1 hour, 100000 / 1500 % 60 = 6 minutes and 100000 / 25 % 60 = 40 seconds, shown as
   * 01:06:40. The lower box shows the selected slot's members, map, level and gold.
   */
  public void drawSaveSlots(int x, int y, boolean saving) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.text.draw(pageData[24][saving ? 19 : 18], x + 88, y + 16, 2, 1, 0, 16762113, null, -1, true);
    for (int i = 0; i < 3; i++) {
      Graphics2.fillRect(graphics, i == selectedSlot ? 14609722 : 11242570, x + 10, y + 32 + i * 15, 156, 14, 0);
      // The marker is drawn at selectedSlot on every pass of the loop, not at row i.
      Graphics2.drawClip(graphics, uiImages[12], x + 11, y + 33 + selectedSlot * 15, 9, 11, 0, 0);
      Graphics2.text.draw(pageData[24][44 + i], x + 22, y + 33 + i * 15, 0, -1, 0, 3342337, null, -1, true);
      Graphics2.drawClip(graphics, uiImages[22], x + 98, y + 37 + i * 15, 3, 5, 0, 0);
      Graphics2.drawClip(graphics, uiImages[22], x + 115, y + 37 + i * 15, 3, 5, 0, 0);
      // play time is counted in frames at 25 per second
      Graphics2.drawTwoDigits(graphics, (int) (slotPlayTimes[i] / 25L % 60L), x + 131, y + 36 + i * 15, 0, uiImages[19]);
      Graphics2.drawTwoDigits(graphics, (int) (slotPlayTimes[i] / 1500L % 60L), x + 114, y + 36 + i * 15, 0, uiImages[19]);
      Graphics2.drawTwoDigits(graphics, (int) (slotPlayTimes[i] / 90000L), x + 97, y + 36 + i * 15, 0, uiImages[19]);
    }
    Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + 80, 168, 96, 15450449, 4397080, 4397080);
    // A level above 0 marks a used slot; -1 is an empty slot.
    if (slotLevels[selectedSlot] > 0) {
      for (int i = 0; i < slotTable[selectedSlot].length; i++) {
        if (slotTable[selectedSlot][i][0] >= 0) {
          // Each member's stored frame is wrapped to its model's frame count and replaced by the
          // next frame that drawAnim returns.
          slotTable[selectedSlot][i][1] = (short) (slotTable[selectedSlot][i][1] % Engine.sprites.frameCount(slotTable[selectedSlot][i][0], 2));
          slotTable[selectedSlot][i][1] = (short) Engine.sprites.drawAnim(x + 47 + 41 * i, y + 146, slotTable[selectedSlot][i][0], 2,
              slotTable[selectedSlot][i][1], false);
        }
      }
      Graphics2.text.draw(pageData[21][slotMapNames[selectedSlot]], x + 88, y + 204 - 119, 2, -1, 0, 16762113, null, -1, true);
      Graphics2.text.draw(pageData[24][0], x + 35, y + 156, 0, 1, 3342337, 16762113, null, -1, true);
      Graphics2.drawNumber(graphics, slotLevels[selectedSlot], x + 62, y + 159, 0, uiImages[19]);
      drawPageButtons(x + 85, y + 156, 0, slotGold[selectedSlot], false);
    } else {
      Graphics2.text.draw(pageData[24][33], x + 88, y + 204 - 82, 2, -1, 0, 16762113, null, -1, true);
    }
  }

  /**
   * Centres the entries in an 88-pixel band: 4 items give an offset of (88 - 64) / 2 = 12. Labels
   * come from pageData[25] through unlockedIndices.
   */
  public void drawPauseMenu(int x, int y) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.drawFrameBox(graphics, 0, null, x + 4, y + 45, 168, 106, 4397080, 15450449, 11114075);
    Graphics2.fillRect(graphics, 4265494, x + 11, y + 54 + (88 - 16 * Board.menuItems.length) / 2 + 16 * Board.menuIndex, 154, 16, 0);
    for (int i = 0; i < Board.menuItems.length; i++) {
      // Row 3 is drawn in a dimmer colour when difficulty is above 1, unless it is the selected
      // row.
      Graphics2.text.draw(pageData[25][unlockedIndices[i]], x + 88, y + 54 + (88 - 16 * Board.menuItems.length) / 2 + 16 * i + 2, 2, -1, 0,
          Board.menuIndex == i ? 16762113 : i == 3 ? difficulty > 1 ? 6710886 : 3342337 : 3342337, null, -1, true);
    }
  }

  public void drawFlash() {
    // Fills the screen red on even ticks only, so the flash blinks every other frame.
    if (animTick % 2 == 0) {
      Graphics2.fillRect(graphics, 16711680, 0, 0, 240, 320, 0);
    }
  }

  public void drawEnding(boolean finished) {
    Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
    if (!finished) {
      int colorIndex = animTick % Palette.flash.length;
      for (int i = 0; i <= (animTick < pageData[19].length * 12 ? animTick / 12 : pageData[19].length - 1); i++) {
        Graphics2.text.draw(pageData[19][i], 120, (320 - pageData[19].length * 16) / 2 + 2 + i * 16, 2, -1, 0,
            i == animTick / 12 && animTick < pageData[19].length * 12 ? Palette.flash[colorIndex] : 16777215, null, -1, true);
      }
      animTick++;
    } else {
      Graphics2.text.draw(pageData[7][Config.textIds[22]], 120, 154, 2, -1, 0, 16777215, null, -1, true);
    }
  }

  public void drawScene(boolean showSkip) {
    Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
    int length = scriptRunner.texts[scriptRunner.line].length;
    switch (drawMode) {
      case 0:
        for (int i = 0; i < length; i++) {
          // At most 10 lines count toward the vertical centring; all lines are drawn but clipped
          // to the 160-pixel band starting at y 80.
          Graphics2.text.draw(scriptRunner.texts[scriptRunner.line][i], 120,
              (320 - (length <= 10 ? length : 10) * 16) / 2 + i * 16 + Graphics2.scrolls[0][0], 2, -1, 0,
              Palette.flash[animIndices[0] >= 0 ? animIndices[0] : -animIndices[0]], new int[] { 0, 80, 240, 160 }, -1, true);
        }
        break;
      case 1:
        Graphics2.drawClip(graphics, sceneImages[imageIndex], (240 - sceneImages[imageIndex].getWidth()) / 2, 0, sceneImages[imageIndex].getWidth(), sceneImages[imageIndex].getHeight(), 0, 0);
        for (int i = 0; i < length; i++) {
          Graphics2.text.draw(scriptRunner.texts[scriptRunner.line][i], 120, 208 + (i - 1) * 16 + Graphics2.scrolls[0][0], 2, -1, 0,
              Palette.flash[animIndices[0] >= 0 ? animIndices[0] : -animIndices[0]], new int[] { 0, 180, 240, 96 }, -1, true);
        }
        break;
      case 2:
        // introStep is advanced on every paint, so the cutscene animation moves one frame per
        // draw.
        Engine.sprites.drawAnim(0, 0, imageIndex, introSpan, introStep++, false);
        for (int i = 0; i < length; i++) {
          Graphics2.text.draw(scriptRunner.texts[scriptRunner.line][i], 120, 208 + (i - 1) * 16 + Graphics2.scrolls[0][0], 2, -1, 0,
              Palette.flash[animIndices[0] >= 0 ? animIndices[0] : -animIndices[0]], new int[] { 0, 180, 240, 96 }, -1, true);
        }
        break;
      default:
        break;
    }
    if (showSkip) {
      Graphics2.text.draw(pageData[24][36], 5, 5, 0, -1, -1, 16711680, null, -1, true);
    }
  }

  /**
   * effects[0] slides black letterbox bars in from the top and bottom as barStep goes from 0 to
   * 10: the top bar's y is -barHeight + barHeight * barStep / 10 - 15, reaching -15 at step 10.
   * effects[1] runs the transition chosen by fadeType, each of which paints the whole screen black
   * once fadeTick passes its limit.
   */
  public void drawTransitions() {
    if (gameCore.scene.effects[0]) {
      Graphics2.fillRect(graphics, 0, 0, -gameCore.scene.barHeight + gameCore.scene.barHeight * gameCore.scene.barStep / 10 - 15, 240, gameCore.scene.barHeight, 0);
      Graphics2.fillRect(graphics, 0, 0, 320 - gameCore.scene.barHeight * gameCore.scene.barStep / 10 + 15, 240, gameCore.scene.barHeight, 0);
      int pieces = 3;
      for (int i = 0; i < pieces; i++) {
        // barHeight - barHeight cancels out, so the trim sits at the same y as the top bar.
        Graphics2.drawClip(graphics, uiImages[24], i * 120, gameCore.scene.barHeight - gameCore.scene.barHeight + gameCore.scene.barHeight * gameCore.scene.barStep / 10 - 15, 120, 45, 0,
            0);
        graphics.setClip(0, 0, 240, 320);
        // The half-turn makes the top trim into the bottom bar's trim.
        graphics.drawRegion(uiImages[24], 0, 0, 120, 45, Sprite.TRANS_ROT180, i * 120, 275 - gameCore.scene.barHeight * gameCore.scene.barStep / 10 + 15, 0);
      }
    }
    if (gameCore.scene.effects[1]) {
      switch (gameCore.scene.fadeType) {
        case 1:
          if (gameCore.scene.fadeTick <= 30) {
            // Type 1 wipes in from the left over 30 ticks, with two thin strips just ahead of the
            // solid edge.
            Graphics2.fillRect(graphics, 0, -260 + 260 * gameCore.scene.fadeTick / 30, 0, 240, 320, 0);
            Graphics2.fillRect(graphics, 0, -17 + 260 * gameCore.scene.fadeTick / 30, 0, 8, 320, 0);
            Graphics2.fillRect(graphics, 0, -3 + 260 * gameCore.scene.fadeTick / 30, 0, 3, 320, 0);
            break;
          }
          Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
          break;
        case 2:
          if (gameCore.scene.fadeTick <= 15) {
            int radius = Graphics2.sqrt(160000) / 2;
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            for (int i = 0; i < 8; i++) {
              // Type 2 draws eight 45-degree sectors, each growing clockwise from its start angle
              // until they close the circle at tick 15.
              graphics.fillArc(120 - radius, 160 - radius, 2 * radius, 2 * radius, i * 45, -45 * gameCore.scene.fadeTick / 15);
            }
            break;
          }
          Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
          break;
        case 3:
          if (gameCore.scene.fadeTick <= 30) {
            // Type 3 covers a diagonal of 24-pixel cells from the bottom-left corner: cells = 320
            // / 24 + 1 = 14, and reach grows by max(1, 56 / 30) = 1 per tick. Squares closer to
            // the corner are larger, growing 2 pixels for each step away from the front.
            int cells = Math.max(240, 320) / 24 + 1;
            int reach = gameCore.scene.fadeTick * Math.max(1, 4 * cells / 30);
            int grow = 1;
            for (int i = 0; i <= reach; i++) {
              for (int j = 0; j <= reach - i; j++) {
                Graphics2.fillRect(graphics, 0, j * 24 + 12 - (reach - i - j + 1) * grow,
                    (cells - 1 - i) * 24 + 12 - (reach - i - j + 1) * grow, (reach - i - j + 1) * grow * 2,
                    (reach - i - j + 1) * grow * 2, 0);
              }
            }
            break;
          }
          Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
          break;
        case 4:
          if (gameCore.scene.fadeTick <= 15) {
            int band = 20;
            // Type 4 grows 17 horizontal bands, 20 pixels apart, by 2 pixels per tick from their
            // centres, closing by tick 15.
            int bands = 320 / band + 1;
            int grow = 1;
            for (int i = 0; i < bands; i++) {
              Graphics2.fillRect(graphics, 0, 0, i * band + band / 2 - grow * gameCore.scene.fadeTick, 240, grow * gameCore.scene.fadeTick * 2, 0);
            }
            break;
          }
          Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
          break;
        default:
          break;
      }
    }
  }

  public void drawForgePanel(int x, int y, int cursor, boolean choosing) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.drawClip(graphics, uiImages[36], x + 23, y + 14, 130, 103, 0, 0);
    Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + 130, 168, 46, 15450449, 4472118, 4472118);
    drawPageButtons(x + 37, y + 204 - 25, 0, Unit.gold, false);
    for (int i = 0; i < equipSlots.length; i++) {
      // An empty forge slot shows a placeholder strip; a filled one shows the card icon at the
      // slot position.
      if (equipSlots[i] == null) {
        Graphics2.drawClip(graphics, uiImages[37], x + 9 + i * 142, y + 18 + 22, 16, 71, i * 16, 0);
      } else {
        Graphics2.drawClip(graphics, uiImages[10], x + 25 + i * 110, y + 21, 16, 16, equipSlots[i].icon * 16, 0);
      }
    }
    if (cursor != -1) {
      Graphics2.drawClip(graphics, uiImages[4], x + 23 - 2 + cursor * 110, y + 17, 24, 34, 0, 0);
    }
    if (!choosing) {
      if (equipSlots[0] != null && equipSlots[1] != null) {
        Graphics2.drawNumber(graphics, equipSlots[0].value + equipSlots[1].value, x + 89, y + 107, 0, uiImages[19]);
        // Result frame 0 while not forging, 1 while forging with no result yet, 2 once a result
        // card exists.
        int frame = 0;
        if (Board.forging) {
          if (selectedEquip == null) {
            frame = 1;
          } else {
            frame = 2;
          }
        }
        Graphics2.drawClip(graphics, uiImages[23], x + 62, y + 93 - 72, 52, 18, 0, 18 * frame);
        if (selectedEquip != null) {
          Graphics2.drawClip(graphics, uiImages[10], x + 80 - 1, y + 43 + 35, 16, 16, selectedEquip.icon * 16, 0);
          Graphics2.drawClip(graphics, uiImages[14], x + 44, y + 57, 88, 16, 0, 0);
          Graphics2.text.draw(pageData[5][selectedEquip.id], x + 88, y + 59, 2, -1, -1, 16777215, null, -1, true);
          Graphics2.drawParagraph(x + 4 + 12, y + 130 + Graphics2.scrolls[0][0], 144, 46, 0, 0, -1, 0, 16777215,
              new int[] { x + 4 + 12, y + 137, 144, 32 }, -1, true);
        } else {
          Graphics2.drawParagraph(x + 4 + 12, y + 130 + Graphics2.scrolls[0][0], 144, 46, 0, 0, -1, 0, 16777215,
              new int[] { x + 4 + 12, y + 137, 144, 32 }, -1, true);
        }
      }
    } else {
      drawFrame(x + 163, y + 131, 3, 44, Graphics2.listSize, scrollOffset, uiImages[15]);
      drawItemGrid(x + 22, y + 131, new int[] { x, y, 176, 188 }, scrollOffset, selectedIndex, scrollTop, filteredItems, true, true, true);
    }
  }

  /**
   * Side 0 draws the portrait at the left edge and side 1 at x 240 with the flip flag set; the
   * animation index comes from column 3 of the current script line, and the x argument is not
   * read.
   */
  private void drawSpeaker(short side, int x, int y) {
    switch (side) {
      case 0:
        Engine.sprites.drawAnim(0, 268 - y, scriptRunner.portrait, scriptRunner.lines[scriptRunner.line][3], 0, false);
        break;
      case 1:
        Engine.sprites.drawAnim(240, 268 - y, scriptRunner.portrait, scriptRunner.lines[scriptRunner.line][3], 0, true);
        break;
      default:
        break;
    }
  }

  private void drawNameTag(short side, int x, int y) {
    // Column 1 of the script line is the speaker name id; 0 means no name tag.
    if (scriptRunner.lines[scriptRunner.line][1] == 0) {
      return;
    }
    if (scriptRunner.portrait != -1) {
      graphics.setClip(0, 0, 240, 320);
      // A speaker on side 0 gets a mirrored tag on the right half.
      graphics.drawRegion(uiImages[34], 0, 0, 119, 42, side == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x + (side == 0 ? 121 : 0), y - 10, 0);
      Graphics2.text.draw(pageData[8][scriptRunner.lines[scriptRunner.line][1]], x + (side == 0 ? 121 : 0) + (side == 0 ? 45 : 65), y + 15, 2, -1, 0,
          16762113, null, -1, true);
    } else {
      Graphics2.drawClip(graphics, uiImages[34], x, y - 10, 119, 42, 0, 0);
      Graphics2.text.draw(pageData[8][scriptRunner.lines[scriptRunner.line][1]], x + 65, y + 15, 2, -1, 0, 16762113, null, -1, true);
    }
  }

  /**
   * Draws the first paragraph with its line breaks, passing limit as the bound for how much of it
   * is shown.
   */
  private void drawDialogText(int limit) {
    Graphics2.text.drawWrapped(Graphics2.paragraphs[0], Graphics2.lineStarts[0], Graphics2.lineEnds[0], 12, 280, 0, -1, 0, 16762113, null, limit, true);
  }

  /**
   * Paints the stored dialog background, borders, portrait, name tag and text. Once
   * pageProgress[0][1] reaches pageProgress[0][0], the tiled indicator in the bottom right corner
   * appears.
   */
  public void drawDialogBox(boolean showSkip) {
    graphics.setClip(0, 0, 240, 320);
    graphics.drawRGB(frameBuffer, 0, 240, 0, 268, 240, 52, true);
    graphics.setColor(1181702);
    graphics.drawRect(0, 268, 239, 51);
    graphics.setColor(9139294);
    graphics.drawRect(1, 269, 237, 49);
    if (scriptRunner.portrait != -1) {
      drawSpeaker(scriptRunner.lines[scriptRunner.line][4], 170, 180);
    }
    drawNameTag(scriptRunner.lines[scriptRunner.line][4], 0, 239);
    drawDialogText(Graphics2.pageProgress[0][1]);
    if (Graphics2.pageProgress[0][1] >= Graphics2.pageProgress[0][0]) {
      Graphics2.drawTiled(graphics, gameCore.tick, uiImages[15], 2, 229, 310, 0, 16, true);
    }
    if (showSkip) {
      Graphics2.text.draw(pageData[24][36], 5, 5, 0, -1, -1, 16711680, null, -1, true);
    }
  }

  public void drawMessage(boolean showSkip, int[][][] lines) {
    drawMultiPage(lines);
    if (showSkip) {
      Graphics2.text.draw(pageData[24][36], 5, 5, 0, -1, -1, 16711680, null, -1, true);
    }
  }

  public void drawParagraphPanel(int x, int y, int w, int h) {
    Graphics2.drawFrameBox(graphics, 0, null, x, y, w, h, 4397080, 15450449, 11114075);
    for (int i = 0; i < 2; i++) {
      Graphics2.drawTiled(graphics, -1, uiImages[35], 0, x - 2, y + (i == 0 ? -20 : h - 8), 148, 12, false);
    }
    drawParagraphList(x + (w - 136) / 2, y + 5, scrollOffset, scrollTop);
  }

  /**
   * The map sprite is painted in a translated coordinate space, and the translation is undone
   * straight after so the markers, player icon and arrows that follow use screen coordinates. Each
   * tiled arrow appears when the view can still move further in its direction.
   */
  public void drawMiniMap(int x, int y, int w, int h, int viewX, int viewY, int minX, int maxX, int minY, int maxY, int originX, int originY,
      int playerX, int playerY, Vector markers, Vector doneMarkers) {
    Graphics2.fillRect(graphics, 5440001, x, y, w, h, 0);
    Engine.sprites.reset(0);
    Engine.sprites.setAnim(396, 0, 0);
    graphics.translate(w / 2 + originX + viewX, h / 2 + originY + viewY);
    graphics.setClip(-480, -320, 960, 640);
    Engine.sprites.paint(graphics, 396);
    graphics.translate(-(w / 2 + originX + viewX), -(h / 2 + originY + viewY));
    // markers hold x, y pairs
    for (int i = 0; i < markers.size(); i += 2) {
      int markX = (Integer) markers.elementAt(i);
      int markY = (Integer) markers.elementAt(i + 1);
      Graphics2.drawClip(graphics, uiImages[21], w / 2 + originX + viewX + markX - 3, h / 2 + originY + viewY + markY - 7, 6, 14, 0, 0);
    }
    for (int i = 0; i < doneMarkers.size(); i += 2) {
      int markX = (Integer) doneMarkers.elementAt(i);
      int markY = (Integer) doneMarkers.elementAt(i + 1);
      Graphics2.drawClip(graphics, uiImages[21], w / 2 + originX + viewX + markX - 3, h / 2 + originY + viewY + markY - 7, 6, 14, 6, 0);
    }
    // The player icon cycles through 5 frames, one every 4 ticks.
    Graphics2.drawClip(graphics, uiImages[6], w / 2 + playerX - 16 + viewX, h / 2 + playerY - 20 + viewY, 33, 33, gameCore.tick / 4 % 5 * 33, 0);
    if (maxX > viewX) {
      Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 1, x + 18, y + (h - 8) / 2, w - 36, 4, true);
    }
    if (minX < viewX) {
      Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 1, x + 18, y + (h - 8) / 2, w - 36, 8, true);
    }
    if (maxY > viewY) {
      Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 3, x + (w - 8) / 2, y + 11, h - 22, 16, true);
    }
    if (minY < viewY) {
      Graphics2.drawTiled(graphics, gameCore.tick, uiImages[12], 3, x + 116, y + 11, h - 22, 32, true);
    }
    drawSoftKey(x, y + h - 16, 0, true);
    drawSoftKey(x + w - 33, y + h - 16, 1, true);
  }

  public void drawShopPanel(int x, int y, boolean showTip) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.text.draw(pageData[21][Board.currentMap.nameId], x + 88, y + 20, 2, -1, -1, 16762113, null, -1, true);
    Graphics2.drawFrameBox(graphics, 0, null, x + 4, y + 40, 168, 136, 4397080, 15450449, 11114075);
    if (!filteredItems.isEmpty()) {
      drawFrame(x + 163, y + 41, 3, 134, Graphics2.listSize, scrollOffset, uiImages[15]);
      drawItemList(x + 7, y + 40, scrollOffset, scrollTop, filteredItems, showTip);
    } else {
      Graphics2.text.draw(pageData[24][37], x + 88, y + 40 + 62, 2, -1, 0, 3342337, null, -1, true);
    }
  }

  /**
   * Without title ids the current-title lines fall back to entry 0, and a paragraph replaces the
   * title list.
   */
  public void drawTitlePanel(int x, int y) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.text.draw(pageData[24][13], x + 9, y + 19, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.text.draw(pageData[22][party[0].titleId], x + 71, y + 19, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.text.draw(pageData[24][14], x + 9, y + 35, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.text.draw(pageData[22][gameCore.scene.titleIds == null ? 0 : gameCore.scene.titleIds[0]], x + 71, y + 35, 0, -1, 0, 16762113, null,
        -1, true);
    Graphics2.text.draw(pageData[24][15], x + 7, y + 51, 0, -1, 0, 16762113, null, -1, true);
    Graphics2.drawNumber(graphics, Config.titleData[gameCore.scene.titleIds == null ? 0 : gameCore.scene.titleIds[0]][0], x + 71, y + 54, 0, uiImages[19]);
    Graphics2.drawFrameBox(graphics, 0, null, x + 4, y + 72, 168, 104, 15450449, 11114075, 11114075);
    if (gameCore.scene.titleIds != null) {
      drawFrame(x + 163, y + 74, 3, 100, Graphics2.listSize, scrollOffset, uiImages[15]);
      drawTitleList(x + 7, y + 72, scrollOffset, scrollTop, gameCore.scene.titleIds);
    } else {
      Graphics2.drawParagraph(x + 4 + 12, y + 72 + Graphics2.scrolls[0][0], 144, 104, 0, 0, -1, 0, 3342337,
          new int[] { x + 4 + 12, y + 76, 144, 96 }, -1, true);
    }
    drawPageButtons(x + 37, y + 204 - 25, 1, Unit.gems, false);
  }

  public void drawTextPanel(int x, int y) {
    drawDialog(x, y, 176, 204, true);
    Graphics2.drawFrameBox(graphics, 0, uiImages[0], x + 4, y + 24 - 10, 168, 156, 15450449, 4397080, 4397080);
    Graphics2.drawParagraph(x + 4 + 12, y + 24 - 10 + Graphics2.scrolls[0][0], 144, 156, 0, 0, -1, 0, 16762113,
        new int[] { x + 4 + 12, y + 30 - 10, 144, 144 }, -1, true);
  }

  public void drawBanner() {
    bannerFrame = Engine.sprites.drawAnim(0, 0, 397, 0, bannerFrame, false);
  }

  /**
   * Two clouds in world coordinates: the even one in the top half of the view, the odd one in the
   * bottom half. Each drifts left 1 pixel per frame, and once it is fully past the left edge
   * (width 154) it respawns at the right edge or 120 pixels beyond it, at a new height in its
   * half.
   */
  public void drawClouds() {
    if (clouds == null) {
      clouds = new int[2][2];
      for (int i = 0; i < clouds.length; i++) {
        clouds[i][0] = Graphics2.random(Unit.cameraX, Unit.cameraX + 240);
        clouds[i][1] = Graphics2.random(Unit.cameraY + (i % 2 == 0 ? 0 : 160), Unit.cameraY + 160 + (i % 2 == 0 ? 0 : 160));
      }
    }
    for (int i = 0; i < clouds.length; i++) {
      Graphics2.drawClip(graphics, uiImages[7], clouds[i][0] - Unit.cameraX, clouds[i][1] - Unit.cameraY, 154, 49, 0, 0);
      clouds[i][0]--;
      if (clouds[i][0] < Unit.cameraX - 154) {
        if (Graphics2.random(0, 1) % 2 == 0) {
          clouds[i][0] = Unit.cameraX + 360;
        } else {
          clouds[i][0] = Unit.cameraX + 240;
        }
        clouds[i][1] = Graphics2.random(Unit.cameraY + (i % 2 == 0 ? 0 : 160), Unit.cameraY + 160 + (i % 2 == 0 ? 0 : 160));
      }
    }
  }

  /**
   * Fifteen sparkles drift up and left, even ones by Graphics2.random(1, 4) per axis and odd ones
   * by Graphics2.random(1, 6). A sparkle leaving the top or left edge respawns with x between
   * cameraX + 80 and cameraX + 400: beyond the right edge it gets a y within the view, otherwise a
   * y below it, so new sparkles enter from the right or the bottom.
   */
  public void drawSparkles() {
    if (sparkles == null) {
      sparkles = new int[15][2];
      for (int i = 0; i < sparkles.length; i++) {
        sparkles[i][0] = Graphics2.random(Unit.cameraX + 80, Unit.cameraX + 400);
        sparkles[i][1] = Graphics2.random(Unit.cameraY + 106, Unit.cameraY + 533);
      }
    }
    for (int i = 0; i < sparkles.length; i++) {
      Graphics2.drawClip(graphics, uiImages[9], sparkles[i][0] - Unit.cameraX, sparkles[i][1] - Unit.cameraY, 17, 17, (gameCore.tick / 8 + i) % 6 * 17, 0);
      if (i % 2 == 0) {
        sparkles[i][0] -= Graphics2.random(1, 4);
        sparkles[i][1] -= Graphics2.random(1, 4);
      } else {
        sparkles[i][0] -= Graphics2.random(1, 6);
        sparkles[i][1] -= Graphics2.random(1, 6);
      }
      if (sparkles[i][0] - Unit.cameraX + 17 < 0 || sparkles[i][1] - Unit.cameraY + 17 < 0) {
        sparkles[i][0] = Graphics2.random(Unit.cameraX + 80, Unit.cameraX + 400);
        if (sparkles[i][0] > Unit.cameraX + 240) {
          sparkles[i][1] = Graphics2.random(Unit.cameraY + 106, Unit.cameraY + 320);
        } else {
          sparkles[i][1] = Graphics2.random(Unit.cameraY + 320, Unit.cameraY + 533);
        }
      }
    }
  }

  /**
   * count is used only on the first call, when the array is created. Petals drift left and down;
   * one leaving the left or bottom edge respawns with x between cameraX + 120 and cameraX + 360,
   * inside the top band if beyond the right edge and above the screen otherwise.
   */
  public void drawPetals(int count) {
    if (petals == null) {
      petals = new int[count][2];
      for (int i = 0; i < petals.length; i++) {
        petals[i][0] = Graphics2.random(Unit.cameraX, Unit.cameraX + 240);
        petals[i][1] = Graphics2.random(Unit.cameraY, Unit.cameraY + 320);
      }
    }
    for (int i = 0; i < petals.length; i++) {
      Graphics2.drawClip(graphics, uiImages[29], petals[i][0] - Unit.cameraX, petals[i][1] - Unit.cameraY, 18, 14, (gameCore.tick / 8 + i) % 4 * 18, 0);
      petals[i][0] -= Graphics2.random(1, 4);
      petals[i][1] += Graphics2.random(1, 4);
      if (petals[i][0] - Unit.cameraX + 18 < 0 || petals[i][1] > Unit.cameraY + 320 + 14) {
        petals[i][0] = Graphics2.random(Unit.cameraX + 120, Unit.cameraX + 360);
        if (petals[i][0] > Unit.cameraX + 240) {
          petals[i][1] = Graphics2.random(Unit.cameraY, Unit.cameraY + 106);
        } else {
          petals[i][1] = Graphics2.random(Unit.cameraY - 106, Unit.cameraY);
        }
      }
    }
  }

  /**
   * Uses scrolls[index] as {offset, reset, limit, delay}: a positive delay counts down first, then
   * offset falls by step each call until it is at or below limit, and then it jumps back to reset.
   * Example: offset 0, limit -30, step 2 reaches -30 after 15 calls and resets on the next. A
   * negative delay never scrolls, and nothing happens while active is false.
   */
  public void scrollText(boolean active, int index, int step) {
    if (active) {
      if (Graphics2.scrolls[index][3] > 0) {
        Graphics2.scrolls[index][3]--;
      } else if (Graphics2.scrolls[index][3] == 0) {
        if (Graphics2.scrolls[index][0] > Graphics2.scrolls[index][2]) {
          Graphics2.scrolls[index][0] -= step;
        } else {
          Graphics2.scrolls[index][0] = Graphics2.scrolls[index][1];
        }
      }
    }
  }

  /**
   * Fills the slot-list arrays from the header of each save record. Levels and models start at -1,
   * so an empty or unreadable slot draws as empty.
   */
  public void loadSaveData() {
    for (int i = 0; i < slotLevels.length; i++) {
      slotLevels[i] = -1;
    }
    for (int i = 0; i < slotTable.length; i++) {
      for (int j = 0; j < slotTable[i].length; j++) {
        slotTable[i][j][0] = -1;
      }
    }
    byte[] data = null;
    ByteArrayInputStream bytesIn = null;
    RecordStore store = null;
    DataInputStream dataIn = null;
    try {
      // The store is created when missing; a store with no records is seeded with three one-byte
      // -1 records, so record ids 1 to 3 exist for saveGame's setRecord, and the method returns
      // with every slot still empty.
      store = RecordStore.openRecordStore("SRMSE6", true);
      if (store.getNumRecords() == 0) {
        for (int i = 0; i < 3; i++) {
          byte[] emptyRecord = new byte[1];
          emptyRecord[0] = -1;
          store.addRecord(emptyRecord, 0, emptyRecord.length);
        }
        store.closeRecordStore();
        store = null;
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    try {
      for (int i = 0; i < 3; i++) {
        // Record ids are 1-based, so slot i lives in record i + 1.
        data = store.getRecord(i + 1);
        slotLevels[i] = data[0];
        // A one-byte record is an empty slot, and its level byte, -1, is already stored.
        if (data.length == 1)
          continue;
        bytesIn = new ByteArrayInputStream(data);
        dataIn = new DataInputStream(bytesIn);
        // Skips the level byte that was already read from the raw array.
        dataIn.skipBytes(1);
        slotPlayTimes[i] = dataIn.readLong();
        slotMapNames[i] = dataIn.readShort();
        slotGold[i] = dataIn.readInt();
        for (int j = 0; j < slotTable[i].length; j++) {
          slotTable[i][j][0] = dataIn.readShort();
        }
      }
      // Each slot creates its own streams, so this closes only those made for the last non-empty
      // record.
      if (dataIn != null && bytesIn != null) {
        dataIn.close();
        dataIn = null;
        bytesIn.close();
        bytesIn = null;
      }
      store.closeRecordStore();
    } catch (Exception e) {
      bytesIn = null;
      dataIn = null;
      e.printStackTrace();
      return;
    }
    bytesIn = null;
    dataIn = null;
  }

  /**
   * Refreshes the slot summary from the live game, then serialises in two parts. The header
   * (level, play time, map name id, gold, member models) is exactly what loadSaveData reads for
   * the slot list. Everything after it is the full state that loadSlot reads back in the same
   * order, so any field added here must be added at the same point there.
   */
  public void saveGame(int index) {
    byte[] data = null;
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    DataOutputStream dataOut = new DataOutputStream(bytesOut);
    try {
      slotLevels[index] = party[leaderIndex].level;
      slotPlayTimes[index] = playTime;
      slotMapNames[index] = Board.currentMap.nameId;
      slotGold[index] = Unit.gold;
      for (int i = 0; i < slotTable[index].length; i++) {
        // Member positions past partySize are stored as model -1, which drawSaveSlots treats as no
        // member.
        if (i < partySize) {
          slotTable[index][i][0] = party[partyOrder[i]].model;
        } else {
          slotTable[index][i][0] = -1;
        }
      }
      dataOut.writeByte(slotLevels[index]);
      dataOut.writeLong(slotPlayTimes[index]);
      dataOut.writeShort(slotMapNames[index]);
      dataOut.writeInt(slotGold[index]);
      for (int i = 0; i < slotTable[index].length; i++) {
        dataOut.writeShort(slotTable[index][i][0]);
      }
      dataOut.writeShort(Unit.gems);
      dataOut.writeShort(leaderIndex);
      dataOut.writeBoolean(Unit.riding);
      dataOut.writeShort(party[leaderIndex].tileX);
      dataOut.writeShort(party[leaderIndex].tileY);
      dataOut.writeByte(party[leaderIndex].facing);
      dataOut.writeShort(Board.currentMap.id);
      dataOut.writeBoolean(gameCore.scene.mapFlag);
      for (int i = 0; i < gameCore.scene.mapValues.length; i++) {
        dataOut.writeShort(gameCore.scene.mapValues[i]);
      }
      if (gameCore.scene.markers != null) {
        dataOut.writeShort(gameCore.scene.markers.length);
        for (int i = 0; i < gameCore.scene.markers.length; i++) {
          for (int j = 0; j < gameCore.scene.markers[i].length; j++) {
            dataOut.writeShort(gameCore.scene.markers[i][j]);
          }
        }
      } else {
        // A marker count of -1 tells loadSlot that there are no markers.
        dataOut.writeShort(-1);
      }
      for (int i = 0; i < Config.switches.length; i++) {
        dataOut.writeBoolean(Config.switches[i]);
      }
      dataOut.writeByte(partySize);
      dataOut.writeByte(partyBonus);
      for (int i = 0; i < partyOrder.length; i++) {
        dataOut.writeShort(partyOrder[i]);
      }
      for (int i = 0; i < partySize; i++) {
        dataOut.writeBoolean(party[partyOrder[i]].ready);
      }
      for (int i = 0; i < party.length; i++) {
        dataOut.writeShort(party[i].costume);
        dataOut.writeShort(party[i].model);
        dataOut.writeShort(party[i].subModel);
        dataOut.writeShort(party[i].subPalette);
        dataOut.writeBoolean(party[i].unlocked);
        dataOut.writeByte(party[i].level);
        for (int j = 0; j < party[i].skills.length; j++) {
          for (int k = 0; k < party[i].skills[j].length; k++) {
            dataOut.writeShort(party[i].skills[j][k]);
          }
        }
        for (int j = 0; j < party[i].bonuses.length; j++) {
          dataOut.writeInt(party[i].bonuses[j]);
        }
        for (int j = 0; j < 5; j++) {
          dataOut.writeShort(party[i].gearIds[j]);
        }
        for (int j = 0; j < 5; j++) {
          dataOut.writeByte(party[i].equipKinds[j]);
        }
        for (int j = 0; j < 5; j++) {
          dataOut.writeShort(party[i].equippedIds[j]);
        }
        dataOut.writeInt(party[i].hp);
        dataOut.writeInt(party[i].mp);
        dataOut.writeByte(party[i].rank);
        dataOut.writeByte(party[i].grade);
        dataOut.writeInt(party[i].exp);
        dataOut.writeInt(party[i].expNext);
        dataOut.writeByte(party[i].titleId);
        dataOut.writeBoolean(party[i].defeated);
        dataOut.writeBoolean(party[i].joined);
      }
      dataOut.writeByte(Unit.chapter);
      short count = (short) items.size();
      dataOut.writeShort(count);
      for (int i = 0; i < count; i++) {
        Card item = (Card) items.elementAt(i);
        dataOut.writeShort(item.id);
        dataOut.writeByte(item.count);
      }
      for (int i = 0; i < Flags.events.length; i++) {
        dataOut.writeBoolean(Flags.events[i]);
      }
      for (int i = 0; i < Flags.chests.length; i++) {
        dataOut.writeBoolean(Flags.chests[i]);
      }
      for (int i = 0; i < Flags.quests.length; i++) {
        for (int j = 0; j < Flags.quests[i].length; j++) {
          dataOut.writeShort(Flags.quests[i][j]);
        }
        dataOut.writeByte(Flags.questSteps[i]);
      }
      dataOut.writeShort(gameCore.scene.eventIds.size());
      for (int i = 0; i < gameCore.scene.eventIds.size(); i++) {
        dataOut.writeInt(((Integer) gameCore.scene.eventIds.elementAt(i)).intValue());
      }
      for (int i = 0; i < gameCore.scene.npcs.length; i++) {
        dataOut.writeByte(gameCore.scene.npcs[i].state);
      }
      for (int i = 0; i < Board.visitMasks.length; i++) {
        dataOut.writeInt(Board.visitMasks[i]);
      }
      for (int i = 0; i < Board.records.length; i++) {
        // one bit per record, 31 records per mask word
        int offset = i / 31;
        int shift = i % 31;
        // Records are saved only when their visit bit is set; >>> binds tighter than &, so the bit
        // tested is 30 - shift. Example: record 33 uses word 1, shift 2, bit 28. loadSlot reads
        // the masks first so it can skip the same records.
        if ((Board.visitMasks[offset] & (1 << 30) >>> shift) > 0) {
          dataOut.writeInt(Board.records[i].flags);
          dataOut.writeInt(Board.records[i].entries.length);
          for (int j = 0; j < Board.records[i].entries.length; j++) {
            for (int k = 0; k < Board.records[i].entries[j].length; k++) {
              dataOut.writeShort(Board.records[i].entries[j][k]);
            }
          }
        }
      }
      for (int i = 0; i < Board.currentMap.layer.actors.length; i++) {
        dataOut.writeShort(Board.currentMap.layer.actors[i].px);
        dataOut.writeShort(Board.currentMap.layer.actors[i].py);
      }
      for (int i = 0; i < Config.npcStates.length; i++) {
        dataOut.writeByte(Config.npcStates[i][1]);
        dataOut.writeByte(Config.npcStates[i][2]);
        dataOut.writeByte(Config.npcStates[i][6]);
        // The eighth state byte is stored only when column 6 modulo 7 is 5 or 6; loadSlot applies
        // the same test.
        if (Config.npcStates[i][6] % 7 >= 5) {
          dataOut.writeByte(Config.npcStates[i][7]);
        }
      }
      data = bytesOut.toByteArray();
      dataOut.close();
      dataOut = null;
      bytesOut.close();
      bytesOut = null;
    } catch (Exception e) {
      dataOut = null;
      bytesOut = null;
      e.printStackTrace();
    }
    try {
      RecordStore store = RecordStore.openRecordStore("SRMSE6", true);
      // Overwrites record index + 1; any failure opening or writing the store is swallowed.
      store.setRecord(index + 1, data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Restores the full game from record index + 1, reading fields in exactly the order saveGame
   * wrote them. Returns false when the store is missing or empty, when the record cannot be
   * fetched, or when a read fails part way, which leaves the fields read so far in place.
   */
  public boolean loadSlot(int index) {
    boolean loaded = true;
    byte[] data = null;
    ByteArrayInputStream bytesIn = null;
    RecordStore store = null;
    DataInputStream dataIn = null;
    try {
      // Opened without creating, so a missing store raises RecordStoreException and returns false.
      store = RecordStore.openRecordStore("SRMSE6", false);
      if (store.getNumRecords() == 0)
        return false;
      data = store.getRecord(index + 1);
    } catch (RecordStoreException e) {
      loaded = false;
      return loaded;
    } finally {
      // The finally block closes the store on every path, including the early return for an empty
      // store.
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
          e.printStackTrace();
        } catch (RecordStoreException e) {
          e.printStackTrace();
        }
      }
    }
    bytesIn = new ByteArrayInputStream(data);
    dataIn = new DataInputStream(bytesIn);
    try {
      // Skips the level byte and, further on, the member models; those header fields serve only
      // the slot list.
      dataIn.readByte();
      playTime = dataIn.readLong();
      short mapNameId = dataIn.readShort();
      Unit.gold = dataIn.readInt();
      for (int i = 0; i < slotTable[index].length; i++) {
        dataIn.readShort();
      }
      Unit.gems = dataIn.readShort();
      leaderIndex = dataIn.readShort();
      Unit.riding = dataIn.readBoolean();
      // Every unit is recreated before the leader's position is read, so the ride state and tile
      // values land on fresh objects.
      for (int i = 0; i < party.length; i++) {
        party[i] = new Unit();
      }
      if (Unit.riding) {
        party[leaderIndex].setState((byte) 8, true);
      }
      party[leaderIndex].tileX = dataIn.readShort();
      party[leaderIndex].tileY = dataIn.readShort();
      party[leaderIndex].facing = dataIn.readByte();
      // This local map index is kept until enterMap, after the rest of the state has been read.
      short mapIndex = dataIn.readShort();
      gameCore.scene.mapFlag = dataIn.readBoolean();
      for (int i = 0; i < gameCore.scene.mapValues.length; i++) {
        gameCore.scene.mapValues[i] = dataIn.readShort();
      }
      short markerCount = dataIn.readShort();
      // A count of -1 keeps whatever markers the scene already had.
      if (markerCount != -1) {
        gameCore.scene.markers = new short[markerCount][2];
        for (int i = 0; i < gameCore.scene.markers.length; i++) {
          for (int j = 0; j < gameCore.scene.markers[i].length; j++) {
            gameCore.scene.markers[i][j] = dataIn.readShort();
          }
        }
      }
      for (int i = 0; i < Config.switches.length; i++) {
        Config.switches[i] = dataIn.readBoolean();
      }
      partySize = dataIn.readByte();
      partyBonus = dataIn.readByte();
      for (int i = 0; i < partyOrder.length; i++) {
        partyOrder[i] = dataIn.readShort();
      }
      for (int i = 0; i < partySize; i++) {
        party[partyOrder[i]].ready = dataIn.readBoolean();
      }
      for (int i = 0; i < party.length; i++) {
        party[i].id = party[i].charIndex = (short) i;
        party[i].costume = dataIn.readShort();
        party[i].model = dataIn.readShort();
        party[i].subModel = dataIn.readShort();
        party[i].subPalette = dataIn.readShort();
        party[i].unlocked = dataIn.readBoolean();
        party[i].level = dataIn.readByte();
        // The skill array is rebuilt with Config.limits[8] rows, which must equal the row count
        // that saveGame wrote.
        party[i].skills = new short[Config.limits[8]][2];
        for (int j = 0; j < party[i].skills.length; j++) {
          for (int k = 0; k < party[i].skills[j].length; k++) {
            party[i].skills[j][k] = dataIn.readShort();
          }
        }
        for (int j = 0; j < party[i].bonuses.length; j++) {
          party[i].bonuses[j] = dataIn.readInt();
        }
        for (int j = 0; j < 5; j++) {
          party[i].gearIds[j] = dataIn.readShort();
          // Gear Cards are rebuilt from their ids; initGear runs only after the equip kinds and
          // equipped ids are also read.
          party[i].gear[j] = new Card();
          party[i].gear[j].init(party[i].gearIds[j]);
        }
        for (int j = 0; j < 5; j++) {
          party[i].equipKinds[j] = dataIn.readByte();
        }
        for (int j = 0; j < 5; j++) {
          party[i].equippedIds[j] = dataIn.readShort();
        }
        party[i].initGear();
        party[i].hp = dataIn.readInt();
        party[i].mp = dataIn.readInt();
        party[i].rank = dataIn.readByte();
        party[i].grade = dataIn.readByte();
        party[i].exp = dataIn.readInt();
        party[i].expNext = dataIn.readInt();
        party[i].titleId = dataIn.readByte();
        party[i].defeated = dataIn.readBoolean();
        party[i].joined = dataIn.readBoolean();
      }
      Unit.chapter = dataIn.readByte();
      items.removeAllElements();
      short count = dataIn.readShort();
      for (int i = 0; i < count; i++) {
        Card item = new Card();
        item.id = dataIn.readShort();
        item.init(item.id);
        item.count = dataIn.readByte();
        items.addElement(item);
        item = null;
      }
      for (int i = 0; i < Flags.events.length; i++) {
        Flags.events[i] = dataIn.readBoolean();
      }
      for (int i = 0; i < Flags.chests.length; i++) {
        Flags.chests[i] = dataIn.readBoolean();
      }
      for (int i = 0; i < Flags.quests.length; i++) {
        for (int j = 0; j < Flags.quests[i].length; j++) {
          Flags.quests[i][j] = dataIn.readShort();
        }
        Flags.questSteps[i] = dataIn.readByte();
      }
      for (int i = 0; i < gameCore.scene.npcs.length; i++) {
        gameCore.scene.npcs[i].timer = 0;
      }
      // The event list and queue are emptied and the current event is reset, so addEvent rebuilds
      // them from the saved ids alone.
      gameCore.scene.eventIds.removeAllElements();
      gameCore.scene.eventQueue.removeAllElements();
      gameCore.scene.currentEvent = -1;
      short eventCount = dataIn.readShort();
      for (int i = 0; i < eventCount; i++) {
        int eventId = dataIn.readInt();
        gameCore.scene.addEvent(eventId);
      }
      for (int i = 0; i < gameCore.scene.npcs.length; i++) {
        gameCore.scene.npcs[i].state = dataIn.readByte();
      }
      for (int i = 0; i < Board.visitMasks.length; i++) {
        Board.visitMasks[i] = dataIn.readInt();
      }
      for (int i = 0; i < Board.records.length; i++) {
        // Every record is replaced; unvisited ones stay as fresh MapRecords because nothing was
        // saved for them.
        Board.records[i] = new MapRecord();
        int offset = i / 31;
        int shift = i % 31;
        if ((Board.visitMasks[offset] & (1 << 30) >>> shift) > 0) {
          Board.records[i].flags = dataIn.readInt();
          int arrLength = dataIn.readInt();
          Board.records[i].entries = new short[arrLength][5];
          for (int j = 0; j < arrLength; j++) {
            for (int j2 = 0; j2 < Board.records[i].entries[j].length; j2++) {
              Board.records[i].entries[j][j2] = dataIn.readShort();
            }
          }
        }
      }
      // The map is entered before the actor positions are read, because those positions belong to
      // the actors of the map just loaded; the active members are then placed on the leader's tile
      // and facing.
      gameCore.scene.enterMap(mapIndex, mapNameId);
      for (int i = 0; i < partySize; i++) {
        party[partyOrder[i]].place(party[leaderIndex].tileX, party[leaderIndex].tileY, (short) -1, (short) -1, party[leaderIndex].facing);
      }
      for (int i = 0; i < Board.currentMap.layer.actors.length; i++) {
        Board.currentMap.layer.actors[i].px = dataIn.readShort();
        Board.currentMap.layer.actors[i].py = dataIn.readShort();
        // Tile coordinates are derived from pixels with 16-pixel tiles: px 40 gives tile 2.
        Board.currentMap.layer.actors[i].tileX = (short) (Board.currentMap.layer.actors[i].px / 16);
        Board.currentMap.layer.actors[i].tileY = (short) (Board.currentMap.layer.actors[i].py / 16);
      }
      for (int i = 0; i < Config.npcStates.length; i++) {
        Config.npcStates[i][1] = dataIn.readByte();
        Config.npcStates[i][2] = dataIn.readByte();
        Config.npcStates[i][6] = dataIn.readByte();
        if (Config.npcStates[i][6] % 7 >= 5) {
          Config.npcStates[i][7] = dataIn.readByte();
        }
      }
      dataIn.close();
      dataIn = null;
      bytesIn.close();
      bytesIn = null;
    } catch (Exception e) {
      loaded = false;
      dataIn = null;
      bytesIn = null;
      e.printStackTrace();
    }
    return loaded;
  }

  /**
   * Calls readScriptData twice, parsing the resource once for the line table and again for the
   * texts.
   */
  public void loadScriptData(Object obj, short id, String name) {
    if (obj instanceof ScriptRunner) {
      ((ScriptRunner) obj).lines = (short[][]) readScriptData(id, name).elementAt(0);
      ((ScriptRunner) obj).texts = (int[][][][]) readScriptData(id, name).elementAt(1);
    } else if (obj instanceof ScriptData) {
      ((ScriptData) obj).lines = (short[][]) readScriptData(id, name).elementAt(0);
      ((ScriptData) obj).texts = (int[][][][]) readScriptData(id, name).elementAt(1);
    }
  }

  /**
   * Resource layout: a short count, count short ids, then count int offsets, then the blocks.
   * Block k starts at offset table entry k - 1, and block 0 at 0. A block holds an entry count, an
   * int offset per entry (skipped), then per entry 8 shorts and its text rows. Returns {lines,
   * texts}, or null when the id is missing or reading fails.
   */
  private Vector readScriptData(short id, String name) {
    Vector result = new Vector();
    DataInputStream dataIn = null;
    try {
      dataIn = new DataInputStream(getClass().getResourceAsStream(name));
      boolean found = false;
      short count = dataIn.readShort();
      // header: id table, then offset table, then the blocks
      for (short i = 0; i < count; i++) {
        if (id == dataIn.readShort()) {
          found = true;
          // From here id holds the id's position in the table, not the id itself.
          id = i;
          dataIn.skip((count - 1 - i) * 2);
          break;
        }
      }
      if (!found) {
        return null;
      }
      int offset = 0;
      if (id != 0) {
        dataIn.skip((id - 1) * 4);
        // Example: count 3 and position 2 skip one offset, read entry 1 as the block start, read
        // entry 2 and skip none, leaving the stream at the start of the block area.
        offset = dataIn.readInt();
      }
      dataIn.readInt();
      dataIn.skip((count - id - 1) * 4);
      dataIn.skip(offset);
      short entryCount = dataIn.readShort();
      int[][][][] texts = new int[entryCount][][][];
      short[][] lines = new short[entryCount][8];
      dataIn.readInt();
      dataIn.skip((entryCount - 1) * 4);
      for (int i = 0; i < entryCount; i++) {
        for (int j = 0; j < 8; j++) {
          lines[i][j] = dataIn.readShort();
        }
        short rows = dataIn.readShort();
        texts[i] = new int[rows][2][];
        for (int j = 0; j < rows; j++) {
          short glyphs = dataIn.readShort();
          texts[i][j][0] = new int[glyphs];
          for (int k = 0; k < glyphs; k++) {
            texts[i][j][0][k] = dataIn.readInt();
          }
          // The stored length is in bytes, so halving it gives the number of unsigned shorts that
          // follow.
          short widths = (short) (dataIn.readShort() / 2);
          texts[i][j][1] = new int[widths];
          for (int k = 0; k < widths; k++) {
            texts[i][j][1][k] = dataIn.readUnsignedShort() & 0xFFFF;
          }
        }
      }
      result.addElement(lines);
      result.addElement(texts);
      return result;
    } catch (Exception e) {
      return null;
    } finally {
      try {
        dataIn.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Stops the previous script actor, then picks a new one when column 6 of the line is 0 or more.
   * A nonzero column 5 looks for the map actor with that id and silently does nothing when none
   * matches; otherwise column 6 indexes party. The action is column 7 minus 1, so 0 gives action
   * -1.
   */
  public void selectScriptTarget() {
    if (scriptRunner.actor != null) {
      scriptRunner.actor.action = -1;
      scriptRunner.actor.actionTick = 0;
    }
    if (scriptRunner.lines[scriptRunner.line][6] >= 0) {
      if (scriptRunner.lines[scriptRunner.line][5] != 0) {
        for (int i = 0; i < Board.currentMap.layer.actors.length; i++) {
          if (Board.currentMap.layer.actors[i].id == scriptRunner.lines[scriptRunner.line][6]) {
            scriptRunner.actor = Board.currentMap.layer.actors[i];
            scriptRunner.actor.action = (byte) (scriptRunner.lines[scriptRunner.line][7] - 1);
            scriptRunner.actor.actionTick = 0;
            return;
          }
        }
        return;
      }
      scriptRunner.actor = party[scriptRunner.lines[scriptRunner.line][6]];
      scriptRunner.actor.action = (byte) (scriptRunner.lines[scriptRunner.line][7] - 1);
      scriptRunner.actor.actionTick = 0;
    }
  }

  /**
   * Always unloads the current portrait first, even when none is loaded; only ids above 301 load a
   * new one from "/s/<id>.otr", and any other id leaves no portrait.
   */
  public void setScriptTarget(short id) {
    Engine.sprites.unload(scriptRunner.portrait);
    scriptRunner.portrait = -1;

    if (id > 301) {
      scriptRunner.portrait = id;
      Engine.sprites.load(new StringBuffer().append("/s/").append(scriptRunner.portrait).append(".otr").toString(), scriptRunner.portrait);
    }
  }

  /**
   * Writes three values per feature, then extraFlag and settingsVersion; loadSettings reads them
   * in the same order. The first save adds a record, and later saves overwrite record index + 1.
   */
  public void saveSettings(int index) {
    byte[] data = null;
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    DataOutputStream dataOut = new DataOutputStream(bytesOut);
    try {
      for (int i = 0; i < Config.featureOn.length; i++) {
        dataOut.writeBoolean(Config.featureOn[i]);
        dataOut.writeByte(Config.featureState[i]);
        dataOut.writeByte(Config.featureData[i]);
      }
      dataOut.writeBoolean(extraFlag);
      dataOut.writeByte(settingsVersion);
      data = bytesOut.toByteArray();
      dataOut.close();
      bytesOut.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      RecordStore store = RecordStore.openRecordStore("FSRE6", true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(index + 1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    }
  }

  /**
   * Returns false only when the store has no records; reading mirrors saveSettings field for
   * field, and read errors are printed while still returning true.
   */
  public boolean loadSettings(int index, boolean initialize) {
    byte[] data = null;
    ByteArrayInputStream bytesIn = null;
    RecordStore store = null;
    DataInputStream dataIn = null;
    try {
      store = RecordStore.openRecordStore("FSRE6", true);
      if (store.getNumRecords() == 0) {
        store.closeRecordStore();
        return false;
      }
      data = store.getRecord(index + 1);
      store.closeRecordStore();
    } catch (RecordStoreException recordStoreException) {
    }
    bytesIn = new ByteArrayInputStream(data);
    dataIn = new DataInputStream(bytesIn);
    try {
      for (int i = 0; i < Config.featureOn.length; i++) {
        Config.featureOn[i] = dataIn.readBoolean();
        Config.featureState[i] = dataIn.readByte();
        Config.featureData[i] = dataIn.readByte();
      }
      extraFlag = dataIn.readBoolean();
      settingsVersion = dataIn.readByte();
      dataIn.close();
      bytesIn.close();
    } catch (IOException exception) {
      exception.printStackTrace();
    }
    return true;
  }

  /**
   * Loads the sprite set and feature name table, both remapped to feature indices. When no
   * settings record exists, featureState gets a default table, markDirty runs for each entry and
   * the settings are saved at once, so later starts find a record.
   */
  public void initResources() {
    if (Config.language == 0) {
      spriteSet = remapSpriteSet(Graphics2.text.load("/sd2y/fssn"));
    } else if (Config.language == 1) {
      spriteSet = remapSpriteSet(Graphics2.text.load("/sd2y/fssn"));
    }
    featureNames = remapStrings(readStringTable("/sd2y/fss"));
    if (!loadSettings(0, false)) {
      Config.featureState = new byte[] { 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 };
      for (int i = 0; i < Config.featureState.length; i++) {
        markDirty(i);
      }
      saveSettings(0);
    }
  }

  /**
   * On failure the error fields are set and showMessage runs; resetState follows only if
   * showMessage cleared errorFlag.
   */
  public void runMainLoop(byte state) {
    try {
      gameCore.open(pendingScript);
      gameCore.proceed();
    } catch (Exception e) {
      errorFlag = true;
      errorCode = state;
      errorState = 1;
      showMessage(state);
      if (!errorFlag) {
        resetState();
        return;
      }
    }
    needsRedraw = true;
  }

  public void resetState() {
    messageText = null;
    messageTitle = null;
    loadFlag = false;
    saveFlag = false;
    quitFlag = false;
    errorFlag = false;
    errorState = 0;
    errorCode = 0;
    resetPending = true;
  }

  /**
   * The first eight source entries go to the feature indices listed in the table, and the rest are
   * appended after featureOn.length. Example: 26 features and 10 entries give a 28-entry set, with
   * source[8] at 26 and source[9] at 27. Indices the table does not list stay null.
   */
  public int[][][] remapSpriteSet(int[][][] source) {
    int[] indices = { 1, 15, 13, 4, 2, 17, 10, 9 };
    int[][][] nSet = new int[Config.featureOn.length + (source.length - indices.length)][][];
    for (int i = 0; i < source.length; i++) {
      if (i < indices.length) {
        nSet[indices[i]] = source[i];
      } else {
        nSet[Config.featureOn.length + i - indices.length] = source[i];
      }
    }
    return nSet;
  }

  /**
   * Same mapping as remapSpriteSet for strings; the copy of the remaining entries needs at least
   * eight source strings.
   */
  public String[] remapStrings(String[] source) {
    int[] indices = { 1, 15, 13, 4, 2, 17, 10, 9 };
    int charaLen = Config.featureOn.length;
    int indicesLen = indices.length;
    int add = source.length - indices.length;
    String[] nStr = new String[charaLen + add];
    for (int i = 0; i < indicesLen; i++) {
      nStr[indices[i]] = source[i];
    }
    System.arraycopy(source, indicesLen, nStr, charaLen, add);
    return nStr;
  }

  /**
   * Reads a short count followed by that many modified-UTF strings. A failure after the count
   * leaves the rest of the array null, and a failure on the count returns null.
   */
  public String[] readStringTable(String path) {
    InputStream pathStream = getClass().getResourceAsStream(path);
    DataInputStream dataStream = new DataInputStream(pathStream);
    String[] strings = null;
    try {
      short count = dataStream.readShort();
      strings = new String[count];
      for (int i = 0; i < count; i++) {
        strings[i] = dataStream.readUTF();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        dataStream.close();
      } catch (IOException e) {
      }
    }

    return strings;
  }

  /**
   * Sets the title from GameHost.title and an empty body; the error code parameter is not read.
   */
  public void showMessage(byte errorCode) {
    messageTitle = GameHost.title;
    messageText = "";
  }

  /**
   * Each of the reward methods from here down adds gold or gems and then switches or marks one
   * feature entry; those that change unlock state finish with refreshUnlocks so the pause menu
   * entries are rebuilt.
   */
  public void applyReward() {
    Unit.gold += 3000;
    if (Unit.riding) {
      party[leaderIndex].updateRide();
    }
    Config.featureOn[1] = !Config.featureOn[1];
  }

  /**
   * Raises each active member below 99 by up to `by` levels, one levelUp per pass.
   */
  public void trainParty(int by) {
    Unit.gold += 3000;
    for (int j = 0; j < by; j++) {
      for (int i = 0; i < partySize; i++) {
        if (party[partyOrder[i]].level < 99) {
          party[partyOrder[i]].levelUp();
        }
      }
    }
    Config.featureState[2] = 1;
    markDirty(2);
    refreshUnlocks();
  }

  /**
   * Does nothing in this class; the methods here call it after changing a featureState entry.
   */
  public void markDirty(int index) {
  }

  public void onResultLoaded(int[] result) {
  }

  /**
   * featureOn[4] flips only on the call that raises toggleCount to 2; later calls just set the
   * state and rebuild unlocks.
   */
  public void applyUpgrade(int amount) {
    if (++toggleCount == 2)
      Config.featureOn[4] = !Config.featureOn[4];
    Config.featureState[4] = 1;
    markDirty(4);
    refreshUnlocks();
  }

  public void advanceStage() {
    Unit.gold += 3000;
    Config.featureState[9] = 1;
    markDirty(9);
    gameCore.battle.speedLevel = 2;
  }

  public void openShop() {
    Unit.gold += 2000;
    Config.featureState[10] = 1;
    markDirty(10);
    gameCore.battle.refresh();
  }

  public void restoreHealth(int amount) {
    Unit.gems += amount;
    Unit.gold += 3000;
    Config.featureState[13] = 1;
    markDirty(13);
    refreshUnlocks();
  }

  public void addExperience(int amount) {
    Unit.gold += amount;
    Config.featureState[15] = 1;
    markDirty(15);
    refreshUnlocks();
  }

  public void toggleFlag() {
    Unit.gold += 3000;
    Config.featureOn[17] = !Config.featureOn[17];
    refreshUnlocks();
  }

  /**
   * Draws the two fixed labels in the bottom corners; the right one is placed assuming it is two
   * font widths wide.
   */
  public void drawSoftKeys() {
    Graphics2.drawLabel(graphics, "\u70b9\u64ad", 0, Config.font, 7, 320 - Config.fontHeight - 7, 0);
    Graphics2.drawLabel(graphics, "\u8fd4\u56de", 0, Config.font, 233 - 2 * Config.fontWidth, 320 - Config.fontHeight - 7, 0);
  }

  public void openAppUrl(String key) {
    try {
      // The application property named by key supplies the request string for platformRequest.
      gameCore.midlet.platformRequest(gameCore.midlet.getAppProperty(key));
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * A failure to open the script clears the host's pending request instead of propagating.
   */
  public void loadScript(String name) {
    try {
      gameCore.open(name);
    } catch (Exception e) {
      gameCore.pendingRequest = null;
    }
  }

  public void stopAllSounds() {
    try {
      for (int i = 0; i < players.length; i++) {
        // Only running players are stopped; any failure is ignored.
        if (players[i] != null && players[i].getState() == Player.STARTED) {
          players[i].stop();
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Does nothing while sound is off. Otherwise it stops every running player, closes and forgets
   * the previous track so it is reloaded on its next use, then loads if needed, realizes,
   * prefetches and starts this one with the given loop count. Errors are swallowed.
   */
  public void playTrack(int index, int loops) {
    if (!soundEnabled) {
      return;
    }
    stopAllSounds();
    if (currentTrack >= 0) {
      if (players[currentTrack] != null) {
        players[currentTrack].close();
      }
      players[currentTrack] = null;
      currentTrack = -1;
      // currentLoops is updated only when a track was current before this call.
      currentLoops = loops;
    }
    try {
      if (players[index] == null) {
        loadTrack(index);
      }
      players[index].realize();
      players[index].prefetch();
      currentTrack = index;
      if (players[index] != null) {
        players[index].setLoopCount(loops);
        players[index].start();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Track files are read from "/sound/<id>.mid" as MIDI.
   */
  private void loadTrack(int trackId) {
    players[trackId] = createPlayer(new StringBuffer().append("/sound/").append(trackId).append(".mid").toString(), "audio/midi");
  }

  /**
   * Returns null when the player cannot be created; playTrack's catch then absorbs the failed
   * realize call.
   */
  private Player createPlayer(String path, String type) {
    InputStream is = getClass().getResourceAsStream(path);
    try {
      return Manager.createPlayer(is, type);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns column 2 of row index in Config.npcStates, one of the columns saveGame stores per row.
   */
  public byte getTableValue(int index) {
    return Config.npcStates[index][2];
  }

}
