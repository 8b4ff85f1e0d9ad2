/**
 * A script block read for later use.
 */
class ScriptData {
  short[][] lines;

  int[][][][] texts;
}
