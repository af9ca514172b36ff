/*
 * Drives DiscoConfigUpgrade with createUpgradeItems and then doUpgrade, the same call order as
 * UpgradeRunner. It runs against a 10.1.2 source home and an 11 instance that makeHomes builds
 * under a temporary directory before each test. The homes, releases and component name reach the
 * plug-in only through system properties, which set records so that clearSettings can remove them
 * after each test. Each test then reads the four destination files back, as text or by XPath, or
 * checks the message of the UpgradeException the run throws.
 */
package oracle.ias.upgrade.config.discoverer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathFactory;

import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/**
 * Runs the plug-in as the runner does, on a made-up 10.1.2 home and 11 instance.
 */
class DiscoConfigUpgradeTest
{
  /**
   * JUnit gives each test its own directory, so files one test writes or deletes never reach
   * another.
   */
  @TempDir
  Path dir;
  /**
   * Names of every property set has touched, kept so that clearSettings removes them all,
   * including values a test changed later.
   */
  private final List<String> settings = new ArrayList<>();
  private Path src;
  /**
   * The four 11 targets, which tests compare or parse after a run.
   */
  private Path configXml;
  private Path prefTxt;
  private Path regKey;
  private Path opmnXml;
  private Path script;

  @BeforeEach
  void makeHomes() throws IOException
  {
    src = dir.resolve("home1012");
    Path inst = dir.resolve("inst11");
    Path prefDir = inst.resolve("config/PreferenceServer/disco_1");
    set("upgrade.source.home", src.toString());
    set("upgrade.dest.home", dir.resolve("home11").toString());
    set("upgrade.dest.instance", inst.toString());
    set("upgrade.source.version", "10.1.2.0.2");
    set("upgrade.dest.version", "11.1.1.0.0");
    set("upgrade.component.name", "disco_1");
    set("upgrade.component.appl.dir", dir.resolve("appl").toString());
    set("upgrade.temp.dir", Files.createDirectories(dir.resolve("tmp")).toString());
    // MaxRows, both section headers and the first comment are expected to survive the upgrade,
    // while JInitiatorVersion and CacheFlushPercentage are expected to go together with their
    // comment lines.
    write(src.resolve("discoverer/util/pref.txt"), "# Preferences file\n[Application]\n"
      + "JInitiatorVersion = 1.3.1.22\n# its comment\n# another\nCacheFlushPercentage = 25\n"
      + "# cache comment\nMaxRows = 10\n[Session Manager]\nSessionTimeout = 900\n");
    write(src.resolve("discoverer/.reg_key.dc"), "registry 10.1.2\n");
    // The log attributes and the jinitiator jvm here are expected to be gone after the upgrade,
    // and applicationURL is expected to lose to the destination's value.
    write(src.resolve("discoverer/config/configuration.xml"), "<configuration "
      + "applicationURL=\"http://old/x\"><activation/><server logLevel=\"e\" useLogFile=\"t\"/>"
      + "<portlet logLevel=\"e\" logKey=\"k\"/><plus logLevel=\"i\"><jvm name=\"jinitiator\"/>"
      + "<jvm name=\"sun\"/></plus></configuration>");
    // Release 10 marks source values: every x element gets v="10" and the working dirs become
    // /10/s and /10/p.
    write(src.resolve("opmn/conf/opmn.xml"), opmn("Discoverer", "10", "ServicesStatus", ""));
    configXml = write(dir.resolve("appl/configuration/configuration.xml"), "<configuration "
      + "applicationURL=\"http://new/d\" webcache=\"true\" useConnectionMgmt=\"false\" "
      + "metadataReposAvailable=\"true\"/>");
    // Placeholder text for this target and the next, so a test can tell whether an item overwrote
    // them.
    prefTxt = write(prefDir.resolve("pref.txt"), "11\n");
    regKey = write(prefDir.resolve(".reg_key.dc"), "11\n");
    // Uses the instance's component name and an extra environment element that the opmn test
    // expects to survive once.
    opmnXml = write(inst.resolve("config/OPMN/opmn/opmn.xml"),
      opmn("disco_1", "11", "ServicesStatus", "<environment/>"));
    script = write(inst.resolve("Discoverer/disco_1/util/migrateprefs.sh"),
      "#!/bin/sh\necho \"$@\" > \"$0.args\"\n");
    // The script must be executable for the registry item to run it, so the test asserts this
    // here.
    assertTrue(script.toFile().setExecutable(true));
  }

  @AfterEach
  void clearSettings()
  {
    settings.forEach(System::clearProperty);
  }

  @Test
  void planRunsFourItemsInOrderIntoTheirTargets() throws Exception
  {
    // Read before the run, so each target can be shown to have changed.
    List<String> before = contents("");
    List<String> names = new ArrayList<>();
    run(new UpgradeProgress()
    {
      @Override
      public void processingConfigDoc(String name)
      {
        names.add(name);
      }
    });
    // The plan order that contents and the backup comparison also follow.
    assertEquals(List.of("configuration.xml", "pref.txt", ".reg_key.dc", "opmn.xml"), names);
    List<String> after = contents("");
    for (int i = 0; i < before.size(); i++)
    {
      // Each target must differ from its starting text after the run.
      assertNotEquals(before.get(i), after.get(i), "target " + i);
    }
  }

  @Test
  void wrongVersionsAreRefused()
  {
    set("upgrade.source.version", "9.0.4");
    // The source version is restored before the destination version is changed, so only one
    // version is wrong in each run.
    assertEquals(message("DISCO_UNEXPECTED_SOURCE_VERSION", "9.0.4"),
      assertThrows(UpgradeException.class, () -> run(new UpgradeProgress())).getMessage());
    set("upgrade.source.version", "10.1.2.0.2");
    set("upgrade.dest.version", "10.1.3");
    assertEquals(message("DISCO_UNEXPECTED_DEST_VERSION", "10.1.3"),
      assertThrows(UpgradeException.class, () -> run(new UpgradeProgress())).getMessage());
  }

  @Test
  void missingSourceFilePlansNothing() throws Exception
  {
    // Removing a single source file is expected to empty the whole plan: the count stays 0, and
    // pref.txt keeps its placeholder even though its own source still exists.
    Files.delete(src.resolve("discoverer/.reg_key.dc"));
    assertEquals(0, run(new UpgradeProgress()).getCurrentCount());
    assertEquals("11\n", Files.readString(prefTxt));
  }

  @Test
  void postUpgradeTextIsThePluginsMessage() throws Exception
  {
    assertEquals(List.of(message("DISCO_POST_UPGRADE_TEXT")),
      List.of(new DiscoConfigUpgrade("p", "d").getPostUpgradeText()));
  }

  @Test
  void runBacksUpEachDestinationAndCountsFourItems() throws Exception
  {
    List<String> before = contents("");
    assertEquals(4, run(new UpgradeProgress()).getCurrentCount());
    // The text each target held before the run must sit in a copy named with the _upgrade_backup
    // suffix.
    assertEquals(before, contents("_upgrade_backup"));
  }

  @Test
  void configurationXmlTakesInstanceAndDestinationAttributes() throws Exception
  {
    run(new UpgradeProgress());
    assertEquals(dir.resolve("inst11").toString(),
      xpath(configXml, "/configuration/activation/oracleInstance"));
    assertEquals("disco_1", xpath(configXml, "/configuration/activation/discovererComponentName"));
    assertEquals("http://new/d true false true", xpath(configXml, "concat(/*/@applicationURL,' ',"
      + "/*/@webcache,' ',/*/@useConnectionMgmt,' ',/*/@metadataReposAvailable)"));
    // None of the three log attributes may remain, no jinitiator jvm may remain, and the jvm left
    // under plus must be sun.
    assertEquals("0 0 sun", xpath(configXml, "concat(count(//@logLevel|//@useLogFile|//@logKey),"
      + "' ',count(//jvm[@name='jinitiator']),' ',//plus/jvm/@name)"));
  }

  @Test
  void missingDestinationConfigurationFails() throws Exception
  {
    Files.delete(configXml);
    // failure unwraps the cause, whose message names the missing destination path.
    assertEquals(message("DISCO_CONFIG_DOC_MISSING", configXml), failure().getMessage());
  }

  @Test
  void prefTxtDropsRemovedAndDefaultInternalPreferences() throws Exception
  {
    run(new UpgradeProgress());
    assertEquals("# Preferences file\n[Application]\nMaxRows = 10\n[Session Manager]\n"
      + "SessionTimeout = 900\n", Files.readString(prefTxt));
  }

  @Test
  void failingItemStopsTheRun() throws Exception
  {
    // An unclosed section header makes the second item fail, and the third and fourth targets keep
    // their 11 text, which shows that the run stopped there.
    write(src.resolve("discoverer/util/pref.txt"), "[Application\nMaxRows = 10\n");
    assertEquals(message("DISCO_CONFIG_FILE_CORRUPT", "pref.txt"), failure().getMessage());
    assertEquals("11\n", Files.readString(regKey));
    assertTrue(Files.readString(opmnXml).contains("working-dir=\"/11/s\"><x v=\"11\"/>"));
  }

  @Test
  void registryIsCopiedAndMigrationScriptRun() throws Exception
  {
    run(new UpgradeProgress());
    assertEquals("registry 10.1.2\n", Files.readString(regKey));
    // The arguments the script echoed into the .args file must be -force -from 1012.
    assertEquals("-force -from 1012\n", Files.readString(Path.of(script + ".args")));
  }

  @Test
  void registryNeedsTheScriptAndALocalDestination() throws Exception
  {
    Files.delete(script);
    // With the script gone, the item fails and names the script's path. A script is then restored,
    // so the second check fails only because the destination is remote.
    assertEquals(message("DISCO_DEST_FILE_MISSING", script), failure().getMessage());
    write(script, "#!/bin/sh\n");
    set("upgrade.dest.remote", "true");
    assertEquals(message("DISCO_TARGET_REMOTE"), failure().getMessage());
  }

  @Test
  void opmnTakesSourceProcessTypesAndKeepsWorkingDirs() throws Exception
  {
    run(new UpgradeProgress());
    String component = "//ias-component[@id='disco_1']";
    // Every process type must take the source's x children (v=10), while SessionServer and
    // PreferenceServer keep their 11 working dirs and the single environment element stays.
    assertEquals("10 10 10 /11/s /11/p 1", xpath(opmnXml, "concat("
      + component + "/process-type[@id='SessionServer']/x/@v,' '," + component
      + "/process-type[@id='PreferenceServer']/x/@v,' '," + component
      + "/process-type[@id='ServicesStatus']/x/@v,' '," + component
      + "/process-type[@id='SessionServer']/@working-dir,' '," + component
      + "/process-type[@id='PreferenceServer']/@working-dir,' ',count(" + component
      + "/environment))"));
  }

  @Test
  void opmnWithoutComponentOrProcessTypeFails() throws Exception
  {
    // First no component has the instance's name, then ServicesStatus is missing; either case must
    // count as a corrupt opmn.xml.
    write(opmnXml, opmn("other", "11", "ServicesStatus", ""));
    assertEquals(message("DISCO_CONFIG_FILE_CORRUPT", "opmn.xml"), failure().getMessage());
    write(opmnXml, opmn("disco_1", "11", "Other", ""));
    assertEquals(message("DISCO_CONFIG_FILE_CORRUPT", "opmn.xml"), failure().getMessage());
  }

  /**
   * Returns the same progress object it was given, so that callers can read its count.
   */
  private UpgradeProgress run(UpgradeProgress progress) throws UpgradeException
  {
    DiscoConfigUpgrade upgrade = new DiscoConfigUpgrade("DiscoConfigUpgrade", "Test");
    upgrade.createUpgradeItems();
    upgrade.doUpgrade(progress);
    return progress;
  }

  /**
   * The cause of the run's failure, which must come out with the UNEXPECTED_EXCEPTION message.
   */
  private Throwable failure()
  {
    UpgradeException e = assertThrows(UpgradeException.class, () -> run(new UpgradeProgress()));
    assertEquals(message("UNEXPECTED_EXCEPTION"), e.getMessage());
    // The cause carries the failing item's own message.
    return e.getCause();
  }

  /**
   * The text of each 11 file, in plan order, read from the file's path plus the suffix.
   */
  private List<String> contents(String suffix) throws IOException
  {
    List<String> texts = new ArrayList<>();
    for (Path target : List.of(configXml, prefTxt, regKey, opmnXml))
    {
      // An empty suffix reads the target itself, and _upgrade_backup reads the backup beside it.
      texts.add(Files.readString(Path.of(target + suffix)));
    }
    return texts;
  }

  private static String message(String key, Object... args)
  {
    return ResourceBundleManager.getPluginsString(key, args);
  }

  private static String opmn(String component, String release, String lastType, String other)
  {
    // Builds one ias-component that holds other and three process types, with release filling
    // /release/s, /release/p and every x v. For example, opmn("disco_1", "11", "Other", "") gives
    // a component without ServicesStatus.
    return "<opmn><process-manager><ias-instance><ias-component id=\"" + component + "\">" + other
      + "<process-type id=\"SessionServer\" working-dir=\"/" + release + "/s\"><x v=\"" + release
      + "\"/></process-type><process-type id=\"PreferenceServer\" working-dir=\"/" + release
      + "/p\"><x v=\"" + release + "\"/></process-type><process-type id=\"" + lastType
      + "\"><x v=\"" + release + "\"/></process-type></ias-component></ias-instance>"
      + "</process-manager></opmn>";
  }

  private static String xpath(Path file, String expression) throws Exception
  {
    // The path string is used as the InputSource's system id, so the file itself is parsed, and
    // evaluate returns the string value of the expression.
    return XPathFactory.newInstance().newXPath()
      .evaluate(expression, new InputSource(file.toString()));
  }

  private void set(String name, String value)
  {
    // The name is recorded before the property is set, so clearSettings also removes properties
    // that a test overrides.
    settings.add(name);
    System.setProperty(name, value);
  }

  private static Path write(Path file, String text) throws IOException
  {
    // Parent directories are created so that the nested home and instance paths need no setup, and
    // the written path is returned for makeHomes to keep.
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text);
  }
}
