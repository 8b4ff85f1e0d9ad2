/**
 * What is kept of a map: its flags and entries, and for the current map its id, name and actors.
 */
class MapRecord {
  int flags;

  short[][] entries = new short[0][5];

  short id;

  short nameId;

  MapLayer layer = new MapLayer();
}
