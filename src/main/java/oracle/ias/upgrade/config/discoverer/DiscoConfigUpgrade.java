/*
 * Builds and runs the Discoverer plug-in's list of configuration upgrade items. createUpgradeItems
 * checks the source and destination version strings and confirms that three 10g files exist under
 * the source home. It then adds the configuration.xml item and, while isPrefServerPresent is true,
 * the preference, registry and OPMN items. doUpgrade walks whatever createUpgradeItems put into
 * m_upgradeItems. For each item, upgradeItem backs up the destination file, reports progress,
 * calls the item's own doUpgrade and then advances the progress count. All relative paths are
 * built once in the static initializer from fixed names joined with the platform separator.
 */
package oracle.ias.upgrade.config.discoverer;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgrade;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.upgrade.util.CopyFile;

public final class DiscoConfigUpgrade extends ConfigUpgrade
{

    public DiscoConfigUpgrade(String pluginName, String displayName)
    {
        // The logger comes from the base class and is cached here because every method below logs
        // through it.
        super(pluginName, displayName);
        logger = getLogger();
        isDestRemote = HomeManager.isDestHostRemote();
    }


    public void createUpgradeItems() throws UpgradeException
    {
        // A new list is made on each call, so calling this again replaces the earlier items
        // instead of adding duplicates.
        m_upgradeItems = new ArrayList<>();
        String sourceVer = getSourceVersion();
        String destVer = getDestVersion();
        // The check is a substring match, so "10.1.2.0.2" passes and "10.1.3" fails; a null
        // version skips the check entirely.
        if(sourceVer != null && sourceVer.indexOf(SOURCE_VERSION) == -1)
        {
            String msg = ResourceBundleManager.getPluginsString("DISCO_UNEXPECTED_SOURCE_VERSION", new Object[] {
                sourceVer
            });
            logger.log(ODLLevel.ERROR, msg);
            throw new UpgradeException(msg);
        }
        // Also a substring match: any destination version containing "11", such as "11.1.1", is
        // accepted.
        if(destVer != null && destVer.indexOf(DESTINATION_VERSION) == -1)
        {
            String msg = ResourceBundleManager.getPluginsString("DISCO_UNEXPECTED_DEST_VERSION", new Object[] {
                destVer
            });
            logger.log(ODLLevel.ERROR, msg);
            throw new UpgradeException(msg);
        }
        File sourceLocation = new File(HomeManager.getSourceHomePath());
        String sourceDir = sourceLocation.getAbsolutePath();
        // When any source file is missing this returns with an empty list, so doUpgrade then does
        // nothing instead of failing; the missing files have already been logged as warnings.
        if(!verifySourceUpgradeItemsExists(sourceDir))
            return;
        File destLocation = new File(HomeManager.getDestHomePath());
        String destDir = destLocation.getAbsolutePath();
        logger.log(ODLLevel.INFO, "Value of getComponentDestApplDir() is:" + getComponentDestApplDir());
        // Reads the 10g discoverer/config/configuration.xml under the source home and writes to
        // configuration/configuration.xml under the component's destination application directory.
        ConfigUpgradeItem confgXslConfigItem = new DiscoXSLTConfigUpgradeItem(CONFIGURATION_FILE, HomeManager.getSourceHomePath() + fileSeparator + CONFIGURATION_FILE_PATH_10G, getComponentDestApplDir() + fileSeparator + "configuration" + fileSeparator + CONFIGURATION_FILE, this);
        m_upgradeItems.add(confgXslConfigItem);
        // These three items write under the destination instance path rather than the application
        // directory, and each is backed up and upgraded after the configuration.xml item.
        if(isPrefServerPresent)
        {
            ConfigUpgradeItem prefConfigItem = new DiscoPreferenceConfigUpgradeItem(PREF_FILE, HomeManager.getSourceHomePath() + fileSeparator + PREF_FILE_PATH_10G, HomeManager.getDestInstancePath() + fileSeparator + getRelativePathPrefFile11g(), this);
            ConfigUpgradeItem registryConfigItem = new DiscoRegistryUpgradeItem(REG_KEY_FILE, HomeManager.getSourceHomePath() + fileSeparator + REG_FILE_PATH_10G, HomeManager.getDestInstancePath() + fileSeparator + getRelativePathRegKeyDcFile11g(), this);
            ConfigUpgradeItem opmnConfigItem = new DiscoOpmnConfigUpgradeItem(OPMN_XML_FILE, HomeManager.getSourceHomePath() + fileSeparator + OPMN_XML_PATH_10g, HomeManager.getDestInstancePath() + fileSeparator + OPMN_XML_PATH_11g, this);
            m_upgradeItems.add(prefConfigItem);
            m_upgradeItems.add(registryConfigItem);
            m_upgradeItems.add(opmnConfigItem);
        }
    }

    public void doUpgrade(UpgradeProgress progress) throws UpgradeException
    {
        try
        {
            // Items run in insertion order: configuration.xml, pref.txt, .reg_key.dc, then
            // opmn.xml. Items finished before a failure stay upgraded.
            for(ConfigUpgradeItem item : m_upgradeItems)
                upgradeItem(item, progress);
        }
        catch(Exception ex)
        {
            // Every exception, including an UpgradeException from an item, is rewrapped with the
            // same generic message and the original attached as the cause.
            logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("UNEXPECTED_EXCEPTION"), ex);
            throw new UpgradeException(ResourceBundleManager.getPluginsString("UNEXPECTED_EXCEPTION"), ex);
        }
    }

    public String[] getPostUpgradeText()
        throws UpgradeException
    {
        String upgradeText[] = {
            ResourceBundleManager.getPluginsString("DISCO_POST_UPGRADE_TEXT")
        };
        return upgradeText;
    }

    // Copies the file to a backup beside it unless such a backup already exists; copy errors are ignored.
    public String backupFile(String file)
    {
        CopyFile cpFile = new CopyFile();
        // The backup name is derived by CopyFile from the file name and the "_upgrade_backup"
        // suffix.
        String szBackupConfig = cpFile.makeDestFile(file, "_upgrade_backup");
        File backupFile = new File(szBackupConfig);
        // Keeping an existing backup means a second run does not replace the first run's copy of
        // the pre-upgrade file with already-upgraded content.
        if(!backupFile.exists())
            try
            {
                cpFile.copyFile(file, szBackupConfig, null, false);
            }
            catch(Exception exception) { }
        // The backup path is returned whether or not the copy was made or succeeded.
        return szBackupConfig;
    }

    public String getPreferenceServerComponentName()
    {
        // Both 11g relative path methods take the component name from here.
        return getComponentName();
    }

    public String getRelativePathPrefFile11g()
    {
        String compname = getPreferenceServerComponentName();
        // With component name C on a Unix host this yields "config/PreferenceServer/C/pref.txt",
        // which createUpgradeItems resolves against the destination instance path.
        return "config" + fileSeparator + PREF_SERVER_SYS_COMPONENT_TYPE + fileSeparator + compname + fileSeparator + PREF_FILE;
    }

    public String getRelativePathRegKeyDcFile11g()
    {
        String compname = getPreferenceServerComponentName();
        // Same layout as the pref.txt path, ending in ".reg_key.dc" instead.
        return "config" + fileSeparator + PREF_SERVER_SYS_COMPONENT_TYPE + fileSeparator + compname + fileSeparator + REG_KEY_FILE;
    }

    private boolean verifySourceUpgradeItemsExists(String oracleHome)
        throws UpgradeException
    {
        // A null or blank home is an error, not a missing-file case, so it throws rather than
        // returning false.
        if(oracleHome == null || oracleHome.trim().equals(""))
            throw new UpgradeException(ResourceBundleManager.getPluginsString("DISCO_INVALID_SOURCE_HOME"));
        // All three files are checked without stopping at the first miss, so every missing file
        // gets its own warning.
        boolean ret = true;
        File prefTxt = new File(oracleHome + fileSeparator + PREF_FILE_PATH_10G);
        if(!prefTxt.exists())
        {
            logger.log(ODLLevel.WARNING, ResourceBundleManager.getPluginsString("DISCO_SOURCE_FILE_MISSING", new Object[] {
                prefTxt
            }));
            ret = false;
        }
        File regKeyDC = new File(oracleHome + fileSeparator + REG_FILE_PATH_10G);
        if(!regKeyDC.exists())
        {
            logger.log(ODLLevel.WARNING, ResourceBundleManager.getPluginsString("DISCO_SOURCE_FILE_MISSING", new Object[] {
                regKeyDC
            }));
            ret = false;
        }
        File configXML = new File(oracleHome + fileSeparator + CONFIGURATION_FILE_PATH_10G);
        if(!configXML.exists())
        {
            logger.log(ODLLevel.WARNING, ResourceBundleManager.getPluginsString("DISCO_SOURCE_FILE_MISSING", new Object[] {
                configXML
            }));
            ret = false;
        }
        return ret;
    }

    /**
     * Order per item: backup, start log, progress notice, upgrade, finish log, count increment. If
     * the item's doUpgrade throws, the finish log and count increment are skipped.
     */
    private void upgradeItem(ConfigUpgradeItem item, UpgradeProgress progress)
        throws Exception
    {
        // The backup is taken before the item changes anything. The backed-up file is the
        // destination that the item overwrites.
        backupFile(getDestSpec(item));
        logStartUpgradeItem(item.getName());
        progress.processingConfigDoc(item.getName());
        // The casts reach each concrete class's doUpgrade. An item of any other type is backed up
        // and counted but not upgraded.
        if(item instanceof DiscoXSLTConfigUpgradeItem)
        {
            logger.log(ODLLevel.TRACE, ResourceBundleManager.getPluginsString("DISCO_UPGRADING_CONFIG", new Object[] {
                item.getName()
            }));
            ((DiscoXSLTConfigUpgradeItem)item).doUpgrade();
            logger.log(ODLLevel.TRACE, ResourceBundleManager.getPluginsString("DISCO_UPGRADED_CONFIG", new Object[] {
                item.getName()
            }));
        } else
        if(item instanceof DiscoPreferenceConfigUpgradeItem)
        {
            logger.log(ODLLevel.TRACE, ResourceBundleManager.getPluginsString("DISCO_UPGRADING_CONFIG", new Object[] {
                item.getName()
            }));
            ((DiscoPreferenceConfigUpgradeItem)item).doUpgrade();
            logger.log(ODLLevel.TRACE, ResourceBundleManager.getPluginsString("DISCO_UPGRADED_CONFIG", new Object[] {
                item.getName()
            }));
        } else
        if(item instanceof DiscoRegistryUpgradeItem)
        {
            logger.log(ODLLevel.TRACE, ResourceBundleManager.getPluginsString("DISCO_UPGRADING_CONFIG", new Object[] {
                item.getName()
            }));
            ((DiscoRegistryUpgradeItem)item).doUpgrade();
            logger.log(ODLLevel.TRACE, ResourceBundleManager.getPluginsString("DISCO_UPGRADED_CONFIG", new Object[] {
                item.getName()
            }));
        } else
        if(item instanceof DiscoOpmnConfigUpgradeItem)
        {
            logger.log(ODLLevel.TRACE, ResourceBundleManager.getPluginsString("DISCO_UPGRADING_CONFIG", new Object[] {
                item.getName()
            }));
            ((DiscoOpmnConfigUpgradeItem)item).doUpgrade();
            logger.log(ODLLevel.TRACE, ResourceBundleManager.getPluginsString("DISCO_UPGRADED_CONFIG", new Object[] {
                item.getName()
            }));
        }
        logFinishUpgradeItem(item.getName());
        progress.incCurrentCount();
    }

    // The destination file of one of this plug-in's items, or the spec of any other item.
    private static String getDestSpec(ConfigUpgradeItem item)
    {
        // Reads the package-visible destConfigFile field that each of the four item classes keeps.
        if(item instanceof DiscoXSLTConfigUpgradeItem)
            return ((DiscoXSLTConfigUpgradeItem)item).destConfigFile;
        if(item instanceof DiscoPreferenceConfigUpgradeItem)
            return ((DiscoPreferenceConfigUpgradeItem)item).destConfigFile;
        if(item instanceof DiscoRegistryUpgradeItem)
            return ((DiscoRegistryUpgradeItem)item).destConfigFile;
        if(item instanceof DiscoOpmnConfigUpgradeItem)
            return ((DiscoOpmnConfigUpgradeItem)item).destConfigFile;
        return item.getSpec();
    }

    private Logger logger;
    private boolean isDestRemote;
    protected static final String PREF_SERVER_SYS_COMPONENT_TYPE = "PreferenceServer";
    protected static final String DISCOVERER = "Discoverer";
    /**
     * A char, so string concatenation inserts the separator character itself.
     */
    private static final char fileSeparator;
    private static final String PREF_FILE = "pref.txt";
    private static final String REG_KEY_FILE = ".reg_key.dc";
    private static final String CONFIGURATION_FILE = "configuration.xml";
    private static final String OPMN_XML_FILE = "opmn.xml";
    private static final String PREF_FILE_PATH_10G;
    private static final String REG_FILE_PATH_10G;
    private static final String CONFIGURATION_FILE_PATH_10G;
    private static final String OPMN_XML_PATH_10g;
    private static final String OPMN_XML_PATH_11g;
    private static final String SOURCE_VERSION = "10.1.2";
    private static final String DESTINATION_VERSION = "11";
    /**
     * Static and not final; it starts true, so by default createUpgradeItems adds all four items.
     */
    private static boolean isPrefServerPresent = true;

    static 
    {
        // The separator must be set before the path constants below, which are built from it.
        fileSeparator = File.separatorChar;
        // On Unix this gives "discoverer/util/pref.txt", relative to the source home.
        PREF_FILE_PATH_10G = "discoverer" + fileSeparator + "util" + fileSeparator + PREF_FILE;
        REG_FILE_PATH_10G = "discoverer" + fileSeparator + REG_KEY_FILE;
        CONFIGURATION_FILE_PATH_10G = "discoverer" + fileSeparator + "config" + fileSeparator + CONFIGURATION_FILE;
        OPMN_XML_PATH_10g = "opmn" + fileSeparator + "conf" + fileSeparator + OPMN_XML_FILE;
        // Relative to the destination instance path, giving "config/OPMN/opmn/opmn.xml" on Unix.
        OPMN_XML_PATH_11g = "config" + fileSeparator + "OPMN" + fileSeparator + "opmn" + fileSeparator + OPMN_XML_FILE;
    }
}
