import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the game canvas and starts its loop.
 */
public class GameMidlet extends MIDlet {
  private GameHost host;

  protected void startApp() {
    if (host == null) {
      host = new GameHost(this);
      new Thread(host).start();
    }
    Display.getDisplay(this).setCurrent(host);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
