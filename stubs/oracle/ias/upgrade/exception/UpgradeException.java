// Stands in for the upgrade tool's UpgradeException.
package oracle.ias.upgrade.exception;

/**
 * A failed check or step of an upgrade.
 */
public class UpgradeException extends Exception
{
  public UpgradeException(String message)
  {
    super(message);
  }

  public UpgradeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
