/**
 * Draws the game's texts, each {code points, advance widths}, with Config.font.
 */
class TextRenderer {
  void draw(int[][] text, int x, int y, int anchor, int style, int shadowColor, int color, int[] clip, int limit, boolean flag) {
  }

  void drawWrapped(int[][] text, int[] starts, int[] ends, int x, int y, int anchor, int style, int shadowColor, int color, int[] clip, int limit, boolean flag) {
  }

  int[][][] load(String path) {
    return null;
  }
}
