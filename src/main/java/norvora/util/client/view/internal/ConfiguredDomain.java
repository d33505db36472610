package norvora.util.client.view.internal;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.ClientOptions;
import norvora.util.client.domain.compare.DomainComparator;
import norvora.util.client.domain.compare.TypeComparator;
import norvora.util.client.domain.convert.DomainConverter;
import norvora.util.client.domain.convert.TypeConverter;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.view.Style;

/**
 * A domain as the plug-in configuration declares it: a name, a parent, options and the
 * renderers for viewing, editing and selecting, each inherited from the parent when unset. The
 * option "type" (string, number, date, time or datetime; string when unset) chooses the
 * converter and comparator, the option "max-size" the client options' maximum size.
 */
public class ConfiguredDomain implements ClientDomain {

  private final String name;

  private ConfiguredDomain parent;

  private final Map<String, String> options = new HashMap<String, String>();

  private final Map<String, DomainRenderer> renderers = new HashMap<String, DomainRenderer>();

  private final Map<String, String> parameterDefaults = new HashMap<String, String>();

  /**
   * @param domainName the domain's name.
   */
  ConfiguredDomain(String domainName) {
    this.name = domainName;
  }

  ConfiguredDomain getParent() {
    return parent;
  }

  void setParent(ConfiguredDomain parentDomain) {
    this.parent = parentDomain;
  }

  void setOption(String option, String value) {
    options.put(option, value);
  }

  void setParameterDefault(String parameter, String value) {
    parameterDefaults.put(parameter, value);
  }

  void setRenderer(String kind, DomainRenderer renderer) {
    renderers.put(kind, renderer);
  }

  /**
   * {@inheritDoc}
   */
  public String getName() {
    return name;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isDescendant(String domainName) {
    // A domain counts as its own descendant. Parents must not form a cycle, or this recursion and
    // getOption never end.
    return name.equals(domainName) || parent != null && parent.isDescendant(domainName);
  }

  /**
   * @param option an option name, such as "max-size" or "code-table".
   * @return the option of this domain or its nearest ancestor that sets it, or null.
   */
  public String getOption(String option) {
    final String value = options.get(option);
    // The nearest domain that sets the option wins. A value stored as null counts as unset and
    // falls through to the parent.
    return value != null || parent == null ? value : parent.getOption(option);
  }

  /**
   * @param kind "view", "edit" or "select".
   * @return the renderer of this domain, configured for it or for its nearest ancestor, or null.
   */
  public DomainRenderer getRenderer(String kind) {
    return renderers.get(kind);
  }

  /**
   * {@inheritDoc} A default this domain does not set is its nearest ancestor's.
   */
  public Style getParameterDefaults() {
    final Map<String, String> defaults = new HashMap<String, String>();
    // The walk runs from this domain up to the root, and putIfAbsent keeps the first, that is
    // nearest, value. Child width=100 with parent width=200, height=50 gives width=100, height=50.
    for (ConfiguredDomain d = this; d != null; d = d.parent) {
      d.parameterDefaults.forEach(defaults::putIfAbsent);
    }
    // The style is named after the domain, not a qualified namespace::name style.
    return new Style(name, defaults);
  }

  /**
   * @return the client options; the maximum size is the option "max-size", 0 when unset.
   */
  public ClientOptions getClientOptions() {
    final String maxSize = getOption("max-size");
    // Unset or blank gives 0, and surrounding spaces are trimmed, so " 40 " gives 40. Text that is
    // not a number throws NumberFormatException here.
    final int max = maxSize == null || maxSize.trim().isEmpty() ? 0
      : Integer.parseInt(maxSize.trim());
    // The maximum is captured now, so later option changes do not reach options already returned.
    return () -> max;
  }

  /**
   * @return the comparator of the domain's type (option "type").
   */
  public DomainComparator getComparator() {
    // A new comparator is built on every call; when the option is unset, the type passed is null.
    return new TypeComparator(getOption("type"));
  }

  /**
   * @param locale the locale of the texts.
   * @return the converter of the domain's type (option "type").
   */
  public DomainConverter getConverter(Locale locale) {
    return new TypeConverter(getOption("type"), locale);
  }

  /**
   * @return the domain's name.
   */
  @Override
  public String toString() {
    return name;
  }
}
