/*
 * Lays out a container's children as label/field pairs in a Carbon-style grid, one pair per column
 * and numCols columns per row. render reads the layout parameters, derives the column spans, then
 * for each pair builds a row (when needed), a column, a cell, and the rendered label and field.
 * createLabel and createField each render one child through rendererContext into their own
 * fragment with a new subcontract. acceptData guarantees a non-empty Container before render casts
 * and walks its children.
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
import norvora.util.common.util.StringUtils;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class SimpleInnerClusterBodyRenderer extends AbstractComponentRenderer {
  
  protected static final String PARAM_NESTED_CLUSTER = "nested-cluster";

  protected static final String PARAM_INPUT_CLUSTER = "input-cluster";

  protected static final String PARAM_EXTRA_WRAPPER_DIV = "extra-wrapper-div-class";

  public void render(Component component, DocumentFragment parentElement,
      RendererContext rendererContext, RendererContract rendererContract)
          throws ClientException, DataAccessException, PlugInException {

    // Obtain the parameters from the model
    ComponentParameters componentParams = component.getParameters();
    
    Element row = null;
    
    boolean nested = "true".equals(
        componentParams.getWithDefault(PARAM_NESTED_CLUSTER));
    boolean input = "true".equals(
        componentParams.getWithDefault(PARAM_INPUT_CLUSTER));

    boolean showLabels = "true".equals(
        componentParams.getWithDefault("SHOW_LABELS"));
    // A non-numeric or missing NUM_COLS fails in parseInt with the same error code used for a
    // count below one.
    int numCols = parseInt(componentParams.getWithDefault("NUM_COLS"));

    String layoutOrder = componentParams.getWithDefault("LAYOUT_ORDER");
    String labelWidth = componentParams.get("LABEL_WIDTH");
    // The spans are computed before the range check below; for 0 the double division yields
    // infinity rather than an exception, so the check still decides.
    int bigColSize = getCarbonBigColSize(numCols);
    int smallColSize = getCarbonSmallColSize(numCols);
    
    if (numCols < 1) {
      throw new ClientPlugInException(-132000,
          new String[] {this.getClass().getName()});
    }
  
    // Children are read two at a time: even index is the label component, the next index the field
    // component.
    List<Component> children = ((Container) component).getComponents();
    
    // Children come in label/field pairs
    for (int i = 0; i < children.size(); i = i + 2) {
      
      // Because i counts children, not pairs, a new row starts every numCols pairs; with numCols
      // 2, rows begin at i = 0, 4, 8.
      if (row == null || i % (numCols * 2) == 0) {
        row = createRow(parentElement);
        parentElement.appendChild(row);
      }
      
      Element col = createCol(parentElement, smallColSize, bigColSize);
      row.appendChild(col);
      
      Element cell = createCell(parentElement, nested, input);
      col.appendChild(cell);
      
      Element label;
      if (showLabels) {
        label = createLabel(parentElement, rendererContext, rendererContract,
            children.get(i), labelWidth);
      } else {
        // With labels off, the label child is skipped entirely and only the field is rendered.
        label = null;
      }
      Element field = createField(parentElement, rendererContext, rendererContract,
          children.get(i+1));
      
      if (label != null) {
        // Only the exact value "LABEL" puts the label first; any other value, including none, puts
        // the field first.
        if ("LABEL".equals(layoutOrder)) {
          cell.appendChild(label);
          cell.appendChild(field);
        } else {
          cell.appendChild(field);
          cell.appendChild(label);
        }
      } else  {
        cell.appendChild(field);
      }
    }
    
  }
  
  @Override
  public boolean acceptData(Object data)
      throws PlugInException {
    boolean acceptable = super.acceptData(data);

    // ensure data is a non-empty Container instance
    if (acceptable && (!(Container.class.isAssignableFrom(data.getClass()))
    || ((Container) data).getComponents().size() == 0)) {

      throw new ClientPlugInException(-121802,
          new String[] {this.getClass().getName()});
    }

    return acceptable;
  }
  
  /**
   * Integer.parseInt also throws NumberFormatException on null, so an absent value reaches the
   * same wrapped error.
   */
  private int parseInt(String value) throws ClientPlugInException {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new ClientPlugInException(-132000, e,
          new String[] {this.getClass().getName()});
    }
  }

  private int getCarbonBigColSize(int numCols) {
    int colSize = 16;
    if (numCols != 1) {
      // Columns are rounded up to an even count and the 16-unit width is split among them: 1 gives
      // 16, 2 gives 8, 3 or 4 give 4, 5 or 6 give 2.
      colSize = (int) Math.floor(16 / (2 * Math.ceil(numCols / 2d))); 
    }
    return colSize;
  }

  private int getCarbonSmallColSize(int numCols) {
    // Half the big span rounded down, used for the medium breakpoint: 16 gives 8, 8 gives 4, 4
    // gives 2, 2 gives 1.
    return (int) Math.floor(getCarbonBigColSize(numCols)/2d); 
  }
  
  private Element createRow(DocumentFragment parentElement) {
    Element row = parentElement.getOwnerDocument().createElement("div");
    row.setAttribute("class", "bx--row");
    return row;
  }
  
  private Element createCol(DocumentFragment parentElement, int smallColSize, int bigColSize) {
    Element col = parentElement.getOwnerDocument().createElement("div");
    // The small-breakpoint span is fixed at 4 whatever the column count, while the other
    // breakpoints follow the computed spans.
    col.setAttribute("class", StringUtils.join(" ", new String[] {
        "bx--col",
        "bx--col-sm-4",
        "bx--col-md-" + smallColSize,
        "bx--col-lg-" + bigColSize,
        "bx--col-xlg-" + bigColSize,
        "bx--col-max-" + bigColSize}));
    return col;
  }
  
  private Element createCell(DocumentFragment parentElement, boolean nested, boolean input) {
    Element cell = parentElement.getOwnerDocument().createElement("div");
    if (input) {
      cell.setAttribute("class", "bx--cluster__item bx--cluster__item--input");
    } else {
      cell.setAttribute("class", "bx--cluster__item bx--cluster__item--read-only-field");
    }
    // Nesting appends the in-cluster modifier to whichever input or read-only class was chosen
    // above.
    if (nested) {
      cell.setAttribute("class", StringUtils.join(" ", new String[] {
          cell.getAttribute("class"),
          "bx--cluster__item--in-cluster"}));
    }    
    return cell;    
  }
  
  private Element createLabel(DocumentFragment parentElement, RendererContext rendererContext,
      RendererContract rendererContract, Component child, String labelWidth)
          throws ClientException, DataAccessException, PlugInException{
    
    Element label = parentElement.getOwnerDocument().createElement("label");
    label.setAttribute("class", "bx--label");

    DocumentFragment content = parentElement.getOwnerDocument().createDocumentFragment();
    rendererContext.render(child, content, rendererContract.createSubcontract());
    label.appendChild(content);
    
    // LABEL_WIDTH is read without a default, so it is null unless set; a value such as "30"
    // becomes "flex-basis:30%;".
    if (labelWidth != null) {
      label.setAttribute("style", StringUtils.join(" ", new String[] {
          "flex-basis:" + labelWidth + "%;"}));
    }
    
    return label;
    
  }
  
  private Element createField(DocumentFragment parentElement, RendererContext rendererContext,
      RendererContract rendererContract, Component child)
          throws ClientException, DataAccessException, PlugInException{
    
    Element field = parentElement.getOwnerDocument().createElement("div");
    field.setAttribute("class", "bx--field");

    DocumentFragment content = parentElement.getOwnerDocument().createDocumentFragment();
    // Each field gets its own subcontract, just as each label does, so the two child renders do
    // not share one.
    rendererContext.render(child, content, rendererContract.createSubcontract());
    field.appendChild(content);
    
    return field;
    
  }
  
}
