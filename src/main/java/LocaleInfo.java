/**
 * Returns the locale the device reports in the microedition.locale system property.
 */
class LocaleInfo {
  static String getCode() {
    return System.getProperty("microedition.locale");
  }
}
