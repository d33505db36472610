package norvora.util.client.tab;

/**
 * A loader of dynamic menu items: <code>&lt;loader class="..."/&gt;</code>.
 */
public class Loader {

  /**
   * Kept as given; the class is not loaded or checked here.
   */
  private final String loaderclass;

  /**
   * @param loaderclass the loader's class name.
   */
  Loader(final String loaderclass) {
    this.loaderclass = loaderclass;
  }

  /**
   * @return the loader's class name.
   */
  public String getLoaderclass() {
    return loaderclass;
  }
}
