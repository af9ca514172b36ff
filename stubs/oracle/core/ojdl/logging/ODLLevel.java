// Stands in for the upgrade tool's logging levels.
package oracle.core.ojdl.logging;

import java.util.logging.Level;

/**
 * The log levels the plug-in uses, as java.util.logging levels.
 */
public class ODLLevel extends Level
{
  public static final Level ERROR = new ODLLevel("ERROR", Level.SEVERE.intValue());
  public static final Level WARNING = new ODLLevel("WARNING", Level.WARNING.intValue());
  public static final Level INFO = new ODLLevel("INFO", Level.INFO.intValue());
  public static final Level NOTIFICATION = new ODLLevel("NOTIFICATION", Level.CONFIG.intValue());
  public static final Level TRACE = new ODLLevel("TRACE", Level.FINE.intValue());

  protected ODLLevel(String name, int value)
  {
    super(name, value);
  }
}
