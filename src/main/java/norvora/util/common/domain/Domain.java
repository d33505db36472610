package norvora.util.common.domain;

/**
 * A data domain: a named type of value whose rendering and options it inherits from its parent
 * domain unless it sets its own.
 */
public interface Domain {

  /**
   * @return the domain's name.
   */
  String getName();

  /**
   * @param name the name of a domain.
   * @return whether this domain is the named domain or descends from it.
   */
  boolean isDescendant(String name);
}
