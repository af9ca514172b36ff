/*
 * Migrates the preference registry. It checks that the destination file and a platform-specific
 * migrateprefs script under the destination instance exist, copies the source registry onto the
 * destination, then runs the script with fixed arguments. The script runs only when the
 * destination host is local; for a remote host the copy has already been made when the
 * UpgradeException is thrown.
 */
package oracle.ias.upgrade.config.discoverer;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.SpawnProcess;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.CopyFileException;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.upgrade.util.CopyFile;

/**
 * Copies the registry file to the destination and runs the
 * preference migration script.
 *
 */
public class DiscoRegistryUpgradeItem extends ConfigUpgradeItem
{
  //
  //  Constructors.
  //

  /**
   * Constructor
   *
   * @param name The name to give the item.
   * @param sourceFileSpec The source registry file path.
   *
   * @param destFileSpec The destination regkeys file path.
   *
   * @param configUpgrade Discoverer Configuration Upgrade object.
   */
  public DiscoRegistryUpgradeItem(String name,
    String sourceFileSpec, String destFileSpec,
    DiscoConfigUpgrade configUpgrade)
  {
    super(name,sourceFileSpec);
    logger = configUpgrade.getLogger();
    this.configUpgrade = configUpgrade;
    destConfigFile = destFileSpec;
  }

  // Public methods.
  public void doUpgrade() throws
    IOException, CopyFileException,
    InterruptedException, UpgradeException
  {
    if (!(new File(destConfigFile)).exists())
    {
      throw new UpgradeException(
      ResourceBundleManager.getPluginsString("DISCO_CONFIG_DOC_MISSING",
          new Object[] {destConfigFile} ));
    }
    String command = null;
    Vector args = new Vector();
    String osName = System.getProperty("os.name");
    
    // The path is destination instance, DISCOVERER, preference server component, then util. It
    // ends in migrateprefs.bat when os.name contains "Windows" and in migrateprefs.sh otherwise.
    command = HomeManager.getDestInstancePath()
      + File.separatorChar + DiscoConfigUpgrade.DISCOVERER + File.separatorChar +
      configUpgrade.getPreferenceServerComponentName() +
      File.separatorChar + "util" + File.separatorChar;
      
    if (osName.indexOf("Windows") != -1)
    {
      command += "migrateprefs.bat";
    }
    else
    {
      command += "migrateprefs.sh";
    }
    // This is checked before the copy, so a missing script leaves the destination file untouched.
    if (!(new File(command)).exists())
    {
      throw new UpgradeException(
        ResourceBundleManager.getPluginsString("DISCO_DEST_FILE_MISSING",
        new Object[] {command}));
    }
    // The script path is the first array element, followed by three fixed arguments passed exactly
    // as written.
    args.add(command);
    args.add("-force");
    args.add("-from");
    args.add("1012");
    String[] cmdLineArgs = new String[args.size()];
    args.copyInto(cmdLineArgs);
    // Each argument is logged as its own TRACE entry before any file is changed.
    for (int i = 0; i < args.size(); i++)
    {
      logger.log(ODLLevel.TRACE, "args[" + i + "]=" + args.elementAt(i));
    }
    (new CopyFile()).copyFile(getSpec(), destConfigFile, null, false);
    if (!HomeManager.isDestHostRemote())
    {
      SpawnProcess sp = new SpawnProcess();
      sp.execute(cmdLineArgs, 0, null);
    }
    else
    {
      throw new UpgradeException(
      ResourceBundleManager.getPluginsString("DISCO_TARGET_REMOTE"));
    }
  }

  private DiscoConfigUpgrade configUpgrade = null;
  private Logger logger = null;
  String destConfigFile = null;
}
