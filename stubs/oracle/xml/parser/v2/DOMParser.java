// Stands in for the XML parser's DOMParser: Xerces parses, into an XMLDocument.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a document into an XMLDocument.
 */
public class DOMParser
{
  private final org.apache.xerces.parsers.DOMParser parser =
    new org.apache.xerces.parsers.DOMParser();
  private int validationMode = 0;
  private URL baseURL = null;

  /**
   * 0 parses without validating; any other mode validates against the document's DTD.
   */
  public void setValidationMode(int mode)
  {
    validationMode = mode;
  }

  /**
   * The URL that relative references in the parsed document are resolved against.
   */
  public void setBaseURL(URL url)
  {
    baseURL = url;
  }

  public void parse(URL url) throws XMLParseException, SAXException, IOException
  {
    try (InputStream in = url.openStream())
    {
      parse(in);
    }
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    InputSource source = new InputSource(in);
    if (baseURL != null)
    {
      source.setSystemId(baseURL.toString());
    }
    parser.setFeature("http://xml.org/sax/features/validation", validationMode != 0);
    parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
      XMLDocument.class.getName());
    try
    {
      parser.parse(source);
    }
    catch (SAXParseException e)
    {
      throw new XMLParseException(e);
    }
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument)parser.getDocument();
  }
}
