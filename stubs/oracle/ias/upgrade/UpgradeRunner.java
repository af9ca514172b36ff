// Stands in for the upgrade tool's start: it does the host's part for this one plug-in.
package oracle.ias.upgrade;

import oracle.ias.upgrade.config.discoverer.DiscoConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * Plans and runs the upgrade with the settings the README lists, then prints the
 * post-upgrade text. An UpgradeException prints its message and exits with 1.
 */
public final class UpgradeRunner
{
  public static void main(String[] args)
  {
    DiscoConfigUpgrade upgrade =
      new DiscoConfigUpgrade("DiscoConfigUpgrade", "Component configuration");
    UpgradeProgress progress = new UpgradeProgress();
    try
    {
      upgrade.createUpgradeItems();
      upgrade.doUpgrade(progress);
      System.out.println("Upgraded items: " + progress.getCurrentCount());
      for (String line : upgrade.getPostUpgradeText())
      {
        System.out.println(line);
      }
    }
    catch (UpgradeException e)
    {
      System.err.println(e.getMessage());
      System.exit(1);
    }
  }
}
