// Stands in for the upgrade tool's ResourceBundleManager: it reads the plug-in's own messages.
package oracle.ias.upgrade;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats the plug-in's messages, shipped as
 * oracle/ias/upgrade/config/discoverer/DiscoMessages.properties, with the given arguments.
 */
public final class ResourceBundleManager
{
  private static final String PLUGINS_BUNDLE =
    "oracle.ias.upgrade.config.discoverer.DiscoMessages";

  private ResourceBundleManager()
  {
  }

  public static String getPluginsString(String key)
  {
    return getPluginsString(key, new Object[0]);
  }

  public static String getPluginsString(String key, Object[] args)
  {
    return MessageFormat.format(
      ResourceBundle.getBundle(PLUGINS_BUNDLE).getString(key), args);
  }
}
