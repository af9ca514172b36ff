// Stands in for the XML parser's XSLException.
package oracle.xml.parser.v2;

/**
 * A stylesheet that cannot be compiled or run.
 */
public class XSLException extends Exception
{
  public XSLException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
