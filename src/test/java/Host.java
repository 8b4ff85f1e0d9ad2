import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator once for all tests and builds the game on it as GameMidlet does, without
 * its loop thread, so that tests step frames themselves.
 */
class Host {
  static Graphics screen;

  static GameHost start() {
    if (TestMidlet.started == null) {
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", "game.jad", "TestMidlet" });
      screen = Image.createImage(240, 320).getGraphics();
    }
    ScreenRenderer.logoIndex = 0;
    ScreenRenderer.soundEnabled = false;
    return new GameHost(TestMidlet.started);
  }

  /**
   * One frame of GameHost's loop: update, paint, tick.
   */
  static void frames(GameHost host, int count) {
    for (int i = 0; i < count; i++) {
      host.current.update();
      host.paint(screen);
      host.tick++;
    }
  }
}
