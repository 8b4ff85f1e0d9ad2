import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

  static Image loadImage(String path) {
    return null;
  }

  static void fillRect(Graphics g, int color, int x, int y, int w, int h, int anchor) {
  }

  static void drawClip(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
  }

  static void drawFrameBox(Graphics g, int style, Image corner, int x, int y, int w, int h, int borderColor, int fillColor, int lineColor) {
  }

  static void drawBox(Graphics g, int x, int y, int w, int h, int borderColor, int fillColor, Image ornament) {
  }

  static void drawNumber(Graphics g, int value, int x, int y, int spacing, Image digits) {
  }

  static void drawSmallNumber(Graphics g, int value, int x, int y, int spacing, Image digits) {
  }

  static void drawTwoDigits(Graphics g, int value, int x, int y, int spacing, Image digits) {
  }

  static void drawValue(Graphics g, int x, int y, int anchor, Image digits, Image signs, int spacing, int signSide, int sign, int value, int max) {
  }

  static void drawGauge(Graphics g, int x, int y, int value, int max, Image bars, int srcX, int srcY, int w, int h, int row) {
  }

  static void drawTiled(Graphics g, int tick, Image arrow, int motion, int x, int y, int length, int mask, boolean animate) {
  }

  static void drawIconRow(Graphics g, int x, int y, Image frame, int fw, int fh, int fx, int fy, Image icons, int iw, int ih, int ix, int iy, int[][] label, byte glyphHeight, int textIndent, int color) {
  }

  static void drawParagraph(int x, int y, int w, int h, int index, int anchor, int style, int shadowColor, int color, int[] clip, int limit, boolean flag) {
  }

  static void drawLabel(Graphics g, String s, int color, javax.microedition.lcdui.Font font, int x, int y, int anchor) {
  }

  static int random(int lo, int hi) {
    return lo;
  }

  static int sqrt(int n) {
    return 0;
  }

  static void renderEffect(int tick, float amplitude, int period, boolean flag) {
  }

  static void initSprites(int count) {
  }

  static void drawSprite(int[][] text, int width, int height, int index) {
  }
}
