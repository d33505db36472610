package norvora.util.common.pim.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import norvora.util.client.model.AbstractComponentBuilder;
import norvora.util.client.model.Component;
import norvora.util.client.model.DefaultComponentBuilder;
import norvora.util.client.model.DefaultContainerBuilder;
import norvora.util.client.model.DefaultFieldBuilder;
import norvora.util.client.view.Style;
import norvora.util.client.view.internal.PlugInConfiguration;
import norvora.util.common.domain.Domain;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parsed page model: the component models of one page, by id.
 *
 * <p>File format (no namespace; unknown elements are errors; an empty attribute counts as absent):
 * <pre>
 * &lt;pim&gt;
 *   &lt;model id="page"&gt;            one or more; id per {@link CMID}, unique in the file
 *     &lt;container ...&gt;            exactly one root component element
 *   &lt;/model&gt;
 * &lt;/pim&gt;
 * </pre>
 * A component element is <code>container</code>, <code>field</code> or <code>component</code>,
 * which selects the kind. Attributes: <code>id</code>, <code>name</code> (default: the element
 * name), <code>style</code> (a style name, resolved through the plug-in configuration),
 * <code>title</code> and <code>description</code> (raw), and on a field <code>domain</code> (a
 * configured domain name). Child elements, in any order:
 * <ul>
 * <li><code>&lt;parameter name="" value=""/&gt;</code>: a parameter, in order;</li>
 * <li><code>&lt;connector source="path" target="path"/&gt;</code>: a connector, in order;</li>
 * <li><code>&lt;link target="path"&gt;&lt;parameter name="" value="path"/&gt;...&lt;/link&gt;</code>:
 * at most one link, parameters in order;</li>
 * <li>field only: <code>&lt;binding source="path" target="path" options="path"
 * options-alias="path"/&gt;</code>, at most one;</li>
 * <li>container only: nested component elements, the children in order.</li>
 * </ul>
 */
public final class PIM {

  private final Map<CMID, Component> models;

  private PIM(Map<CMID, Component> models) {
    // The map built by parse is wrapped read-only, and parse keeps no other reference to it, so a
    // PIM does not change after construction.
    this.models = Collections.unmodifiableMap(models);
  }

  /**
   * Parses a page model, resolving styles and domains through the plug-in configuration.
   *
   * @param in the XML.
   * @return the page model.
   * @throws IOException when the XML cannot be read, is not a page model, or names an unknown
   *         domain.
   */
  public static PIM parse(InputStream in) throws IOException {
    // Each lookup asks the plug-in configuration singleton at the moment a style or domain name is
    // met while parsing.
    return parse(in, name -> PlugInConfiguration.getInstance().getStyle(name),
      name -> PlugInConfiguration.getInstance().getDomain(name));
  }

  /**
   * Parses a page model with the given style and domain lookups.
   */
  static PIM parse(InputStream in, Function<String, Style> styles,
    Function<String, Domain> domains) throws IOException {
    final Element root;
    try {
      final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      // report errors only through the exception, not on stderr
      builder.setErrorHandler(new DefaultHandler());
      root = builder.parse(in).getDocumentElement();
    } catch (ParserConfigurationException | SAXException e) {
      // Parser setup errors and XML syntax errors both reach the caller as IOException, the one
      // failure type of this method, with the cause kept.
      throw new IOException("Cannot parse page model: " + e.getMessage(), e);
    }
    if (!"pim".equals(root.getTagName())) {
      throw new IOException("Page model root must be <pim>, not <" + root.getTagName() + ">");
    }
    final Map<CMID, Component> models = new HashMap<>();
    // children skips text and comment nodes, so whitespace between models is allowed; any element
    // other than model under the root is rejected.
    for (final Element model : children(root)) {
      if (!"model".equals(model.getTagName())) {
        throw unexpected(model);
      }
      final CMID id;
      try {
        // A missing id reaches CMID.valueOf as "", because getAttribute never returns null; CMID
        // decides what is valid, and its refusal becomes an IOException.
        id = CMID.valueOf(model.getAttribute("id"));
      } catch (IllegalArgumentException e) {
        throw new IOException(e.getMessage(), e);
      }
      final List<Element> content = children(model);
      // Only elements count, so whitespace or comments around the component are fine; an empty
      // model and a model with two components both fail.
      if (content.size() != 1) {
        throw new IOException("Model " + id + " must hold exactly one component");
      }
      // The component is built before the duplicate check, so errors inside a duplicate's
      // component are reported first; the exception discards the whole map.
      if (models.put(id, component(content.get(0), styles, domains)) != null) {
        throw new IOException("Duplicate model id " + id);
      }
    }
    return new PIM(models);
  }

  /**
   * @param id a model id.
   * @return the root component of the model with that id, or null.
   */
  public Component getComponentModel(CMID id) {
    return models.get(id);
  }

  private static Component component(Element e, Function<String, Style> styles,
    Function<String, Domain> domains) throws IOException {
    final String kind = e.getTagName();
    final AbstractComponentBuilder<?> b;
    if ("container".equals(kind)) {
      b = new DefaultContainerBuilder();
    } else if ("field".equals(kind)) {
      b = new DefaultFieldBuilder();
    } else if ("component".equals(kind)) {
      b = new DefaultComponentBuilder();
    } else {
      throw unexpected(e);
    }
    final String name = attribute(e, "name");
    // With no name, or name="", the element name is used: a bare field element is named "field".
    b.setName(name == null ? kind : name);
    b.setID(attribute(e, "id"));
    b.setTitle(attribute(e, "title"));
    b.setDescription(attribute(e, "description"));
    final String style = attribute(e, "style");
    // The lookup's result is set as it is, null included; unlike a domain, an unknown style name
    // is not an error here.
    b.setStyle(style == null ? null : styles.apply(style));
    final String domain = attribute(e, "domain");
    if (domain != null) {
      // The domain is checked before any child element is read, so a container or component with a
      // domain fails even when its children are well formed.
      if (!(b instanceof DefaultFieldBuilder)) {
        throw new IOException("Only a field has a domain: <" + kind + " domain=\"" + domain + "\">");
      }
      final Domain d = domains.apply(domain);
      if (d == null) {
        throw new IOException("Unknown domain " + domain);
      }
      ((DefaultFieldBuilder) b).setDomain(d);
    }
    boolean hasLink = false;
    boolean hasBinding = false;
    for (final Element child : children(e)) {
      final String tag = child.getTagName();
      if ("parameter".equals(tag)) {
        // The value is read with getAttribute, not attribute(), so an empty or missing value is
        // kept as "" rather than null; only the name is required.
        b.setParameter(required(child, "name"), child.getAttribute("value"));
      } else if ("connector".equals(tag)) {
        b.addConnector(path(child, "source"), path(child, "target"));
      } else if ("link".equals(tag) && !hasLink) {
        hasLink = true;
        // A link without a target gets a null target path.
        b.setLinkTarget(path(child, "target"));
        for (final Element p : children(child)) {
          if (!"parameter".equals(p.getTagName())) {
            throw unexpected(p);
          }
          // The value is read as a path, and a missing value gives null, unlike a component
          // parameter.
          b.setLinkParameter(required(p, "name"), path(p, "value"));
        }
      } else if ("binding".equals(tag) && !hasBinding && b instanceof DefaultFieldBuilder) {
        hasBinding = true;
        final DefaultFieldBuilder fb = (DefaultFieldBuilder) b;
        // Each of the four paths is optional; an absent or empty attribute sets null.
        fb.setSourcePath(path(child, "source"));
        fb.setTargetPath(path(child, "target"));
        fb.setOptionsPath(path(child, "options"));
        fb.setOptionsAliasPath(path(child, "options-alias"));
      } else if (b instanceof DefaultContainerBuilder) {
        ((DefaultContainerBuilder) b).addComponent(component(child, styles, domains));
      } else {
        throw unexpected(child);
      }
    }
    // Children are added as they are read, so a container's children keep document order.
    return b.getComponent();
  }

  /**
   * Element nodes only, in document order, whatever their names; checking the names is left to the
   * caller.
   */
  private static List<Element> children(Element e) {
    final List<Element> result = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        result.add((Element) n);
      }
    }
    return result;
  }

  private static String attribute(Element e, String name) {
    final String value = e.getAttribute(name);
    // Empty counts as absent: name="" falls back to the element name and style="" means no style.
    return value.isEmpty() ? null : value;
  }

  private static String required(Element e, String name) throws IOException {
    final String value = attribute(e, name);
    if (value == null) {
      throw new IOException("<" + e.getTagName() + "> needs a " + name + " attribute");
    }
    return value;
  }

  private static Path path(Element e, String name) {
    final String value = attribute(e, name);
    return value == null ? null : new DefaultPath(value);
  }

  private static IOException unexpected(Element e) {
    final Node parent = e.getParentNode();
    // The parent is never null here, because every element passed in is a child of another
    // element.
    return new IOException("Unexpected element <" + e.getTagName() + "> in <"
      + parent.getNodeName() + ">");
  }
}
