// Stands in for the upgrade tool's CopyFile.
package oracle.ias.upgrade.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import oracle.ias.upgrade.exception.CopyFileException;

/**
 * Copies files and names the copies.
 */
public class CopyFile
{
  /**
   * The name of a copy beside the file: the file's name with the suffix appended.
   */
  public String makeDestFile(String file, String suffix)
  {
    return file + suffix;
  }

  /**
   * Copies source over dest. The plug-in passes no filter and no append, so the stand-in takes
   * neither and copies the bytes.
   */
  public void copyFile(String source, String dest, Object filter, boolean append)
    throws CopyFileException
  {
    try
    {
      Files.copy(Paths.get(source), Paths.get(dest),
        StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e)
    {
      throw new CopyFileException("Cannot copy " + source + " to " + dest, e);
    }
  }
}
