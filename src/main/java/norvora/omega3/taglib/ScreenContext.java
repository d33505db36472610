package norvora.omega3.taglib;

/**
 * The context a page is shown in, as a bit mask that travels in the request parameter
 * <code>o3ctx</code>. The bits the renderers use, with the names {@link #toString()} gives them:
 * 1 Submitted, 2 SubmitError, 256 Modal, 1024 Frame, 2048 TreeControl, 4096 Tab, 8192 ListRow,
 * 16384 EvenRow, 32768 DetailsPanel, 262144 SmartPanel, 1048576 External. The layout bits
 * (1024 to 262144) say which container the page is shown in.
 */
public class ScreenContext {

  private static final String PARAMETER = "o3ctx";

  /**
   * This also covers 65536 and 131072, which have no names. clearLayout clears them, and toString
   * shows them as numbers.
   */
  private static final int LAYOUT_BITS = 1024 | 2048 | 4096 | 8192 | 16384 | 32768 | 65536
    | 131072 | 262144;

  /**
   * Parallel to NAMES: the same index gives a bit and its name, so the two arrays must change
   * together.
   */
  private static final int[] NAMED_BITS = {1, 2, 256, 1024, 2048, 4096, 8192, 16384, 32768,
    262144, 1048576};

  private static final String[] NAMES = {"Submitted", "SubmitError", "Modal", "Frame",
    "TreeControl", "Tab", "ListRow", "EvenRow", "DetailsPanel", "SmartPanel", "External"};

  private int bits;

  /**
   * Creates a context with no bits set.
   */
  public ScreenContext() {
  }

  /**
   * Sets the bits from mask text, a decimal number such as the value of <code>o3ctx</code>. Text
   * that is not a number clears the context.
   *
   * @param mask the mask text, may be null.
   */
  public void set(String mask) {
    try {
      // Values out of int range also clear the context. Negative numbers are accepted.
      bits = mask == null ? 0 : Integer.parseInt(mask.trim());
    } catch (NumberFormatException e) {
      bits = 0;
    }
  }

  /**
   * Clears every bit.
   */
  public void clear() {
    bits = 0;
  }

  /**
   * Clears the layout bits (1024 to 262144) and keeps the others.
   */
  public void clearLayout() {
    bits &= ~LAYOUT_BITS;
  }

  /**
   * @param bit the bits to set.
   */
  public void addContextBits(int bit) {
    bits |= bit;
  }

  /**
   * @param bitList the bits to set.
   */
  public void addContextBits(int[] bitList) {
    for (final int bit : bitList) {
      addContextBits(bit);
    }
  }

  /**
   * @param bit the bits to test.
   * @return whether all of these bits are set.
   */
  public boolean hasContextBits(int bit) {
    // Passing 0 always gives true. With 4352 (256|4096) set, 256 is true but 256|1024 is false.
    return (bits & bit) == bit;
  }

  /**
   * @param bitList bits to test.
   * @return whether every listed bit is set.
   */
  public boolean hasContextBits(int[] bitList) {
    // An empty array gives true.
    for (final int bit : bitList) {
      if (!hasContextBits(bit)) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return the mask as decimal text.
   */
  public String getValue() {
    return String.valueOf(bits);
  }

  /**
   * @return the request parameter, <code>o3ctx=&lt;mask&gt;</code>.
   */
  public String toRequestString() {
    return PARAMETER + "=" + getValue();
  }

  /**
   * @return the names of the set bits joined with ",", unnamed bits as numbers, for example
   *         "Modal,Tab"; "" when no bit is set.
   */
  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder();
    // Holds the bits no name has claimed yet. For example, 1|4096|65536 gives
    // "Submitted,Tab,65536".
    int rest = bits;
    for (int i = 0; i < NAMED_BITS.length; i++) {
      if ((bits & NAMED_BITS[i]) != 0) {
        result.append(result.length() > 0 ? "," : "").append(NAMES[i]);
        rest &= ~NAMED_BITS[i];
      }
    }
    // Leftover bits print in rising order. The sign bit comes last and prints as -2147483648, so a
    // negative mask still ends the loop.
    for (int bit = 1; rest != 0; bit <<= 1) {
      if ((rest & bit) != 0) {
        result.append(result.length() > 0 ? "," : "").append(bit);
        rest &= ~bit;
      }
    }
    return result.toString();
  }
}
