/*
 * Merges Discoverer process settings from a 10g opmn.xml into the 11g opmn.xml in place. doUpgrade
 * parses both files and finds the ias-component element: by the plug-in's component name in 11g
 * and by "Discoverer" in 10g. It records the 11g working-dir of the PreferenceServer and
 * SessionServer process-types. It then swaps the SessionServer, PreferenceServer and
 * ServicesStatus process-types for deep copies of their 10g versions and puts the recorded
 * working-dir values back. Each lookup failure throws UpgradeException before persist runs, so the
 * destination file is written only once every replacement has succeeded.
 */
package oracle.ias.upgrade.config.discoverer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DiscoOpmnConfigUpgradeItem extends ConfigUpgradeItem
{

    public DiscoOpmnConfigUpgradeItem(String name, String sourceFileSpec, String destFileSpec, DiscoConfigUpgrade configUpgrade)
    {
        // The 10g source path becomes the base class spec; the 11g path is kept in destConfigFile,
        // which DiscoConfigUpgrade reads to back up the file before this runs.
        super(name, sourceFileSpec);
        logger = configUpgrade.getLogger();
        this.configUpgrade = configUpgrade;
        destConfigFile = destFileSpec;
    }

    public void doUpgrade()
        throws MalformedURLException, FileNotFoundException, UpgradeException, XMLParseException, SAXException, IOException, TransformerConfigurationException, TransformerException
    {
        // The 11g file is merged into, not created, so it must already exist.
        if(!(new File(destConfigFile)).exists())
            throw new UpgradeException(ResourceBundleManager.getPluginsString("DISCO_CONFIG_DOC_MISSING", new Object[] {
                destConfigFile
            }));
        Document doc_11g = getDoc(destConfigFile);
        logger.log(ODLLevel.TRACE, "Got 11g Opmn Document");
        Node upgradedDiscoOpmn_11g = getComponent(doc_11g, configUpgrade.getComponentName());
        logger.log(ODLLevel.TRACE, "Got 11g Discoverer opmn content");
        Document doc_10g = getDoc(getSpec());
        logger.log(ODLLevel.TRACE, "Got 10g Opmn Document");
        Node discoOpmn_10g = getComponent(doc_10g, DiscoConfigUpgrade.DISCOVERER);
        logger.log(ODLLevel.TRACE, "Got 10g Discoverer opmn content");
        // Captured before the replacements, because each imported 10g element brings its own
        // working-dir value.
        String prefServerWorkingDir_11g = getWorkingDir(upgradedDiscoOpmn_11g, PROCESS_TYPE, PREFERENCE_SERVER);
        String sessServerWorkingDir_11g = getWorkingDir(upgradedDiscoOpmn_11g, PROCESS_TYPE, SESSION_SERVER);
        // Each replacement removes the 11g element and appends the imported 10g one, so after the
        // three calls these process-types are the last children, in the order SessionServer,
        // PreferenceServer, ServicesStatus.
        upgradedDiscoOpmn_11g = replaceNode(doc_11g, upgradedDiscoOpmn_11g, discoOpmn_10g, PROCESS_TYPE, ID, SESSION_SERVER);
        logger.log(ODLLevel.TRACE, "Read 10g SessionServer process-type and move it to upgraded Disco Opmn content");
        upgradedDiscoOpmn_11g = replaceNode(doc_11g, upgradedDiscoOpmn_11g, discoOpmn_10g, PROCESS_TYPE, ID, PREFERENCE_SERVER);
        logger.log(ODLLevel.TRACE, "Read 10g PreferenceServer process-type and move it to upgraded Disco Opmn content");
        upgradedDiscoOpmn_11g = replaceNode(doc_11g, upgradedDiscoOpmn_11g, discoOpmn_10g, PROCESS_TYPE, ID, SERVICES_STATUS);
        logger.log(ODLLevel.TRACE, "Read 10g ServicesStatus process-type and move it to upgraded Disco Opmn content");
        // Restores the 11g directories onto the imported elements, keeping the rest of the 10g
        // settings.
        updateWorkingDirAttribute(upgradedDiscoOpmn_11g, PROCESS_TYPE, PREFERENCE_SERVER, prefServerWorkingDir_11g);
        updateWorkingDirAttribute(upgradedDiscoOpmn_11g, PROCESS_TYPE, SESSION_SERVER, sessServerWorkingDir_11g);
        // Overwrites the destination file with the whole merged document.
        persist(doc_11g, destConfigFile);
        logger.log(ODLLevel.TRACE, "Insert upgraded Discoverer node to 11g opmn.xml");
    }

    private void persist(Document doc, String xml_file)
        throws TransformerConfigurationException, TransformerException
    {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // A transformer created without a stylesheet copies the DOM unchanged to the output file.
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource doms = new DOMSource(doc);
        StreamResult sr = new StreamResult(xml_file);
        transformer.transform(doms, sr);
    }

    protected static Document getDoc(String xmlfile)
        throws MalformedURLException, XMLParseException, SAXException, IOException, UpgradeException
    {
        // The file URL serves as the parser's base URL for resolving relative references in the
        // document.
        URL xmlUrl = new URL("file://" + xmlfile);
        DOMParser parser = new DOMParser();
        parser.setValidationMode(0);
        parser.setBaseURL(xmlUrl);
        FileInputStream in = new FileInputStream(xmlfile);
        try
        {
            // The stream is closed in the finally block even when parsing throws.
            parser.parse(in);
        }
        finally
        {
            in.close();
        }
        XMLDocument xmlDocument = parser.getDocument();
        // A null parse result is reported as a corrupt file naming the URL.
        if(xmlDocument != null)
            return xmlDocument;
        else
            throw new UpgradeException(ResourceBundleManager.getPluginsString("DISCO_CONFIG_FILE_CORRUPT", new Object[] {
                xmlUrl
            }));
    }

    /**
     * getElementsByTagName searches all descendants in document order, not just children. The
     * first element whose attribute equals the value wins, and the loop stops there. For example,
     * within an ias-component it finds the process-type with id "SessionServer".
     * searchAttributeValue must not be null, because equals is called on it. An absent attribute
     * reads as "", so it never matches a non-empty value.
     */
    protected static Node getNode(Node parentNode, String searchNodeName, String searchAttributeName, String searchAttributeValue)
    {
        Element pElement = (Element)parentNode;
        NodeList nodes = pElement.getElementsByTagName(searchNodeName);
        Node searchedNode = null;
        for(int i = 0; i < nodes.getLength() && searchedNode == null; i++)
        {
            Element currentElement = (Element)nodes.item(i);
            String id = currentElement.getAttribute(searchAttributeName);
            if(searchAttributeValue.equals(id))
                searchedNode = currentElement;
        }

        return searchedNode;
    }

    protected static Node getNode(Node parentNode, String searchNodeName)
    {
        Element pElement = (Element)parentNode;
        NodeList nodes = pElement.getElementsByTagName(searchNodeName);
        Node searchedNode = null;
        // Only a single match counts; zero or several matches return null.
        if(nodes.getLength() == 1)
            searchedNode = nodes.item(0);
        return searchedNode;
    }

    private Node replaceNode(Document target_doc, Node target_parentNode, Node source_parentNode, String searchNodeName, String searchAttributeName, String searchAttributeValue)
        throws UpgradeException
    {
        Node nodeToDelete = getNode(target_parentNode, searchNodeName, searchAttributeName, searchAttributeValue);
        Node nodeToAdd = getNode(source_parentNode, searchNodeName, searchAttributeName, searchAttributeValue);
        // Both sides must have the process-type; otherwise nothing is changed by this call.
        if(nodeToDelete == null || nodeToAdd == null)
        {
            String msg = ResourceBundleManager.getPluginsString("DISCO_CONFIG_FILE_CORRUPT", new Object[] {
                "opmn.xml"
            });
            logger.log(ODLLevel.ERROR, msg);
            throw new UpgradeException(msg);
        }
        // removeChild needs the found element to be a direct child of the target parent.
        deleteNode(target_parentNode, nodeToDelete);
        // The 10g node belongs to another document, so it is deep-copied into the 11g document
        // before it can be appended.
        Element elemToAdd = (Element)target_doc.importNode(nodeToAdd, true);
        addNode(target_parentNode, elemToAdd);
        return target_parentNode;
    }

    private Node deleteNode(Node parentNode, Node nodeToDelete)
    {
        Node nodeDeleted = null;
        // A parent that is not an Element leaves the tree unchanged and returns null.
        if(nodeToDelete != null && parentNode != null && (parentNode instanceof Element))
        {
            Element pElement = (Element)parentNode;
            nodeDeleted = pElement.removeChild(nodeToDelete);
        }
        return nodeDeleted;
    }

    protected static Node addNode(Node parentNode, Node nodeToAdd)
    {
        Node nodeAdded = null;
        if(nodeToAdd != null && parentNode != null)
            nodeAdded = parentNode.appendChild(nodeToAdd);
        return nodeAdded;
    }

    protected static void updateAttribute(Node node, String attributeName, String attributeValue)
    {
        // Does nothing when any argument is null or the node is not an Element.
        if(node != null && (node instanceof Element) && attributeName != null && attributeValue != null)
        {
            Element element = (Element)node;
            element.setAttribute(attributeName, attributeValue);
        }
    }

    private Node getComponent(Node root, String componentName)
        throws UpgradeException
    {
        Node iasComponent = null;
        if(root != null)
            iasComponent = getNode(root instanceof Document ? ((Document)root).getDocumentElement() : root, IAS_COMPONENT, ID, componentName);
        if(iasComponent != null)
            return iasComponent;
        // A missing component is reported as a corrupt opmn.xml.
        String msg = ResourceBundleManager.getPluginsString("DISCO_CONFIG_FILE_CORRUPT", new Object[] {
            "opmn.xml"
        });
        logger.log(ODLLevel.ERROR, msg);
        throw new UpgradeException(msg);
    }

    private String getWorkingDir(Node component, String processType, String processTypeName)
    {
        Element processTypeElement = (Element)getNode(component, processType, ID, processTypeName);
        // DOM getAttribute returns an empty string, not null, when working-dir is absent.
        return processTypeElement.getAttribute(WORKING_DIR);
    }

    private void updateWorkingDirAttribute(Node component, String processType, String processTypeName, String workdirValue)
    {
        Element processTypeElement = (Element)getNode(component, processType, ID, processTypeName);
        // A null value or a missing process-type leaves the document unchanged.
        if(workdirValue != null && processTypeElement != null)
            processTypeElement.setAttribute(WORKING_DIR, workdirValue);
    }

    private DiscoConfigUpgrade configUpgrade;
    private Logger logger;
    /**
     * Package-visible so DiscoConfigUpgrade.getDestSpec can read the destination path for its
     * backup.
     */
    String destConfigFile;
    private static final String PREFERENCE_SERVER = "PreferenceServer";
    private static final String SESSION_SERVER = "SessionServer";
    private static final String SERVICES_STATUS = "ServicesStatus";
    private static final String IAS_COMPONENT = "ias-component";
    private static final String PROCESS_TYPE = "process-type";
    private static final String ID = "id";
    private static final String WORKING_DIR = "working-dir";
}
