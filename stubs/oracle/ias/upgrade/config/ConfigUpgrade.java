// Stands in for the upgrade tool's ConfigUpgrade: what the host knows comes from the settings the
// README lists.
package oracle.ias.upgrade.config;

import java.util.List;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * The base of a configuration upgrade plug-in. The host calls createUpgradeItems, then doUpgrade,
 * then getPostUpgradeText.
 */
public abstract class ConfigUpgrade
{
  protected List<ConfigUpgradeItem> m_upgradeItems;
  private final Logger logger;

  protected ConfigUpgrade(String pluginName, String displayName)
  {
    logger = Logger.getLogger(pluginName);
  }

  public abstract void createUpgradeItems() throws UpgradeException;

  public abstract void doUpgrade(UpgradeProgress progress) throws UpgradeException;

  public abstract String[] getPostUpgradeText() throws UpgradeException;

  public Logger getLogger()
  {
    return logger;
  }

  /**
   * The release of the source home; null when the setting is not given.
   */
  public String getSourceVersion()
  {
    return System.getProperty("upgrade.source.version");
  }

  /**
   * The release of the destination; null when the setting is not given.
   */
  public String getDestVersion()
  {
    return System.getProperty("upgrade.dest.version");
  }

  public String getComponentName()
  {
    return System.getProperty("upgrade.component.name");
  }

  public String getComponentDestApplDir()
  {
    return System.getProperty("upgrade.component.appl.dir");
  }

  public String getTempDirectory()
  {
    return System.getProperty("upgrade.temp.dir", System.getProperty("java.io.tmpdir"));
  }

  public boolean isRetainPorts()
  {
    return Boolean.getBoolean("upgrade.retain.ports");
  }

  public void logStartUpgradeItem(String name)
  {
    logger.log(ODLLevel.INFO, "Starting upgrade of " + name);
  }

  public void logFinishUpgradeItem(String name)
  {
    logger.log(ODLLevel.INFO, "Finished upgrade of " + name);
  }
}
