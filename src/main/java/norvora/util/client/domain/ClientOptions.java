package norvora.util.client.domain;

/**
 * The options of a domain that affect its edit widgets.
 */
public interface ClientOptions {

  /**
   * @return the longest text a value may have; 0 or less when there is no limit.
   */
  int getMaxSize();
}
