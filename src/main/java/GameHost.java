import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas and the game loop: 25 frames a second, each updating and painting the current
 * screen, with keys and touches handed to it.
 */
class GameHost extends Canvas implements Runnable {
  static String title;

  MIDlet midlet;

  int tick;

  Scene scene = new Scene();

  Battle battle = new Battle();

  Engine engine;

  Transitions transitions = new Transitions();

  /**
   * The title screen, shown after the logos.
   */
  MainScreen nextScreen;

  ScreenRenderer current;

  /**
   * The class named by the title screen's emulatorClassName, set in the constructor when that
   * class is found: the game then runs in an emulator it refuses, and the title screen only says so.
   */
  Object saveData;

  String introTimer;

  String pendingRequest;

  SmsBilling billing = new SmsBilling();

  boolean running = true;

  GameHost(MIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    title = midlet.getAppProperty("MIDlet-Name");
    ScreenRenderer.uiImages = new Image[42];
    ScreenRenderer.frameImages = new Image[11];
    ScreenRenderer.sceneImages = new Image[4];
    ScreenRenderer.tileImages = new Image[4];
    Config.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    ScreenRenderer.pageData = new int[26][][][];
    for (int i = 0; i < ScreenRenderer.pageData.length; i++) {
      ScreenRenderer.pageData[i] = Graphics2.text.load(new StringBuffer().append("/text/").append(i).append(".bin").toString());
    }
    engine = new Engine();
    nextScreen = new MainScreen();
    nextScreen.setGame(this);
    try {
      saveData = Class.forName(nextScreen.emulatorClassName);
    } catch (ClassNotFoundException e) {
    }
    nextScreen.initResources();
    Engine.sprites.load("/s/395.otr", 395);
    current = nextScreen;
    nextScreen.setSelection((byte) 0, (byte) 0);
  }

  public void run() {
    while (running) {
      long start = currentTime();
      current.update();
      repaint();
      serviceRepaints();
      tick++;
      long wait = 40 - (currentTime() - start);
      try {
        Thread.sleep(wait > 0 ? wait : 1);
      } catch (InterruptedException e) {
      }
    }
  }

  protected void paint(Graphics g) {
    ScreenRenderer.graphics = g;
    current.paint();
  }

  protected void keyPressed(int keyCode) {
    current.handleKey(keyCode);
  }

  protected void keyReleased(int keyCode) {
    current.handleKeyRelease(keyCode);
  }

  protected void pointerPressed(int x, int y) {
    current.handleTouch(x, y);
  }

  protected void pointerReleased(int x, int y) {
    current.handleTouchRelease(x, y);
  }

  void initialize(int mode, int flags) {
    billing.initialize(mode, flags);
  }

  void open(String name) {
    pendingRequest = name;
    billing.open(name);
  }

  /**
   * Completes the open request; throws unless it was paid.
   */
  void proceed() throws Exception {
    billing.proceed();
  }

  long currentTime() {
    return System.currentTimeMillis();
  }

  /**
   * Ends the game.
   */
  void restartGame() {
    running = false;
    midlet.notifyDestroyed();
  }

  /**
   * Loads what the menu backdrop draws: the tiles, the petals, the wave source and sprite 394.
   */
  void resetBackdrop() {
    nextScreen.loadImages(ScreenRenderer.tileImages, new int[] { 0, 1, 2, 3 }, "m");
    nextScreen.loadImages(ScreenRenderer.uiImages, new int[] { 9, 29 }, "n");
    Graphics2.sourceImage = Graphics2.loadImage("/m/wave.png");
    Engine.sprites.load("/s/394.otr", 394);
  }
}
