import javax.microedition.midlet.MIDlet;

/**
 * An empty MIDlet for MicroEmulator to start, so that the tests can build the game's own screens
 * inside the host and drive them frame by frame.
 */
public class TestMidlet extends MIDlet {
  static TestMidlet started;

  public TestMidlet() {
    started = this;
  }

  protected void startApp() {
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
