package norvora.util.common.domain;

import norvora.util.common.plugin.AbstractPlugIn;

/**
 * Base of the plug-ins that a domain configures, such as its view, edit and select renderers.
 */
public abstract class AbstractDomainPlugIn extends AbstractPlugIn {

  private Domain domain;

  /**
   * Sets the domain the plug-in serves; called once by the plug-in configuration.
   *
   * @param configuredDomain the domain.
   */
  public void setDomain(Domain configuredDomain) {
    // Plug-ins created for a style receive null here, so getDomain can return null.
    this.domain = configuredDomain;
  }

  /**
   * @return the domain the plug-in is configured for.
   */
  public Domain getDomain() {
    return domain;
  }

  /**
   * @return whether the request's language is Arabic.
   */
  public boolean isArabic() {
    // Only the language counts, so every Arabic locale matches regardless of region.
    return "ar".equals(getLocale().getLanguage());
  }
}
