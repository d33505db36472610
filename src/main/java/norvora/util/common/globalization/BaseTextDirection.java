package norvora.util.common.globalization;

/**
 * The base direction of bidirectional text. {@link #toString()} gives "LTR" or "RTL", the form
 * that {@code BidiUtils.getResolvedBaseTextDirection(String)} returns and that the renderers
 * compare with and write into {@code dir} attributes (HTML reads that value case-insensitively).
 */
public enum BaseTextDirection {

  /** Left to right. */
  LTR,

  /** Right to left. */
  RTL
}
