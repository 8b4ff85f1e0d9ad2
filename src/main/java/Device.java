/**
 * Returns the platform name the device reports in the microedition.platform system property.
 */
class Device {
  static String getModel() {
    return System.getProperty("microedition.platform");
  }
}
