// Stands in for the upgrade tool's UpgradeProgress: it prints each item and counts them.
package oracle.ias.upgrade;

/**
 * Reports the configuration documents being upgraded and counts the finished ones.
 */
public class UpgradeProgress
{
  private int currentCount = 0;

  public void processingConfigDoc(String name)
  {
    System.out.println("Upgrading " + name);
  }

  public void incCurrentCount()
  {
    currentCount++;
  }

  public int getCurrentCount()
  {
    return currentCount;
  }
}
