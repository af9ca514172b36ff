// Stands in for the XML parser's XMLDocument: a Xerces DOM document.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;

/**
 * The document DOMParser builds.
 */
public class XMLDocument extends DocumentImpl
{
}
