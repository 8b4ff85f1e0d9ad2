/*
 * Steps the boot sequence one frame at a time on a fresh GameHost. The first 51 frames show the
 * first logo, the next 51 show the second and hand over to the start prompt, which is screen 6. A
 * key at the prompt then chooses music off (-7) or on (-5), and 11 more frames fade into the menu,
 * screen 1.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The start: the two logos, the start prompt and the fade into the main menu.
 */
public class BootTest {
  GameHost host;

  @Before
  public void start() {
    host = Host.start();
  }

  @Test
  public void logosLeadToTheStartPrompt() {
    assertEquals(0, host.nextScreen.menuSelect);
    assertNotNull(ScreenRenderer.frameImages[0]);
    Host.frames(host, 51);
    assertEquals(1, ScreenRenderer.logoIndex);
    assertNotNull("second logo", ScreenRenderer.frameImages[0]);
    Host.frames(host, 51);
    assertSame(host.nextScreen, host.current);
    assertEquals(6, host.current.menuSelect);
    Host.frames(host, 1);
  }

  @Test
  public void startPromptFadesIntoTheMenuWithOrWithoutMusic() {
    // 102 frames are the two 51-frame logos. 400 is Player.STARTED, so music on means track 0 is
    // playing.
    Host.frames(host, 102);
    host.keyPressed(-7);
    assertEquals(8, host.current.menuSelect);
    assertFalse(ScreenRenderer.soundEnabled);
    Host.frames(host, 11);
    assertEquals(1, host.current.menuSelect);
    assertNotNull("backdrop", ScreenRenderer.tileImages[0]);

    // Host.start clears soundEnabled and logoIndex, so the second boot starts from the same state
    // as the first.
    host = Host.start();
    Host.frames(host, 102);
    host.keyPressed(-5);
    assertTrue(ScreenRenderer.soundEnabled);
    assertEquals(400, ScreenRenderer.players[0].getState());
    Host.frames(host, 11);
    assertEquals(1, host.current.menuSelect);
  }
}
