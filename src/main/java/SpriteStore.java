import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The loaded sprites, by id. A sprite file /s/<id>.otr holds a short count of animations, and for
 * each a short count of frames, each frame five values: short dx, dy, width, height from the
 * sprite's origin and an int colour, drawn as a filled box.
 */
class SpriteStore {
  private Hashtable sprites = new Hashtable();

  /**
   * Per id {animation, frame}, for paint.
   */
  private Hashtable current = new Hashtable();

  void load(String path, int id) {
    Integer key = new Integer(id);
    if (sprites.containsKey(key)) {
      return;
    }
    try {
      InputStream in = getClass().getResourceAsStream(path);
      DataInputStream dataIn = new DataInputStream(in);
      int[][][] anims = new int[dataIn.readShort()][][];
      for (int i = 0; i < anims.length; i++) {
        anims[i] = new int[dataIn.readShort()][5];
        for (int j = 0; j < anims[i].length; j++) {
          for (int k = 0; k < 4; k++) {
            anims[i][j][k] = dataIn.readShort();
          }
          anims[i][j][4] = dataIn.readInt();
        }
      }
      dataIn.close();
      sprites.put(key, anims);
      current.put(key, new int[2]);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void unload(int id) {
    sprites.remove(new Integer(id));
    current.remove(new Integer(id));
  }

  /**
   * Frames in one animation of a loaded sprite; 1 for a sprite that is not loaded.
   */
  int frameCount(int id, int anim) {
    int[][][] anims = (int[][][]) sprites.get(new Integer(id));
    if (anims == null) {
      return 1;
    }
    return anims[anim % anims.length].length;
  }

  /**
   * Draws a frame at x, y, mirrored when flip, and returns the frame to draw next. A sprite that is
   * not loaded draws nothing and stays on its frame.
   */
  int drawAnim(int x, int y, int id, int anim, int frame, boolean flip) {
    ScreenRenderer.graphics.setClip(0, 0, 240, 320);
    return drawFrame(ScreenRenderer.graphics, x, y, id, anim, frame, flip);
  }

  /**
   * Puts every loaded sprite back on frame of its animation.
   */
  void reset(int frame) {
    java.util.Enumeration e = current.elements();
    while (e.hasMoreElements()) {
      ((int[]) e.nextElement())[1] = frame;
    }
  }

  void setAnim(int id, int anim, int frame) {
    int[] state = (int[]) current.get(new Integer(id));
    if (state != null) {
      state[0] = anim;
      state[1] = frame;
    }
  }

  /**
   * Draws the sprite's current frame at the origin of g, within its clip, and moves it on.
   */
  void paint(Graphics g, int id) {
    int[] state = (int[]) current.get(new Integer(id));
    if (state != null) {
      state[1] = drawFrame(g, 0, 0, id, state[0], state[1], false);
    }
  }

  /**
   * drawAnim within the clip g already has.
   */
  private int drawFrame(Graphics g, int x, int y, int id, int anim, int frame, boolean flip) {
    int[][][] anims = (int[][][]) sprites.get(new Integer(id));
    if (anims == null) {
      return frame;
    }
    int[][] frames = anims[anim % anims.length];
    int[] box = frames[frame % frames.length];
    g.setColor(box[4]);
    g.fillRect(flip ? x - box[0] - box[2] : x + box[0], y + box[1], box[2], box[3]);
    return (frame + 1) % frames.length;
  }
}
