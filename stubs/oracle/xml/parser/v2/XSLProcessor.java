// Stands in for the XML parser's XSLProcessor: it hands the work on to javax.xml.transform.
package oracle.xml.parser.v2;

import java.io.OutputStream;
import java.net.URL;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Compiles stylesheets and applies them to documents.
 */
public class XSLProcessor
{
  public XSLStylesheet newXSLStylesheet(URL xsl) throws XSLException
  {
    try
    {
      return new XSLStylesheet(TransformerFactory.newInstance()
        .newTemplates(new StreamSource(xsl.toString())));
    }
    catch (TransformerException e)
    {
      throw new XSLException(e);
    }
  }

  /**
   * Writes the result of the stylesheet on the document to out.
   */
  public void processXSL(XSLStylesheet stylesheet, XMLDocument document, OutputStream out)
    throws XSLException
  {
    try
    {
      stylesheet.templates.newTransformer()
        .transform(new DOMSource(document), new StreamResult(out));
    }
    catch (TransformerException e)
    {
      throw new XSLException(e);
    }
  }
}
