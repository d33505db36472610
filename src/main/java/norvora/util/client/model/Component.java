package norvora.util.client.model;

import java.util.List;
import norvora.util.client.view.Style;

/**
 * A node of a page's component model.
 */
public interface Component {

  /**
   * @return the component's id, or null.
   */
  String getID();

  /**
   * @return the name of the model element, such as "cluster" or "server-interface".
   */
  String getName();

  /**
   * @return the style that selects the component's renderer, or null.
   */
  Style getStyle();

  /**
   * @return the raw title: a path to the text, a literal, or null.
   */
  String getTitle();

  /**
   * @return the raw description: a path to the text, a literal, or null.
   */
  String getDescription();

  /**
   * @return the parameters, never null.
   */
  ComponentParameters getParameters();

  /**
   * @return the connectors in model order, never null.
   */
  List<Connector> getConnectors();

  /**
   * @return the link, or null.
   */
  Link getLink();

  /**
   * @return the object handed to the component by the renderer that built it, or null.
   */
  Object getUserObject();
}
