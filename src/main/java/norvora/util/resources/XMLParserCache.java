package norvora.util.resources;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Hands out XML parsers, one per thread, reused.
 */
public final class XMLParserCache {

  /**
   * A DocumentBuilder must not be shared between threads, hence one per thread, kept for the life
   * of the thread.
   */
  private static final ThreadLocal<DocumentBuilder> BUILDERS =
    ThreadLocal.withInitial(XMLParserCache::createDocumentBuilder);

  private XMLParserCache() {
  }

  /**
   * @return the calling thread's namespace-aware parser, reset to its first state. Use it before
   *         asking for it again on the same thread.
   */
  public static DocumentBuilder getDocumentBuilder() {
    final DocumentBuilder builder = BUILDERS.get();
    // Drops handlers or resolvers that the previous user on this thread set.
    builder.reset();
    return builder;
  }

  private static DocumentBuilder createDocumentBuilder() {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      return factory.newDocumentBuilder();
    } catch (final ParserConfigurationException e) {
      // A factory configuration failure surfaces unchecked from the thread's first get.
      throw new IllegalStateException(e);
    }
  }
}
