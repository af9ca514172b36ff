// Stands in for the upgrade tool's ConfigUpgradeItem.
package oracle.ias.upgrade.config;

/**
 * One configuration document to upgrade: its name and the path of its source file.
 */
public class ConfigUpgradeItem
{
  private final String name;
  private final String spec;

  public ConfigUpgradeItem(String name, String spec)
  {
    this.name = name;
    this.spec = spec;
  }

  public String getName()
  {
    return name;
  }

  public String getSpec()
  {
    return spec;
  }
}
