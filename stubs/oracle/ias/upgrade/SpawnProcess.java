// Stands in for the upgrade tool's SpawnProcess: it runs the command on this machine.
package oracle.ias.upgrade;

import java.io.File;
import java.io.IOException;

/**
 * Runs a command with the tool's output and waits for it.
 */
public class SpawnProcess
{
  /**
   * Runs the command in workingDir (the current directory when null) and returns its exit code.
   * The plug-in passes a timeout of 0, no limit, and the stand-in always waits until the end.
   */
  public int execute(String[] command, int timeoutSeconds, File workingDir)
    throws IOException, InterruptedException
  {
    return new ProcessBuilder(command).directory(workingDir).inheritIO().start().waitFor();
  }
}
