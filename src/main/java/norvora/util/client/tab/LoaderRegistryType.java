package norvora.util.client.tab;

import java.util.ArrayList;
import java.util.List;
import norvora.util.common.tab.XmlHelper;
import org.w3c.dom.Element;

/**
 * The loaders of a menu's dynamic items: <code>&lt;loader-registry&gt;&lt;loader
 * class="..."/&gt;...&lt;/loader-registry&gt;</code>.
 */
public class LoaderRegistryType {

  private final List<Loader> loaderList = new ArrayList<Loader>();

  /**
   * @param element the <code>loader-registry</code> element.
   */
  LoaderRegistryType(final Element element) {
    for (final Element loader : XmlHelper.getChildElements(element, "loader")) {
      // getAttribute gives an empty string, not null, when class is missing; loaders keep document
      // order.
      loaderList.add(new Loader(loader.getAttribute("class")));
    }
  }

  /**
   * @return the loaders in order.
   */
  public List<Loader> getLoaderList() {
    return loaderList;
  }
}
