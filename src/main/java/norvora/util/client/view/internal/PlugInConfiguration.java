package norvora.util.client.view.internal;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.Style;
import norvora.util.common.domain.AbstractDomainPlugIn;
import norvora.util.common.domain.Domain;
import norvora.util.common.plugin.AbstractPlugIn;
import norvora.util.common.plugin.PlugIn;
import norvora.util.common.plugin.PlugInException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The plug-in configuration, read once from <code>norvora/util/client/plugins.xml</code> on the
 * classpath. It maps each style name to its renderer (with its properties, local plug-ins and
 * parameter defaults) and each domain name to its parent, options and renderers:
 *
 * <pre>
 * &lt;plugins&gt;
 *   &lt;style name="norvora-util-client::x" class="..."&gt;
 *     &lt;property name="p" value="v"/&gt;
 *     &lt;parameter name="NUM_COLS" default="2"/&gt;
 *     &lt;local-plugin id="render-body" name="component-renderer" class="..."/&gt;
 *   &lt;/style&gt;
 *   &lt;domain name="D" parent="P"&gt;
 *     &lt;option name="max-size" value="30"/&gt;
 *     &lt;parameter name="HEIGHT" default="1"/&gt;
 *     &lt;renderer kind="view|edit|select" class="..."&gt;&lt;property .../&gt;&lt;/renderer&gt;
 *   &lt;/domain&gt;
 * &lt;/plugins&gt;
 * </pre>
 *
 * A domain without a renderer of a kind gets a new one configured like its nearest ancestor's.
 * A domain's parameter defaults, with those of its ancestors that it does not set, are the
 * defaults of a field of the domain that has no style.
 */
public final class PlugInConfiguration {

  /**
   * The namespace of style names given without one.
   */
  private static final String DEFAULT_NAMESPACE = "norvora-util-client::";

  private static final String RESOURCE = "norvora/util/client/plugins.xml";

  private static PlugInConfiguration instance;

  private final Map<String, Style> styles = new HashMap<String, Style>();

  private final Map<String, AbstractComponentRenderer> renderers =
    new HashMap<String, AbstractComponentRenderer>();

  private final Map<String, ConfiguredDomain> domains = new HashMap<String, ConfiguredDomain>();

  private PlugInConfiguration(Element root) throws Exception {
    // Styles are read first and their renderers get no domain. Styles are stored under the name
    // attribute exactly as written, while lookups qualify the requested name, so the attribute
    // needs its namespace to be found.
    for (final Element style : children(root, "style")) {
      final String name = style.getAttribute("name");
      final Map<String, String> defaults = new HashMap<String, String>();
      for (final Element parameter : children(style, "parameter")) {
        defaults.put(parameter.getAttribute("name"), parameter.getAttribute("default"));
      }
      // A repeated style name replaces the earlier style and renderer.
      styles.put(name, new Style(name, defaults));
      renderers.put(name, (AbstractComponentRenderer) createPlugIn(name, style, null));
    }
    // Keeps declaration order, so renderers are created in document order.
    final Map<ConfiguredDomain, Element> declarations =
      new LinkedHashMap<ConfiguredDomain, Element>();
    for (final Element domain : children(root, "domain")) {
      final ConfiguredDomain configured = new ConfiguredDomain(domain.getAttribute("name"));
      for (final Element option : children(domain, "option")) {
        configured.setOption(option.getAttribute("name"), option.getAttribute("value"));
      }
      for (final Element parameter : children(domain, "parameter")) {
        configured.setParameterDefault(parameter.getAttribute("name"),
          parameter.getAttribute("default"));
      }
      // Every domain is registered before any parent is resolved, so a parent may be declared
      // after its child.
      domains.put(configured.getName(), configured);
      declarations.put(configured, domain);
    }
    for (final Map.Entry<ConfiguredDomain, Element> entry : declarations.entrySet()) {
      final String parent = entry.getValue().getAttribute("parent");
      // getAttribute gives an empty string for an absent attribute, so a domain without a parent
      // keeps none. An unknown parent name passes null from the map.
      if (parent.length() > 0) {
        entry.getKey().setParent(domains.get(parent));
      }
    }
    // Runs only after all parents are set, because the renderer lookup walks the ancestors.
    for (final ConfiguredDomain domain : declarations.keySet()) {
      for (final String kind : new String[] {"view", "edit", "select"}) {
        final Element renderer = findRenderer(domain, kind, declarations);
        if (renderer != null) {
          // An inherited declaration still yields a new renderer for this domain, named like
          // "D.view".
          domain.setRenderer(kind, (DomainRenderer) createPlugIn(
            domain.getName() + "." + kind, renderer, domain));
        }
      }
    }
  }

  private static Element findRenderer(ConfiguredDomain domain, String kind,
    Map<ConfiguredDomain, Element> declarations) {
    // The nearest ancestor that declares the kind wins; the first matching renderer element in it
    // is used.
    for (ConfiguredDomain d = domain; d != null; d = d.getParent()) {
      for (final Element renderer : children(declarations.get(d), "renderer")) {
        if (kind.equals(renderer.getAttribute("kind"))) {
          return renderer;
        }
      }
    }
    return null;
  }

  /**
   * The class must extend AbstractPlugIn and have an accessible no-argument constructor. Local
   * plug-ins are built recursively with the same domain before their owner is configured.
   */
  private static PlugIn createPlugIn(String name, Element declaration, Domain domain)
    throws Exception {
    final AbstractPlugIn plugIn = (AbstractPlugIn) Class
      .forName(declaration.getAttribute("class")).getDeclaredConstructor().newInstance();
    final Map<String, String> properties = new HashMap<String, String>();
    for (final Element property : children(declaration, "property")) {
      properties.put(property.getAttribute("name"), property.getAttribute("value"));
    }
    final Map<String, PlugIn> locals = new HashMap<String, PlugIn>();
    for (final Element local : children(declaration, "local-plugin")) {
      // Keyed by id, so a repeated id keeps the last one; the name attribute becomes the local
      // plug-in's name.
      locals.put(local.getAttribute("id"),
        createPlugIn(local.getAttribute("name"), local, domain));
    }
    plugIn.configure(name, properties, locals);
    // The domain is set after configure but before acceptConfiguration, so only the acceptance
    // check can rely on it.
    if (plugIn instanceof AbstractDomainPlugIn) {
      ((AbstractDomainPlugIn) plugIn).setDomain(domain);
    }
    if (!plugIn.acceptConfiguration()) {
      throw new IllegalStateException("Configuration refused by " + name);
    }
    return plugIn;
  }

  /**
   * Only direct children, in document order; the node name is compared as written, prefix
   * included.
   */
  private static Iterable<Element> children(Element parent, String name) {
    final java.util.List<Element> list = new java.util.ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && name.equals(n.getNodeName())) {
        list.add((Element) n);
      }
    }
    return list;
  }

  /**
   * @return the configuration read from the classpath.
   * @throws IllegalStateException when the configuration cannot be read or a plug-in refuses it.
   */
  public static synchronized PlugInConfiguration getInstance() {
    // Synchronized so concurrent first calls build one instance. A failed build leaves the field
    // null, and the next call tries again.
    if (instance == null) {
      try (InputStream in =
        PlugInConfiguration.class.getClassLoader().getResourceAsStream(RESOURCE)) {
        final Document document =
          DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        instance = new PlugInConfiguration(document.getDocumentElement());
      } catch (PlugInException e) {
        // A plug-in exception keeps its own message; every other failure is reported with the
        // resource name.
        throw new IllegalStateException(e.getMessage(), e);
      } catch (Exception e) {
        throw new IllegalStateException("Cannot read " + RESOURCE + ": " + e, e);
      }
    }
    return instance;
  }

  private static String qualify(String name) {
    // For example, "x" becomes "norvora-util-client::x" and "a::x" is unchanged.
    return name.contains("::") ? name : DEFAULT_NAMESPACE + name;
  }

  /**
   * @param name a qualified or plain style name.
   * @return the style; an unknown name gives a style with no defaults.
   */
  public Style getStyle(String name) {
    final Style style = styles.get(qualify(name));
    // An unknown name yields a fresh style with no defaults on every call; it is not stored.
    return style != null ? style : new Style(qualify(name), new HashMap<String, String>());
  }

  /**
   * @param style a style.
   * @return the renderer configured for the style, or null.
   */
  public AbstractComponentRenderer getRenderer(Style style) {
    return renderers.get(style.toString());
  }

  /**
   * @param name a domain name.
   * @return the domain, or null when none is configured under that name.
   */
  public ConfiguredDomain getDomain(String name) {
    // The name is used exactly, without the style namespace rule.
    return domains.get(name);
  }
}
