/*
 * Produces the upgraded XML configuration. It parses the source file and adds the destination
 * instance path and component name under the activation element. It then carries four root
 * attributes over from the existing destination file and strips logging attributes and jinitiator
 * JVM entries. Finally it applies a bundled XSL stylesheet into a temporary file, which is copied
 * onto the destination. Every edit is made to the in-memory source document before the
 * transformation, which reads that document as its input.
 */
package oracle.ias.upgrade.config.discoverer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.CopyFileException;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.upgrade.util.CopyFile;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Applies an XSLT transformation to a document, based upon information
 * supplied in another document.
 *
 */
public final class DiscoXSLTConfigUpgradeItem extends ConfigUpgradeItem
{
  //The XSL stylesheet has all the rules needed to transform the
  //XML file from the earlier release.
  //The DOM Parser and XSLProcessor classes are used here.

  /**
   * Constructor
   * @param name The name to give the item.
   * @param sourceFileSpec The source configuration file path.
   *
   * @param destFileSpec The destination configuration file path.
   *
   * @param configUpgrade Discoverer Configuration Upgrade object.
   */
  public DiscoXSLTConfigUpgradeItem(String name, String sourceFileSpec,
    String destFileSpec, DiscoConfigUpgrade configUpgrade)
  {
    super(name,sourceFileSpec);
    logger = configUpgrade.getLogger();
    this.configUpgrade = configUpgrade;
    destConfigFile = destFileSpec;
  }

  // Public methods.
  public void doUpgrade() throws
    FileNotFoundException,
    IOException,
    XSLException,
    InvocationTargetException,
    XMLParseException,
    SAXException,
    CopyFileException,
    UpgradeException
  {
    if (!(new File(destConfigFile)).exists())
    {
      throw new UpgradeException(
      ResourceBundleManager.getPluginsString("DISCO_CONFIG_DOC_MISSING",
          new Object[] { destConfigFile } ));
    }
    URL in_xml_url = new URL( "file:///" + getSpec() );
    XMLDocument xmlDocument = null;
    DOMParser parser = new DOMParser();
    parser.setValidationMode(0);
    parser.setBaseURL(in_xml_url);
    parser.parse(in_xml_url);
    xmlDocument = parser.getDocument();

    NodeList nl = null;
    Node text = null;
    Node activation = null;
    Element oracleInstance = xmlDocument.createElement("oracleInstance");
    text = xmlDocument.createTextNode(HomeManager.getDestInstancePath());
    oracleInstance.appendChild(text);
    Element discovererComponentName =
      xmlDocument.createElement("discovererComponentName");
    text = xmlDocument.createTextNode(configUpgrade.getComponentName());
    discovererComponentName.appendChild(text);
    // The two new elements are attached only when exactly one activation element exists; with none
    // or several, they are created but never added to the document.
    nl = xmlDocument.getElementsByTagName(ELEMENT_ACTIVATION);
    if (nl.getLength() == 1)
    {
      activation = nl.item(0);
      activation.appendChild(oracleInstance);
      activation.appendChild(discovererComponentName);
    }

    boolean retain_ports = configUpgrade.isRetainPorts();
    //read values from destination file
    Properties destValues = readDestFileValues();
    // readDestFileValues never returns null, so this block is skipped only when the destination
    // root has none of the four attributes. In that case applicationURL on the source root is not
    // passed to updateAttribute at all.
    if (destValues != null && destValues.size() != 0)
    {
      //copy values from the destination file onto the root element;
      //applicationURL is cleared when ports are retained
      Element docElement = xmlDocument.getDocumentElement();
      String appUrl =
        destValues.getProperty(APPLICATION_URL);
      // Example: with ports retained, the destination's applicationURL value is ignored and "" is
      // passed instead. "" is also passed when the destination lacks applicationURL but has one of
      // the other three attributes.
      if (appUrl != null && retain_ports == false)
      {
        DiscoOpmnConfigUpgradeItem.updateAttribute(docElement,
        APPLICATION_URL, appUrl);
      }
      else
      {
        DiscoOpmnConfigUpgradeItem.updateAttribute(docElement,
        APPLICATION_URL,"");
      }

      String isWebCache = 
        destValues.getProperty(WEBCACHE);
      // The other three attributes are passed on only when present on the destination root;
      // otherwise the source document keeps whatever it had.
      if (isWebCache != null)
      {
        DiscoOpmnConfigUpgradeItem.updateAttribute(docElement, 
          WEBCACHE,isWebCache);
      }
      String isMetaRepAvl = 
      destValues.getProperty(META_REP_AVL);
      if (isMetaRepAvl != null)
      {
        DiscoOpmnConfigUpgradeItem.updateAttribute(docElement, 
            META_REP_AVL,isMetaRepAvl);
      }
      String useConnMgmt = 
        destValues.getProperty(USE_CONN_MGMT);
      if (useConnMgmt != null)
      {
        DiscoOpmnConfigUpgradeItem.updateAttribute(docElement, 
            USE_CONN_MGMT,useConnMgmt);
      }
    }

    // These removals happen before the stylesheet runs, so the transformation sees the document
    // without those attributes and entries.
    removeLogAttributes(xmlDocument, ELEMENT_SERVER);
    removeLogAttributes(xmlDocument, ELEMENT_VIEWER);
    removeLogAttributes(xmlDocument, ELEMENT_PLUS);
    removeLogAttributes(xmlDocument, ELEMENT_PORTLET);
    removeJInitiatorEntry(xmlDocument, ELEMENT_PLUS, "jvm");

    String tempFile = configUpgrade.getTempDirectory() + File.separator + getName();
    FileOutputStream out_xml = new FileOutputStream( tempFile , false );
    try
    {
      // The stylesheet is loaded from the classpath. The output stream is closed in finally even
      // if the transformation fails, and the copy onto the destination runs only after a
      // successful transformation.
      URL xsl_url = this.getClass().getResource("/oracle/ias/upgrade/config/discoverer/" + XSL_FILE_NAME);
      XSLProcessor processor = new XSLProcessor();
      XSLStylesheet stylesheet = processor.newXSLStylesheet(xsl_url);
      processor.processXSL(stylesheet, xmlDocument, out_xml);
    }
    finally
    {
      out_xml.close();
    }
    CopyFile cpF = new CopyFile();
    cpF.copyFile(tempFile, destConfigFile, null, false);
  }

  /**
   * Acts only when exactly one element has the tag. logLevel is always removed, plus useLogFile
   * for server and logKey for portlet.
   */
  private void removeLogAttributes(XMLDocument xmlDocument,  String tagName)
  {
    NodeList nl = xmlDocument.getElementsByTagName(tagName);
    Element elem = null;
    if (nl.getLength() == 1)
    {
      elem = (Element)nl.item(0);
      elem.removeAttribute("logLevel");
      if (ELEMENT_SERVER.equals(tagName))
      {
        elem.removeAttribute("useLogFile");
      }
      else if (ELEMENT_PORTLET.equals(tagName))
      {
        elem.removeAttribute("logKey");
      }
    }
  }

  /**
   * Removes the jvm elements named jinitiator from the plus element.
   */
  private void removeJInitiatorEntry(XMLDocument xmlDocument,
    String plusTagName, String jvmTagName)
  {
    // The jvm search covers the whole document, but removal happens only when exactly one plus
    // element exists and the jvm element's name attribute is exactly "jinitiator".
    NodeList nl = xmlDocument.getElementsByTagName(plusTagName);
    Element elem = null;
    Element plus = null;
    if (nl.getLength() == 1)
    {
      plus = (Element)nl.item(0);
    }
    nl = xmlDocument.getElementsByTagName(jvmTagName);
    for (int i = 0; i < nl.getLength(); i++)
    {
      elem = (Element)nl.item(i);
      if ("jinitiator".equals(
        elem.getAttribute("name")) && (plus != null))
      {
        plus.removeChild(elem);
      }
    }
  }

  /**
   * Returns an empty Properties when getDoc yields null. It copies only the attributes the
   * destination root actually has, so a caller can test presence by checking getProperty for null.
   */
  private Properties readDestFileValues() throws
    MalformedURLException,
    XMLParseException,
    SAXException,
    IOException,
    UpgradeException
  {
    Document doc  = DiscoOpmnConfigUpgradeItem.getDoc(destConfigFile);
    Properties prop = new Properties();
    if (doc != null)
    {
      Element root = doc.getDocumentElement();
      if (root.hasAttribute(APPLICATION_URL))
      {
        prop.setProperty(APPLICATION_URL,
          root.getAttribute(APPLICATION_URL));
      }     
      if (root.hasAttribute(WEBCACHE))
      {
        prop.setProperty(WEBCACHE,
          root.getAttribute(WEBCACHE));
      }
      if (root.hasAttribute(USE_CONN_MGMT))
      {
        prop.setProperty(USE_CONN_MGMT,
          root.getAttribute(USE_CONN_MGMT));
      }
      if (root.hasAttribute(META_REP_AVL))
      {
        prop.setProperty(META_REP_AVL,
          root.getAttribute(META_REP_AVL));
      }
    }
    return prop;
  }

  private DiscoConfigUpgrade configUpgrade = null;
  private Logger logger = null;
  String destConfigFile = null;
  /**
   * Resolved under the package path "/oracle/ias/upgrade/config/discoverer/" on the classpath.
   */
  private final String XSL_FILE_NAME =  "disco_upg_configuration.xsl";
  //activation element tag
  private final String ELEMENT_ACTIVATION = "activation";
  //server element tag
  private final String ELEMENT_SERVER = "server";
  //viewer element tag
  private final String ELEMENT_VIEWER = "viewer";
  //plus element tag
  private final String ELEMENT_PLUS = "plus";
  //portlet element tag
  private final String ELEMENT_PORTLET = "portlet";
  /**
   * Each of these four root attribute names is both read from the destination and written onto the
   * source document, so changing a name affects both sides.
   */
  private final String APPLICATION_URL = "applicationURL";
  private final String WEBCACHE = "webcache";
  private final String USE_CONN_MGMT = "useConnectionMgmt";
  private final String META_REP_AVL = "metadataReposAvailable";
}
