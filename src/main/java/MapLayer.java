/**
 * The actors standing on a map.
 */
class MapLayer {
  Slot[] actors = new Slot[0];
}
