/**
 * Switches the current screen.
 */
class Transitions {
  /**
   * When release is set and from is another screen, from first releases its resources; then to
   * becomes current in state.
   */
  void switchTo(ScreenRenderer from, ScreenRenderer to, byte state, boolean release) {
    if (release && from != to) {
      from.loadResources();
    }
    ScreenRenderer.gameCore.current = to;
    to.setSelection(to.menuSelect, state);
  }
}
