/*
 * Lays out a container's children in an HTML table that starts a new row every NUM_COLS children.
 * render first asks createTable to build the table and its col elements, and createTable reads the
 * same layout parameters again to size those columns. render then walks the children, giving each
 * one an optional label cell and a value cell, and renders each child into its own fragment
 * through the context. In compact layout the title goes in a div above the value inside one cell
 * instead of in its own column. acceptData throws for anything that is not a non-empty container,
 * so render can cast and iterate.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Container;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class FlowLayoutRenderer extends AbstractComponentRenderer {

  /** The prefix of the class name for various types of alignment */
  private static final String ALIGNMENT_CSS_CLASS_NAME_PREFIX = "align-";

  public FlowLayoutRenderer() {

  }

  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    // tRow stays null until the loop runs, but pos starts at 0, so the first child always creates
    // a row before any cell is appended to it.
    Element tRow = null;
    int pos = 0;

    ComponentParameters componentParams = component.getParameters();

    // Model properties
    boolean compactLayout =
      "true".equals(componentParams.getWithDefault("COMPACT_LAYOUT"));
    boolean showLabels =
      "true".equals(componentParams.getWithDefault("SHOW_LABELS"));
    // A separate label column is emitted only when labels are shown and the layout is not compact;
    // compact layout puts the label inside the value cell instead.
    boolean outputLabelColumn = showLabels && !compactLayout;
    boolean appendColons =
      "true".equals(componentParams.getWithDefault("LABEL_APPEND_COLON"));

    // NUM_COLS is parsed as an integer, so a non-numeric value throws NumberFormatException, and
    // zero makes pos % numCols throw ArithmeticException.
    int numCols = Integer.parseInt(componentParams.getWithDefault("NUM_COLS"));

    String labelColumnCssClass =
      ALIGNMENT_CSS_CLASS_NAME_PREFIX
        + componentParams.getWithDefault("LABEL_ALIGN").toLowerCase();

    Element table = createTable(componentParams, fragment);
    fragment.appendChild(table);

    Element tBody = fragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tBody);

    // The cast relies on acceptData having checked for a container. With 5 children and numCols 2,
    // rows start at pos 0, 2 and 4, giving rows of 2, 2 and 1 children.
    for (Component subComponent : (Container) component) {
      // check if we need to add a row
      if (pos % numCols == 0) {
        tRow = fragment.getOwnerDocument().createElement("tr");
        tBody.appendChild(tRow);
      }
      pos++;

      // output label html
      if (outputLabelColumn) {
        Element tCell = fragment.getOwnerDocument().createElement("td");
        tCell.setAttribute("class", labelColumnCssClass);

        appendComponentTitle(subComponent, tCell, appendColons);

        tRow.appendChild(tCell);
      }

      // output component html
      Element tCell = fragment.getOwnerDocument().createElement("td");

      if (compactLayout) {
        Element labelContainer =
          fragment.getOwnerDocument().createElement("div");
        labelContainer.setAttribute("class", labelColumnCssClass);

        appendComponentTitle(subComponent, labelContainer, appendColons);

        tCell.appendChild(labelContainer);
      }

      DocumentFragment content =
        fragment.getOwnerDocument().createDocumentFragment();

      // Each child renders into a fresh fragment with its own subcontract, so compact layout can
      // wrap the result in a div before it is added to the cell.
      context.render(subComponent, content, contract.createSubcontract());

      if (compactLayout) {
        Element valueContainer =
          fragment.getOwnerDocument().createElement("div");
        valueContainer.appendChild(content);

        tCell.appendChild(valueContainer);
      } else {
        tCell.appendChild(content);
      }

      tRow.appendChild(tCell);
    }
  }

  /**
   * Add the title
   *
   * @param component the component
   * @param element The element to append the title to
   * @param withSuffix Flag that indicates whether a suffix should be appended
   *          or not
   */
  private void appendComponentTitle(Component component, Element element,
    boolean withSuffix) {

    String title = component.getTitle();
    // Boolean.valueOf is true only for the string "true", ignoring case; null or any other value
    // gives false.
    boolean mandatory =
      Boolean.valueOf(component.getParameters().getWithDefault("MANDATORY"));

    Element span = element.getOwnerDocument().createElement("span");

    if (mandatory) {
      span.setAttribute("class", "mandatory");
    }
    if (withSuffix) {
      title += ":";
    }

    HTMLUtils.appendTextNode(span, title);

    element.appendChild(span);
  }

  /**
   * Create the table element and column properties.
   *
   * @param componentParams the component parameters from the client model
   * @param fragment HTML fragment to append the element to.
   */
  private Element createTable(ComponentParameters componentParams,
    DocumentFragment fragment) {
    // Model properties
    boolean compactLayout =
      "true".equals(componentParams.getWithDefault("COMPACT_LAYOUT"));
    boolean showLabels =
      "true".equals(componentParams.getWithDefault("SHOW_LABELS"));
    boolean outputLabelColumn = showLabels && !compactLayout;

    int numCols = Integer.parseInt(componentParams.getWithDefault("NUM_COLS"));

    String width = componentParams.getWithDefault("WIDTH");
    String align = componentParams.getWithDefault("ALIGNMENT"); // Alignment of
                                                                // the table on
                                                                // the page.
    String labelWidth = componentParams.getWithDefault("LABEL_WIDTH");

    Element table = fragment.getOwnerDocument().createElement("table");

    table.setAttribute("class", ALIGNMENT_CSS_CLASS_NAME_PREFIX
        + align.toLowerCase());

    if (width != null && !width.equals("")) {
      table.setAttribute("style", "width:" + width + "%;");
    }

    // Multiplication happens before division to limit truncation. For numCols 2 and LABEL_WIDTH
    // 30, fullColWidth is 50, the label gets 50*30/100 = 15% and the value 50*70/100 = 35%. For
    // numCols 3 the integer division gives 33, then 9% and 23%.
    int fullColWidth = 100 / numCols;
    String labelColWidth = String.valueOf(fullColWidth * Integer
      .parseInt(labelWidth) / 100)
        + "%";
    String valueColWidth = String.valueOf(fullColWidth * (100 - Integer
      .parseInt(labelWidth)) / 100)
        + "%";

    // Without a label column, each value column takes its whole share of the width.
    if (!outputLabelColumn)
      valueColWidth = String.valueOf(fullColWidth) + "%";

    // Each layout column gets a label col (when labels have their own column) followed by a value
    // col, which matches the cells that render emits per child.
    for (int colNum = 0; colNum < numCols; colNum++) {
      // If showing label write html for it
      if (outputLabelColumn) {
        Element col = fragment.getOwnerDocument().createElement("col");
        col.setAttribute("width", labelColWidth);

        table.appendChild(col);
      }

      // output component html
      Element col = fragment.getOwnerDocument().createElement("col");
      col.setAttribute("width", valueColWidth);

      table.appendChild(col);
    }

    return table;
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {

    boolean acceptable = super.acceptData(data);

    // Non-container data and containers with no children cause an exception instead of a false
    // return.
    if (acceptable
      && (!Container.class.isAssignableFrom(data.getClass()) || ((Container) data).getComponents().size() == 0)) {
      throw new ClientPlugInException(
        -121802, new String[] {
          this.getClass().getName()
        });
    }

    return acceptable;
  }
}
