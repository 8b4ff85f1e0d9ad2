import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts, each {code points, advance widths}, with Config.font.
 */
class TextRenderer {
  /**
   * Draws text on one line at x, y. anchor 0 starts at x, 2 centres on x; style 1 outlines each
   * glyph in shadowColor, -1 is plain. clip is {x, y, w, h} or null for the full screen. limit -1
   * draws every glyph, else the first limit. flag is always true (shown).
   */
  void draw(int[][] text, int x, int y, int anchor, int style, int shadowColor, int color, int[] clip, int limit, boolean flag) {
    setClip(clip);
    drawRange(text, 0, text[0].length, x, y, anchor, style, shadowColor, color, limit);
  }

  /**
   * Draws text as lines 16 px apart: line i holds glyphs starts[i] to ends[i] - 1, each placed
   * as in draw. limit counts glyphs from the start of the text: only the first limit are drawn.
   */
  void drawWrapped(int[][] text, int[] starts, int[] ends, int x, int y, int anchor, int style, int shadowColor, int color, int[] clip, int limit,
      boolean flag) {
    setClip(clip);
    for (int i = 0; i < starts.length && (limit < 0 || starts[i] < limit); i++) {
      drawRange(text, starts[i], ends[i], x, y + i * 16, anchor, style, shadowColor, color, limit);
    }
  }

  /**
   * Reads a text resource: a short count, then per text a short glyph count, that many int code
   * points, a short byte length of the widths and that many / 2 unsigned short widths. Returns
   * null when the resource is missing or unreadable.
   */
  int[][][] load(String path) {
    InputStream stream = getClass().getResourceAsStream(path);
    if (stream == null) {
      return null;
    }
    try {
      DataInputStream in = new DataInputStream(stream);
      int[][][] texts = new int[in.readShort()][2][];
      for (int i = 0; i < texts.length; i++) {
        texts[i][0] = new int[in.readShort()];
        for (int k = 0; k < texts[i][0].length; k++) {
          texts[i][0][k] = in.readInt();
        }
        texts[i][1] = new int[in.readShort() / 2];
        for (int k = 0; k < texts[i][1].length; k++) {
          texts[i][1][k] = in.readUnsignedShort();
        }
      }
      in.close();
      return texts;
    } catch (IOException e) {
      return null;
    }
  }

  private void setClip(int[] clip) {
    if (clip == null) {
      ScreenRenderer.graphics.setClip(0, 0, 240, 320);
    } else {
      ScreenRenderer.graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
  }

  /**
   * Draws glyphs from to to - 1 (but none at or past limit, when limit >= 0) on one line. The run
   * is as wide as the advances of the glyphs drawn.
   */
  private void drawRange(int[][] text, int from, int to, int x, int y, int anchor, int style, int shadowColor, int color, int limit) {
    Graphics g = ScreenRenderer.graphics;
    if (limit >= 0 && limit < to) {
      to = limit;
    }
    int width = 0;
    for (int i = from; i < to; i++) {
      width += text[1][i];
    }
    if (anchor == 2) {
      x -= width / 2;
    }
    g.setFont(Config.font);
    for (int i = from; i < to; i++) {
      char c = (char) text[0][i];
      if (style == 1) {
        g.setColor(shadowColor);
        g.drawChar(c, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawChar(c, x, y + 1, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(color);
      g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
      x += text[1][i];
    }
  }
}
