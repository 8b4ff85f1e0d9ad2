/**
 * Stand-in for the SMS billing service that the game's purchases go through. The service is not
 * part of this project and is not rebuilt: this stand-in takes each request and always answers
 * unpaid.
 */
class SmsBilling {
  int mode;

  int flags;

  String request;

  void initialize(int mode, int flags) {
    this.mode = mode;
    this.flags = flags;
  }

  /**
   * Takes the request named name; there is no request without a name.
   */
  void open(String name) {
    if (name == null) {
      throw new IllegalArgumentException("no request");
    }
    request = name;
  }

  /**
   * Answers the open request: always unpaid.
   */
  void proceed() throws Exception {
    throw new Exception("unpaid: " + request);
  }
}
