package norvora.util.client.application;

import java.util.Locale;
import java.util.Objects;

/**
 * Names a page model: the page id and the locale it is shown in.
 */
public final class ComponentModelCacheKey {

  private final String pageID;

  private final Locale locale;

  /**
   * @param pageID the page id, such as "Person_home".
   * @param locale the locale.
   */
  public ComponentModelCacheKey(String pageID, Locale locale) {
    this.pageID = pageID;
    this.locale = locale;
  }

  /**
   * @return the page id.
   */
  public String getPageID() {
    return pageID;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof ComponentModelCacheKey)) {
      return false;
    }
    final ComponentModelCacheKey key = (ComponentModelCacheKey) other;
    // A null page id or locale is allowed; Objects.equals and Objects.hash accept nulls.
    return Objects.equals(pageID, key.pageID) && Objects.equals(locale, key.locale);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return Objects.hash(pageID, locale);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Prints, for example, "Person_home[fr_CA]".
    return pageID + "[" + locale + "]";
  }
}
