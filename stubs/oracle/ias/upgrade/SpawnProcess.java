// Stands in for the upgrade tool's SpawnProcess: it runs the command on this machine.
package oracle.ias.upgrade;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command with the tool's output and waits for it.
 */
public class SpawnProcess
{
  /**
   * Runs the command in workingDir (the current directory when null) and returns its exit code;
   * a timeout of 0 waits until it ends, and a command still running after the timeout gives -1.
   */
  public int execute(String[] command, int timeoutSeconds, File workingDir)
    throws IOException, InterruptedException
  {
    Process process =
      new ProcessBuilder(command).directory(workingDir).inheritIO().start();
    if (timeoutSeconds > 0 &&
      !process.waitFor(timeoutSeconds, TimeUnit.SECONDS))
    {
      process.destroy();
      return -1;
    }
    return process.waitFor();
  }
}
