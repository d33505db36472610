package norvora.util.client.render.component;

/**AboutBoxProperties - Property bean class of About Box*/
public class AboutBoxProperties {

  /**Java certificate status*/
  private final boolean javaCertificate;

  /**PID name*/
  private final String productName;

  /**PID version*/
  private final String productVersion;

  /**PID number*/
  private final String productNumber;

  /**License text*/
  private final String licenseText;

  /** PID release*/
  private final String productRelease;

  /**
   * Constructs an <code>AboutBoxProperties</code> instance for the specified
   * javaCertificate status, productName, version, productNumber, license
   * and release.
   * @param javaCert Java certificate status
   * @param pidName PID name
   * @param pidVersion version
   * @param pidNumber  PID number
   * @param license license
   * @param pidRelease release
   */
  public AboutBoxProperties(Boolean javaCert, String pidName, String pidVersion,
      String pidNumber, String license, String pidRelease) {

    /**java certified status*/
    javaCertificate = javaCert;

    /**product name*/
    productName = pidName;

    /**product version*/
    productVersion = pidVersion;

    /**product number*/
    productNumber = pidNumber;

    /**license*/
    licenseText = license;

    /**product release*/
    productRelease = pidRelease;
  }

  /**
   * Retrieves the java certificate status.
   *
   * @return The javaCertificate status
   */
  public Boolean getJavaCert() {
    // The constructor takes a Boolean and stores a primitive, so passing null throws
    // NullPointerException when it is unboxed there; this getter re-boxes the stored value and
    // never returns null.
    return javaCertificate;
  }

  /**
   * Retrieves the product Name.
   *
   * @return The productName.
   */
  public String getProductName() {

    // May be a single space rather than empty when the config gave an empty name, so callers can't
    // test for emptiness to detect "not configured".
    return productName;
  }

  /**
   * Retrieves the product version.
   *
   * @return The productVersion.
   */
  public String getProductVersion() {

    return productVersion;
  }

  /**
   * Retrieves the product number.
   *
   * @return The productNumber.
   */
  public String getProductNumber() {

    return productNumber;
  }

  /**
   * Retrieves the license text.
   *
   * @return The licenseText.
   */
  public String getLicenseText() {

    return licenseText;
  }

  /**
   * Retrieves the product release.
   *
   * @return The product release.
   */
  public String getProductRelease() {

    return productRelease;
  }
}
