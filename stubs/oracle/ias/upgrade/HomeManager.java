// Stands in for the upgrade tool's HomeManager: the homes come from the settings the README lists.
package oracle.ias.upgrade;

/**
 * The source home, the destination home and instance, and where the destination is.
 */
public final class HomeManager
{
  private HomeManager()
  {
  }

  public static String getSourceHomePath()
  {
    return System.getProperty("upgrade.source.home");
  }

  public static String getDestHomePath()
  {
    return System.getProperty("upgrade.dest.home");
  }

  public static String getDestInstancePath()
  {
    return System.getProperty("upgrade.dest.instance");
  }

  /**
   * True when the destination instance is on another host; upgrade.dest.remote, false by default.
   */
  public static boolean isDestHostRemote()
  {
    return Boolean.getBoolean("upgrade.dest.remote");
  }
}
