// Stands in for the upgrade tool's CopyFileException.
package oracle.ias.upgrade.exception;

/**
 * A file that could not be copied.
 */
public class CopyFileException extends Exception
{
  public CopyFileException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
