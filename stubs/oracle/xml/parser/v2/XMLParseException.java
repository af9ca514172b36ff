// Stands in for the XML parser's XMLParseException.
package oracle.xml.parser.v2;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A document that is not well-formed, or not valid when validating.
 */
public class XMLParseException extends SAXException
{
  public XMLParseException(SAXParseException cause)
  {
    super(cause.getMessage(), cause);
  }
}
