/**
 * Colours that flashing text cycles through.
 */
class Palette {
  static int[] flash = { 0xffffff, 0xffcc33, 0xff6600, 0xffcc33 };
}
