/**
 * The script being played: its lines, texts, current line, acting slot and portrait sprite.
 */
class ScriptRunner {
  short[][] lines;

  int[][][][] texts;

  int line;

  Slot actor;

  short portrait = -1;
}
