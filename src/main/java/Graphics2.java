import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers over MIDP Graphics: images, boxes, numbers, gauges, arrows, paragraphs and the
 * backdrop wave. Every helper sets its own clip.
 */
class Graphics2 {
  static TextRenderer text = new TextRenderer();

  static int[] pixels;

  static int bufferWidth;

  static int bufferHeight;

  static Image sourceImage;

  static int listX;

  static int listY;

  static int visibleRows;

  static int visibleCols;

  static int listSize;

  static int[][][] paragraphs;

  static int[][] lineStarts;

  static int[][] lineEnds;

  static int[][] pageProgress;

  static int[][] scrolls;

  private static Random randomizer = new Random();

  /**
   * The pixels of waveSource, read once for renderEffect.
   */
  private static int[] sourcePixels;

  private static Image waveSource;

  /**
   * Returns the image at path, or null when it is missing or unreadable.
   */
  static Image loadImage(String path) {
    try {
      return Image.createImage(path);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Fills the box in color. Callers pass anchor 0 (top-left).
   */
  static void fillRect(Graphics g, int color, int x, int y, int w, int h, int anchor) {
    g.setClip(0, 0, 240, 320);
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }

  /**
   * Draws the w x h region of img at srcX, srcY to x, y. The clip stays set to that box.
   */
  static void drawClip(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
    g.setClip(x, y, w, h);
    g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * A box in borderColor, filled with fillColor 1 px in, with a lineColor outline 2 px in and, when
   * corner is not null, that image in each inside corner. style is 0, the plain frame.
   */
  static void drawFrameBox(Graphics g, int style, Image corner, int x, int y, int w, int h, int borderColor, int fillColor, int lineColor) {
    fillRect(g, borderColor, x, y, w, h, 0);
    fillRect(g, fillColor, x + 1, y + 1, w - 2, h - 2, 0);
    g.setColor(lineColor);
    g.drawRect(x + 2, y + 2, w - 5, h - 5);
    if (corner != null) {
      int cw = corner.getWidth();
      int ch = corner.getHeight();
      drawClip(g, corner, x, y, cw, ch, 0, 0);
      drawClip(g, corner, x + w - cw, y, cw, ch, 0, 0);
      drawClip(g, corner, x, y + h - ch, cw, ch, 0, 0);
      drawClip(g, corner, x + w - cw, y + h - ch, cw, ch, 0, 0);
    }
  }

  /**
   * A box filled with color inside a 1-px edge in edgeColor, the colour of the text it holds, with
   * ornament (if not null) centred on the top edge.
   */
  static void drawBox(Graphics g, int x, int y, int w, int h, int color, int edgeColor, Image ornament) {
    fillRect(g, edgeColor, x, y, w, h, 0);
    fillRect(g, color, x + 1, y + 1, w - 2, h - 2, 0);
    if (ornament != null) {
      drawClip(g, ornament, x + (w - ornament.getWidth()) / 2, y - ornament.getHeight() / 2, ornament.getWidth(), ornament.getHeight(), 0, 0);
    }
  }

  /**
   * Draws |value| from x rightwards; digits is the 0-9 strip, 6 x 8 each, and each digit advances
   * 6 + spacing px.
   */
  static void drawNumber(Graphics g, int value, int x, int y, int spacing, Image digits) {
    drawRun(g, String.valueOf(Math.abs(value)), x, y, spacing, digits, null, 0);
  }

  /**
   * Draws |value| with the last digit's right edge at x.
   */
  static void drawSmallNumber(Graphics g, int value, int x, int y, int spacing, Image digits) {
    String s = String.valueOf(Math.abs(value));
    drawRun(g, s, x - runWidth(s, spacing), y, spacing, digits, null, 0);
  }

  /**
   * Draws value % 100 as two digits (leading zero) ending at x. Example: 7 shows 07.
   */
  static void drawTwoDigits(Graphics g, int value, int x, int y, int spacing, Image digits) {
    String s = String.valueOf(100 + value % 100).substring(1);
    drawRun(g, s, x - runWidth(s, spacing), y, spacing, digits, null, 0);
  }

  /**
   * Draws a number with glyph sign of signs (0 plus, 1 minus, 2 times, 3 slash). signSide 1: the
   * sign, then |value| ("+5"); -1: value, the sign, then max ("35/120"), or value alone when max
   * < 0. anchor 0 starts at x, 2 centres the run on x.
   */
  static void drawValue(Graphics g, int x, int y, int anchor, Image digits, Image signs, int spacing, int signSide, int sign, int value, int max) {
    StringBuffer run = new StringBuffer();
    if (signSide == 1) {
      run.append('#').append(Math.abs(value));
    } else {
      run.append(Math.abs(value));
      if (max >= 0) {
        run.append('#').append(max);
      }
    }
    String s = run.toString();
    drawRun(g, s, anchor == 2 ? x - runWidth(s, spacing) / 2 : x, y, spacing, digits, signs, sign);
  }

  /**
   * Draws the left value * w / max px (0 to w) of gauge row row (h px each: 0 HP, 1 MP, 2 EXP, 3
   * empty) of bars. A negative srcX or srcY picks column 0 or the row. max <= 0 draws nothing.
   */
  static void drawGauge(Graphics g, int x, int y, int value, int max, Image bars, int srcX, int srcY, int w, int h, int row) {
    if (max <= 0) {
      return;
    }
    int fill = (int) ((long) value * w / max);
    fill = fill < 0 ? 0 : fill > w ? w : fill;
    drawClip(g, bars, x, y, fill, h, srcX < 0 ? 0 : srcX, srcY < 0 ? row * h : srcY);
  }

  /**
   * Draws arrow marks from arrow, one glyph pointing right. mask: 8 left at x, y; 4 right ending at
   * x + length; 32 up at x, y; 16 down ending at y + length. When tick is -1 or animate is false
   * they stand still; else motion 0 blinks and any other motion bobs 2 px the way each points,
   * both every 4 ticks.
   */
  static void drawTiled(Graphics g, int tick, Image arrow, int motion, int x, int y, int length, int mask, boolean animate) {
    boolean still = tick == -1 || !animate;
    if (!still && motion == 0 && tick / 4 % 2 != 0) {
      return;
    }
    int bob = still || motion == 0 ? 0 : tick / 4 % 2 * 2;
    int aw = arrow.getWidth();
    int ah = arrow.getHeight();
    g.setClip(0, 0, 240, 320);
    if ((mask & 8) != 0) {
      g.drawRegion(arrow, 0, 0, aw, ah, Sprite.TRANS_MIRROR, x - bob, y, Graphics.TOP | Graphics.LEFT);
    }
    if ((mask & 4) != 0) {
      g.drawRegion(arrow, 0, 0, aw, ah, Sprite.TRANS_NONE, x + length - aw + bob, y, Graphics.TOP | Graphics.LEFT);
    }
    if ((mask & 32) != 0) {
      g.drawRegion(arrow, 0, 0, aw, ah, Sprite.TRANS_ROT270, x, y - bob, Graphics.TOP | Graphics.LEFT);
    }
    if ((mask & 16) != 0) {
      g.drawRegion(arrow, 0, 0, aw, ah, Sprite.TRANS_ROT90, x, y + length - aw + bob, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * A list row: the fw x fh frame at x, y, the iw x ih icon centred in it, and label textIndent - 6
   * px right of the frame, centred on the frame's height (glyphHeight tall).
   */
  static void drawIconRow(Graphics g, int x, int y, Image frame, int fw, int fh, int fx, int fy, Image icons, int iw, int ih, int ix, int iy, int[][] label,
      byte glyphHeight, int textIndent, int color) {
    drawClip(g, frame, x, y, fw, fh, fx, fy);
    drawClip(g, icons, x + (fw - iw) / 2, y + (fh - ih) / 2, iw, ih, ix, iy);
    text.draw(label, x + fw + textIndent - 6, y + (fh - glyphHeight) / 2, 0, -1, 0, color, null, -1, true);
  }

  /**
   * Draws paragraph index (laid out by drawSprite) with its lines 16 px apart from y. anchor 0
   * starts lines at x, 2 centres them in w. h is the box height (the scroll uses it, not this).
   */
  static void drawParagraph(int x, int y, int w, int h, int index, int anchor, int style, int shadowColor, int color, int[] clip, int limit, boolean flag) {
    text.drawWrapped(paragraphs[index], lineStarts[index], lineEnds[index], anchor == 2 ? x + w / 2 : x, y, anchor, style, shadowColor, color, clip, limit,
        flag);
  }

  static void drawLabel(Graphics g, String s, int color, javax.microedition.lcdui.Font font, int x, int y, int anchor) {
    g.setClip(0, 0, 240, 320);
    g.setFont(font);
    g.setColor(color);
    g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
  }

  /**
   * A uniform int from lo to hi inclusive.
   */
  static int random(int lo, int hi) {
    return lo + randomizer.nextInt(hi - lo + 1);
  }

  /**
   * The integer square root (floor); 0 for n <= 0.
   */
  static int sqrt(int n) {
    return n <= 0 ? 0 : (int) Math.sqrt(n);
  }

  /**
   * Fills pixels (bufferWidth x bufferHeight, the size of sourceImage) with sourceImage, each row r
   * shifted right by amplitude * sin(2 PI (r + tick) / period) px, wrapping around. flag keeps the
   * source alpha; false makes every pixel opaque. Does nothing without sourceImage.
   */
  static void renderEffect(int tick, float amplitude, int period, boolean flag) {
    if (sourceImage == null) {
      return;
    }
    bufferWidth = sourceImage.getWidth();
    bufferHeight = sourceImage.getHeight();
    if (pixels == null) {
      pixels = new int[bufferWidth * bufferHeight];
    }
    if (waveSource != sourceImage) {
      sourcePixels = new int[bufferWidth * bufferHeight];
      sourceImage.getRGB(sourcePixels, 0, bufferWidth, 0, 0, bufferWidth, bufferHeight);
      waveSource = sourceImage;
    }
    for (int r = 0; r < bufferHeight; r++) {
      int shift = (int) (amplitude * Math.sin(2 * Math.PI * (r + tick) / period));
      for (int c = 0; c < bufferWidth; c++) {
        int p = sourcePixels[r * bufferWidth + ((c - shift) % bufferWidth + bufferWidth) % bufferWidth];
        pixels[r * bufferWidth + c] = flag ? p : p | 0xFF000000;
      }
    }
  }

  /**
   * Allocates the paragraph state for count paragraphs.
   */
  static void initSprites(int count) {
    paragraphs = new int[count][][];
    lineStarts = new int[count][];
    lineEnds = new int[count][];
    pageProgress = new int[count][2];
    scrolls = new int[count][4];
  }

  /**
   * Lays text out into paragraph index: lines break before the glyph that would make the line
   * wider than width, and at a '\n', which is not drawn. Text taller than height (lines 16 px
   * apart) scrolls up after a delay of 25 frames; shorter text holds still.
   */
  static void drawSprite(int[][] text, int width, int height, int index) {
    int n = text[0].length;
    int[] starts = new int[n + 1];
    int[] ends = new int[n + 1];
    int lines = 0;
    int start = 0;
    int sum = 0;
    for (int i = 0; i < n; i++) {
      if (text[0][i] == '\n') {
        starts[lines] = start;
        ends[lines++] = i;
        start = i + 1;
        sum = 0;
      } else if (sum + text[1][i] > width && i > start) {
        starts[lines] = start;
        ends[lines++] = i;
        start = i;
        sum = text[1][i];
      } else {
        sum += text[1][i];
      }
    }
    starts[lines] = start;
    ends[lines++] = n;
    paragraphs[index] = text;
    lineStarts[index] = new int[lines];
    lineEnds[index] = new int[lines];
    System.arraycopy(starts, 0, lineStarts[index], 0, lines);
    System.arraycopy(ends, 0, lineEnds[index], 0, lines);
    pageProgress[index][0] = n;
    pageProgress[index][1] = n;
    scrolls[index] = lines * 16 > height ? new int[] { 0, 0, -(lines * 16 - height), 25 } : new int[] { 0, 0, 0, -1 };
  }

  /**
   * Draws s as glyphs 6 + spacing px apart from x: digits from the digit strip, '#' as glyph sign
   * of the sign strip.
   */
  private static void drawRun(Graphics g, String s, int x, int y, int spacing, Image digits, Image signs, int sign) {
    for (int i = 0; i < s.length(); i++, x += 6 + spacing) {
      if (s.charAt(i) == '#') {
        drawClip(g, signs, x, y, 6, 8, sign * 6, 0);
      } else {
        drawClip(g, digits, x, y, 6, 8, (s.charAt(i) - '0') * 6, 0);
      }
    }
  }

  private static int runWidth(String s, int spacing) {
    return s.length() * (6 + spacing) - spacing;
  }
}
