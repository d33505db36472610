package norvora.util.client.domain.convert;

/**
 * Converts values of a domain to and from their texts.
 */
public interface DomainConverter {

  /**
   * @param text a text, may be null.
   * @return the value the text stands for; null for a blank text of a non-string domain.
   * @throws ConversionException when the text is not a value of the domain.
   */
  Object parse(String text) throws ConversionException;

  /**
   * @param value a value of the domain, or its text, may be null.
   * @return the value's text (a String; "" for null).
   * @throws ConversionException when the value is not of the domain.
   */
  Object format(Object value) throws ConversionException;
}
