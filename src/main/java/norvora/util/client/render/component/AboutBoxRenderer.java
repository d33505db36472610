package norvora.util.client.render.component;

import norvora.omega3.util.CDEJResources;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.resources.XMLParserCache;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Default renderer for {@code AboutBox}. Output renders to
 * a 'div' element.
 */
public class AboutBoxRenderer extends AbstractComponentRenderer {

  /** Resource entry for the PID version text property. */
  protected static final String LOCALE_PID_VERSION = "pid.version.text";

  /** Resource entry for the PID release text property. */
  protected static final String LOCALE_PID_RELEASE = "pid.release.text";

  /** Resource entry for the path to the Java image. */
  protected static final String JAVA_IMG =
    "../CDEJ/themes/v6/images/java_logo.png";

  /**
   * Property entry for the config location
   */
  protected static final String XML_CONFIG_LOCATION = "xml-config-location";

  /**
   * Property entry for the default property config location
   */
  protected static final String DEFAULT_PROP_LOCATION =
    "norvora.util.client.config.about.AboutBox";

  /**
   * Default xml location for about box
   */
  private static final String DEFAULT_XML_LOCATION =
    "norvora/util/client/config/about/defaultproperties/AboutBox.xml";

  /**
   * Java certified node
   */
  private static final String JAVA_CERT_NODE = "java-certified";

  /**
   * product info node
   */
  private static final String PRODUCT_NODE = "product";

  /**
   * component name node
   */
  private static final String COMPONENT_NODE = "component";

  /**
   * license name node
   */
  private static final String LICENSE_NODE = "license";

  @Override
  public void render(final Component component, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    // When the xml-config-location property is unset or its resource cannot be read, getConfigFile
    // falls back to the default XML.
    final Document doc =
      getConfigFile(getProperty(AboutBoxRenderer.XML_CONFIG_LOCATION));
    AboutBoxProperties prop = setAboutProperties(doc);

    // Create content element
    Element divContent = fragment.getOwnerDocument().createElement("div");
    divContent.setAttribute("id", "content");

    // Create h1 Product Name
    Element divProduct = fragment.getOwnerDocument().createElement("div");
    divProduct.setAttribute("class", "product");
    Element productName = fragment.getOwnerDocument().createElement("h1");
    productName.setAttribute("class", "product-name");
    productName.setTextContent(prop.getProductName());

    // Create h2 Product Version
    Element productVersion = fragment.getOwnerDocument().createElement("h2");
    productVersion.setAttribute("class", "product-version");
    productVersion.setTextContent(prop.getProductVersion());

    divProduct.appendChild(productName);
    divProduct.appendChild(productVersion);
    divContent.appendChild(divProduct);

    // Create copyright
    Element copyright = fragment.getOwnerDocument().createElement("p");
    copyright.setAttribute("class", "copyright");
    copyright.setTextContent(prop.getLicenseText());
    divContent.appendChild(copyright);

    // Create footer
    Element footer = fragment.getOwnerDocument().createElement("div");
    footer.setAttribute("class", "footer");

    // Create div product release
    Element productRelease = fragment.getOwnerDocument().createElement("div");
    productRelease.setAttribute("class", "release_version");
    productRelease.setTextContent(prop.getProductRelease());
    footer.appendChild(productRelease);

    divContent.appendChild(footer);
    fragment.appendChild(divContent);
  }

  /**
   * Parses the about box config file, falling back to the default one when
   * the configured file cannot be read.
   *
   * @param xmlConfigLoc xml location with respect to class path
   * @return the config file
   * @throws ClientException if the config file cannot be parsed
   */
  private Document getConfigFile(String xmlConfigLoc) throws ClientException {
    Document doc = null;
    try {
      DocumentBuilder docBuilder = XMLParserCache.getDocumentBuilder();
      try {
        // Only an IOException triggers the fallback to the default file; a parse error in the
        // configured file goes to the outer catch and becomes a ClientException instead of showing
        // the default about box.
        doc = docBuilder.parse(new InputSource(this.getClass().getClassLoader()
          .getResourceAsStream(xmlConfigLoc == null ? DEFAULT_XML_LOCATION : xmlConfigLoc)));
      } catch (IOException e) {
        // default about box
        doc = docBuilder.parse(new InputSource(this.getClass().getClassLoader()
          .getResourceAsStream(AboutBoxRenderer.DEFAULT_XML_LOCATION)));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new ClientException(-121810,
        this.getClass().getName());
    }
    return doc;

  }

  /**
   * Sets the about box properties
   *
   * @param doc config doc
   * @return about box property
   */
  private AboutBoxProperties setAboutProperties(Document doc) {

    // The java-certified node list is read but never consulted, so this stays false whatever the
    // config says.
    Boolean javaCert = false;

    String pidVersion = "", pidName = "", pidRelease = "", pidNumber = "",
        licenseText = "", property;

    // Retrieving information from the xml file
    NodeList javaCertified = doc.getDocumentElement()
      .getElementsByTagName(AboutBoxRenderer.JAVA_CERT_NODE);

    NodeList pidNode =
      doc.getDocumentElement().getElementsByTagName(AboutBoxRenderer.PRODUCT_NODE);
    NodeList license =
      doc.getDocumentElement().getElementsByTagName(AboutBoxRenderer.LICENSE_NODE);
    // Getting PID information
    if (pidNode.getLength() > 0) {
      // Get all product name attribute value(s)
      property = pidNode.item(0).getAttributes().getNamedItem("name").getTextContent();

      // An empty attribute becomes a single space rather than a resource lookup, which keeps the
      // rendered element non-empty.
      if ("".equals(property)) {
        pidName = " ";
      } else {
        pidName = CDEJResources.getProperty(
          AboutBoxRenderer.DEFAULT_PROP_LOCATION, property);
      }

      // Get all product version attribute value(s)
      property = CDEJResources.getProperty(
        AboutBoxRenderer.DEFAULT_PROP_LOCATION, AboutBoxRenderer.LOCALE_PID_VERSION);
      // The version label is looked up even when the value turns out empty and the label is
      // discarded.
      String value = pidNode.item(0).getAttributes().getNamedItem("version")
        .getTextContent();

      if ("".equals(value)) {
        pidVersion = " ";
      } else {
        // Example: a localized label "Version" and version attribute "8.0" give "Version 8.0".
        pidVersion = property + " " + value;
      }

      // Get all product release attribute value(s)
      property = CDEJResources.getProperty(
        AboutBoxRenderer.DEFAULT_PROP_LOCATION, AboutBoxRenderer.LOCALE_PID_RELEASE);
      value = pidNode.item(0).getAttributes().getNamedItem("release")
        .getTextContent();
      if ("".equals(value)) {
        pidRelease = " ";
      } else {
        pidRelease = property + " " + value;
      }

      // Get all product number attribute value(s)
      pidNumber = pidNode.item(0).getAttributes().getNamedItem("id")
        .getTextContent();
    }
    // Get all license value(s)

    if (license.getLength() > 0) {
      // Only the first license element is read, and its value attribute is a resource key, not the
      // text itself.
      property = license.item(0).getAttributes().getNamedItem("value")
        .getTextContent();

      if ("".equals(property)) {
        licenseText = " ";
      } else {
        licenseText = CDEJResources.getProperty(
          AboutBoxRenderer.DEFAULT_PROP_LOCATION, property);
      }

    }

    // Build the properties bean from the collected values
    return new AboutBoxProperties(javaCert,
      pidName, pidVersion, pidNumber, licenseText, pidRelease);
  }
}
