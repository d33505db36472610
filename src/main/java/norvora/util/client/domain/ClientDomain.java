package norvora.util.client.domain;

import java.util.Locale;
import norvora.util.client.domain.compare.DomainComparator;
import norvora.util.client.domain.convert.DomainConverter;
import norvora.util.client.view.Style;
import norvora.util.common.domain.Domain;

/**
 * A domain as the client sees it: its options, and how its values are compared and converted
 * to and from text.
 */
public interface ClientDomain extends Domain {

  /**
   * @return the domain's client options.
   */
  ClientOptions getClientOptions();

  /**
   * @return the comparator of the domain's values.
   */
  DomainComparator getComparator();

  /**
   * @param locale the locale of the texts.
   * @return the converter between the domain's values and their texts.
   */
  DomainConverter getConverter(Locale locale);

  /**
   * @return the parameter defaults of a field of this domain that has no style of its own.
   */
  Style getParameterDefaults();
}
