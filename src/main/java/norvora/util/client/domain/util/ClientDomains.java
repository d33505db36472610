package norvora.util.client.domain.util;

import norvora.util.client.domain.ClientDomain;
import norvora.util.client.view.internal.PlugInConfiguration;

/**
 * Looks up the domains of the plug-in configuration.
 */
public final class ClientDomains {

  private ClientDomains() {
  }

  /**
   * @param name a domain name.
   * @return the configured domain of that name, or null.
   */
  public static ClientDomain getClientDomain(String name) {
    // Each call asks the current plug-in configuration; a name it does not know yields null.
    return PlugInConfiguration.getInstance().getDomain(name);
  }
}
