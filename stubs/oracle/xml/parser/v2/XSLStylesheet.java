// Stands in for the XML parser's XSLStylesheet: a compiled javax.xml.transform stylesheet.
package oracle.xml.parser.v2;

import javax.xml.transform.Templates;

/**
 * A stylesheet that XSLProcessor has compiled.
 */
public class XSLStylesheet
{
  final Templates templates;

  XSLStylesheet(Templates templates)
  {
    this.templates = templates;
  }
}
