/*
 * Rewrites a preferences configuration file. It drops entries that a classpath template marks as
 * removed, and entries marked internal that still hold their default value, and keeps the other
 * lines as they were. doUpgrade first loads the template into oldPrefMap, then streams the source
 * file through upgradeOldPrefs into a temporary file, and finally copies that file over the
 * destination. upgradeOldPrefs looks every key up in oldPrefMap, so the template must be loaded
 * before it runs.
 */
package oracle.ias.upgrade.config.discoverer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.CopyFileException;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.upgrade.util.CopyFile;

public class DiscoPreferenceConfigUpgradeItem extends ConfigUpgradeItem
{
  //The config file is processed line by line through a
  //BufferedReader and BufferedWriter.
  //The template file here has the old preferences.
  private static final String PREF_UPGRADE_FILE = "disco_upg_preference.txt";
  /**
   * Splits the template fields, joins type and key into the map key, and marks comments in both
   * the template and the config file.
   */
  private static final String TEMPLATE_PREF_SEPARATOR = "#";

  public DiscoPreferenceConfigUpgradeItem(String name,
    String sourceFileSpec, String destFileSpec,
    DiscoConfigUpgrade configUpgrade)
  {
    super(name, sourceFileSpec);
    logger = configUpgrade.getLogger();
    this.configUpgrade = configUpgrade;
    destConfigFile = destFileSpec;
  }

  /**
   * Throws UpgradeException before writing anything if the destination file is absent. The
   * filtered output goes first to a file named after this item in the temporary directory, and it
   * is copied onto the destination only after both streams are closed.
   */
  public void doUpgrade() throws
    CopyFileException,
    IOException,
    UpgradeException
  {
    if (!(new File(destConfigFile)).exists())
    {
      throw new UpgradeException(
      ResourceBundleManager.getPluginsString("DISCO_CONFIG_DOC_MISSING",
        new Object[] { destConfigFile }));
    }
    String tempFile = configUpgrade.getTempDirectory() + File.separator +
      getName();
    PrintWriter out = new PrintWriter(new BufferedWriter
      (new FileWriter(new File(tempFile))));
    BufferedReader in = new BufferedReader
      (new FileReader(new File(getSpec())));
    try
    {
      getPefUpgradeInfo(PREF_UPGRADE_FILE);
      upgradeOldPrefs(in, out);
      out.flush();
    }
    finally
    {
      out.close();
      in.close();
    }
    CopyFile cpF = new CopyFile();
    cpF.copyFile(tempFile, destConfigFile, null, false);
  }

  /**
   * Each non-comment template line has the form type#key#default, optionally followed by #internal
   * and #removed flags. For example, "user#Foo#1#true" yields a Pref keyed "user#Foo" with default
   * "1", internal true and removed false. A later line with the same type and key replaces an
   * earlier one.
   */
  private void getPefUpgradeInfo(String prefUpgradeFile) throws IOException
  {
    oldPrefMap = new HashMap();
    InputStream fis = this.getClass().getResourceAsStream
        ("/oracle/ias/upgrade/config/discoverer/" + prefUpgradeFile);
    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
    String line = null;
    StringTokenizer st = null;
    int minimumTokens = 3;
    boolean isInternal = false;
    boolean isRemoved = false;
    while ((line = reader.readLine()) != null)
    {
      line = line.trim();
      if (line.startsWith(TEMPLATE_PREF_SEPARATOR)) //comment line
      {
        continue;
      }
      st = new StringTokenizer(line, TEMPLATE_PREF_SEPARATOR);
      // StringTokenizer skips empty tokens, so a blank line or one like "a##b" yields fewer than
      // three fields and is only logged.
      if (st.countTokens() < minimumTokens)
      {
        logger.log(ODLLevel.NOTIFICATION,
          "Invalid line in template file " + line);
        continue;
      }
      //optional flags default to false for each template line
      isInternal = false;
      isRemoved = false;
      String type = st.nextToken();
      String key = st.nextToken();
      String defaultValue = st.nextToken();
      if (st.hasMoreTokens())
      {
        // parseBoolean gives true only for "true" in any letter case; any other text leaves the
        // flag false.
        isInternal = (Boolean.parseBoolean(st.nextToken()));
      }
      if (st.hasMoreTokens())
      {
        isRemoved = (Boolean.parseBoolean(st.nextToken()));
      }
      Pref pref = new Pref(type, key, defaultValue, isInternal, isRemoved);
      String mapKey = type + TEMPLATE_PREF_SEPARATOR + key;
      oldPrefMap.put(mapKey, pref);
    }
    reader.close();
  }

  /**
   * Reads the config as [type] sections of key=value lines. Blank lines, '#' lines before the
   * first section, section headers and key=value lines that are not dropped are written out. Lines
   * without '=' and key=value lines before any section are not written at all. Example: with the
   * template line "user#Foo#1#true", "Foo = 1" under [user] is dropped, while "Foo = 2" is written
   * unchanged.
   */
  private void upgradeOldPrefs(BufferedReader in, PrintWriter out)
    throws IOException, UpgradeException
  {
    String line = null;
    String originalLine = null;
    int index = 0;
    String type = null;
    String key = null;
    String value = null;
    boolean isHeader = true;
    boolean ignoreMultiLineComment = false;
    while ((line = in.readLine()) != null)
    {
      originalLine = line;
      line = line.trim();
      if (line.length() == 0)
      {
        out.println(originalLine);
        continue;
      }
      // isHeader stays true until the first section header, so leading comment lines are copied
      // whatever ignoreMultiLineComment holds.
      if (isHeader && line.startsWith(TEMPLATE_PREF_SEPARATOR))
      {
        out.println(originalLine);
        continue;
      }
      if (line.startsWith("["))
      {
        index = line.indexOf(']');
        if (index == -1)
        {
          logger.log(ODLLevel.TRACE, "Missing ']': " + " " + line);
          throw new UpgradeException(
          ResourceBundleManager.getPluginsString("DISCO_CONFIG_FILE_CORRUPT",
          new Object[] { getName() }));
        }
        isHeader = false;
        // The type is the text between '[' and the first ']', so "[user] x" gives "user"; any text
        // after ']' is not used.
        type = line.substring(1, index);
        out.println(originalLine);
        continue;
      }
      index = line.indexOf('#');
      // A full-line comment that follows a dropped preference is left out, because the flag set
      // for that preference stays true until the next key=value line.
      if (index == 0 && !ignoreMultiLineComment)
      {
        out.println(originalLine);
        continue;
      }
      // Cutting at the first '#' also cuts a '#' that sits inside a value, and the shortened value
      // is what gets compared with the template default.
      if (index != -1)
      {
        //ignore comment on the current line
        line = line.substring(0, index);
      }
      index = line.indexOf('=');
      if (index == -1)
      {
        //ignore lines that do not have keys and values
        continue;
      }
      if (type == null)
      {
        //If there is no group name (such as [user], etc) before the key-value
        //pairs, then the current content will be not processed.
        continue;
      }

      key = line.substring(0, index).trim();
      // Key and value are trimmed, so "Foo = 1 " matches a default of "1".
      value = line.substring(index + 1, line.length()).trim();
      Pref pref = null;
      // Resetting the flag here means each key=value line decides afresh whether the comments
      // after it are skipped.
      ignoreMultiLineComment = false;

      //check each key under each type if it is internal or removed
      pref = (Pref) oldPrefMap.get(type + TEMPLATE_PREF_SEPARATOR + key);
      if (pref != null && pref.isRemoved())
      {
        ignoreMultiLineComment = true;
        //removed preference,
        //ignore all comments till next pref
      }
      else if (pref != null && pref.isInternal() &&
        pref.getDefaultValue().equals(value))
      {
        ignoreMultiLineComment = true;
        //if it is internal and the value has not changed, then 
        //ignore the pref and all its comments
      }
      else
      {
        //all other prefs are logged and written out unchanged
        logger.log(ODLLevel.NOTIFICATION,
          "Unknown preference: " + type + "#" + key + "=" + value);
        out.println(originalLine);
      }
    }
  }

  private DiscoConfigUpgrade configUpgrade = null;
  private Logger logger = null;
  String destConfigFile = null;
  private Map oldPrefMap = null;
}
