package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Container;
import norvora.util.client.model.ContainerBuilder;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.render.RendererPlugInUtils;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Generate HTML for a SimpleList Body.
 */
public class SimpleListBodyRenderer extends AbstractComponentRenderer {

  /**
   * Parameter holding the page id.
   */
  protected final static String PARAM_PAGE_ID = "PAGE_ID";

  /**
   * ID used to identify the heading row of the simple list component. The
   * various parameters corresponding to the heading are accessed/validated
   * using the ID
   */
  protected final static String ID_LIST_HEADING_ROW = "list-heading-row";

  /**
   * ID used to identify the row of body components of the simple list
   * component. The various parameters corresponding to the row are 
   * accessed/validated using the ID
   */
  protected final static String ID_LIST_BODY_ROW = "list-body-row";

  /**
   * ID used to retrieve the data generated for displaying the empty row content
   */
  protected final static String ID_LIST_EMPTY_BODY_ROW = "list-empty-body-row";

  /**
   * ID used to retrieve the headers generated for displaying the empty row content
   */
  protected final static String ID_LIST_EMPTY_HEAD_ROW = "list-empty-heading-row";

  /**
   * ID used to identify the row containing the even expandable list component components. The
   * various parameters corresponding to the row are accessed/validated using the ID.
   */
  protected final static String ID_EXPANDABLE_ROW_EVEN = "expandable-list-row-even";

  /**
    * ID used to identify the row containing the odd expandable list component components. The
    * various parameters corresponding to the row are accessed/validated using the ID.
  */
  protected final static String ID_EXPANDABLE_ROW_ODD = "expandable-list-row-odd";
  
  /**
   * Parameter used to mark a column which should receive special
   * styling.
   */
  protected final static String PARAM_EXTRA_FIRST_CSS = "extra-first-item-css-name";
 
  /**
   * Parameter used to mark a column which should receive special
   * styling.
   */
  protected final static String PARAM_EXTRA_LAST_CSS = "extra-last-item-css-name";


  /**
   * Marker used when applying styling to columns.
   */
  protected final static String PARAM_COL_CSS_NAME = "col-css-class-name";

  /**
   * Component parameter used for applying role attribute
   * to the table element
   */
  protected final static String PARAM_TABLE_ROLE_NAME = "table-role-name";

  /**
   * Component parameter used for specifying extra CSS names
   * for the thead <div> wrapper element
   */
  protected final static String PARAM_THEAD_EXTRA_WRAPPER_DIV = "thead-extra-wrapper-div-class";

  /**
   * Component parameter used for specifying extra CSS names
   * for the <div> wrapper element
   */
  protected final static String PARAM_EXTRA_WRAPPER_DIV = "extra-wrapper-div-class";

  /**
   * Component parameter used for specifying whether the last-header class
   * is applied to the second from last header item.
   */
  protected final static String PARAM_SECOND_LAST_AS_LAST_HEADER =
    "mark-second-last-as-last-header";

  /**
   * Component parameter used to check if the table is in append mode and
   * thead needs to be contained in table tag.
   */
  protected final static String PARAM_APPEND_THEAD = "append-thead";

  /**
   * Flag indicating that the last column of the body row holds an action menu,
   * which receives the current row index as a parameter.
   */
  protected final static String PARAM_HAS_ACTION_MENU = "has-action-menu";

  /**
   * The key which is used to look up the current row index value constructed in 
   * parent component.
   */
  protected final static String PARAM_ROW_INDEX = "row-index";

  /**
   * Parameter to get the width of each column in the tag
   */
  protected final static String PARAM_COLUMN_WIDTH = "column_width";

  private final static String CSS_FIRST_HEADER = "first-header";
  private final static String CSS_LAST_HEADER = "last-header";
  private final static String CSS_FIRST_FIELD = "first-field";
  private final static String CSS_LAST_FIELD = "last-field";

  /**
   * {@inheritDoc}
   */
  @Override
  public void render(final Component component, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException,
      DataAccessException, PlugInException {

    final Document document = fragment.getOwnerDocument();

    // Create elements
    final Element table = document.createElement("table");
    final Element tHead = document.createElement("thead");
    final Element tBody = document.createElement("tbody");
    final Element thRow = document.createElement("tr");
    int numColumns;
    String secondLastCSS = CSS_LAST_HEADER;
    String lastCSS = "";

    // Starts at -1, which means "no list body row" and leads to a hidden body holding a single
    // blank cell. getNumRows below always overwrites it.
    int numRows = -1;

    // Set table attributes
    table.setAttribute("cellspacing", "0");

    // Render the summary.
    setSummary(component, context, table);

    final String tableCSSClass =
      component.getParameters().getWithDefault(PARAM_EXTRA_WRAPPER_DIV);

    if (StringUtils.isSet(tableCSSClass)) {
      table.setAttribute("class", tableCSSClass);
    }

    final String tableRole =
      component.getParameters().getWithDefault(PARAM_TABLE_ROLE_NAME);

    if (StringUtils.isSet(tableRole)) {
      table.setAttribute("role", tableRole);
    }

    final Container listBody = (Container) component;
    // Each of these lookups can return null. The heading row is dereferenced just below without a
    // check, so every list must define it. The other rows may be absent.
    final Container listHeadingRow = (Container) listBody
      .getComponentByID(ID_LIST_HEADING_ROW);
    final Container listBodyRow = (Container) listBody
      .getComponentByID(ID_LIST_BODY_ROW);
    final Container listEmptyHeaderRow = (Container) listBody
      .getComponentByID(ID_LIST_EMPTY_HEAD_ROW);
    final Container listEmptyBodyRow = (Container) listBody
      .getComponentByID(ID_LIST_EMPTY_BODY_ROW);

    final Component evenExpandableListRow = listBody
      .getComponentByID(ID_EXPANDABLE_ROW_EVEN);
    final Component oddExpandableListRow = listBody
      .getComponentByID(ID_EXPANDABLE_ROW_ODD);

    // Yields -1 when there is no body row, 0 for an empty list, and otherwise the count at the
    // row's loop-control path.
    numRows = getNumRows(context, listBodyRow);

    final boolean secondLastAsLastHeader = "true"
      .equals(listHeadingRow.getParameters()
        .getWithDefault(PARAM_SECOND_LAST_AS_LAST_HEADER));

    final boolean appendThead = "true".equals(listHeadingRow.getParameters()
      .getWithDefault(PARAM_APPEND_THEAD));

    // Get correct Header result for the scenario when rows have been returned
    // or no rows
    final Container headerRow = getHeaderRow(numRows, listEmptyHeaderRow,
      listHeadingRow);

    // The heading count sets the column count used for first/last styling of body cells too. Body
    // rows with a different number of cells get their last-field class on the wrong cell, or on
    // none.
    numColumns = headerRow.getComponents().size();

    // Render column elements and table headings for the headings
    for (int c = 0; c < numColumns; c++) {

      final Element column = document.createElement("col");
      final Element cell = document
        .createElement("th");

      // Get the heading in the raw or translated form
      final Component heading = headerRow.getComponents().get(c);

      // Delegate heading rendering to appropriate component and attach to the
      // cell.
      final DocumentFragment cellContent = document.createDocumentFragment();

      context.render(heading, cellContent, contract.createSubcontract());
      cell.appendChild(cellContent);

      String alignment = heading.getParameters().getWithDefault("ALIGNMENT");

      final String columnWidth = heading.getParameters()
        .get(PARAM_COLUMN_WIDTH);

      if (alignment != null) {
        alignment = alignment.toLowerCase();
      }

      final String cssClass = StringUtils.join(" ", new String[] {
          alignment, heading.getParameters().getWithDefault("STYLE"),
          heading.getParameters().getWithDefault(PARAM_EXTRA_WRAPPER_DIV),
      });

      // Using the CSS class in the markup and in the <col>
      final String colCSSClass = RendererPlugInUtils
        .appendParameters(cssClass, heading, PARAM_COL_CSS_NAME);

      if (StringUtils.isSet(colCSSClass)) {
        column.setAttribute("class", colCSSClass);
      }     

      if (StringUtils.isSet(columnWidth)) {
        column.setAttribute("width", columnWidth);
      }

      final String firstCSS = StringUtils.join("", new String[] {
          CSS_FIRST_HEADER, heading.getParameters()
            .getWithDefault(PARAM_EXTRA_FIRST_CSS),
      });

      // The heading's own extra-last CSS value; getClassNames applies it only to the last index.
      lastCSS = StringUtils.join("", new String[] {
          heading.getParameters().getWithDefault(PARAM_EXTRA_LAST_CSS),
      });

      // Add classes for first/last cell
      // for the first cell always use first-header
      // for the last cell we look to see whether the second last
      // cell is marked as the real last or not. If it is then the
      // second last cell gets the last-header class.
      // Otherwise the last cell is the last-header.
      if (secondLastAsLastHeader) {
        // In this mode, with 4 columns, column 2 gets last-header and column 3 gets the
        // last heading's lastCSS. Without the flag, column 3 gets last-header.
        cell.setAttribute("class", getClassNames(c,
          numColumns, firstCSS, lastCSS, CSS_LAST_HEADER, cssClass));
      } else {
        cell.setAttribute("class", getClassNames(c,
          numColumns, firstCSS, CSS_LAST_HEADER, null, cssClass));
      }

      // Runs after the column_width attribute above, so a WIDTH parameter overwrites that width
      // with a unit-suffixed value.
      setColumnWidth(heading, column);      

      table.appendChild(column);
      thRow.appendChild(cell);

    }

    // Append the head element to the particular parent element minus the body
    final String tableHeadCSSClass = component.getParameters()
      .getWithDefault(PARAM_THEAD_EXTRA_WRAPPER_DIV);

    if (StringUtils.isSet(tableHeadCSSClass)) {
      tHead.setAttribute("class", tableHeadCSSClass);
    }

    // The header row is always built. It is wrapped in a thead when append-thead is "true", and
    // by default it goes into the table as a plain row.
    tHead.appendChild(thRow);
    if (appendThead) {
      table.appendChild(tHead);
    } else {
      table.appendChild(thRow);
    }

    // The empty-row container is rendered exactly once, with no expandable rows, as a single
    // pseudo-row.
    if (numRows == 0 && listEmptyBodyRow != null) {
      // Render the empty list row when the list is empty
      appendRowsToBody(context, contract, tBody, listEmptyBodyRow, null, null,
        1, numColumns);

    } else if (numRows > 0) {
      // Render the rows of the list when they exist
      appendRowsToBody(context, contract, tBody, listBodyRow,
        evenExpandableListRow, oddExpandableListRow, numRows, numColumns);
    } else {
      // Hide body when numRows is -1 (no list body row), or 0 without an empty-list row
      tBody.setAttribute("style", "display: none;");

      final Element blankRow = document.createElement("tr");
      final Element blankCell = document.createElement("td");

      blankRow.appendChild(blankCell);
      tBody.appendChild(blankRow);
    }

    // Always appended, so the table keeps a tbody even when it is hidden or empty.
    table.appendChild(tBody); // Append the body even when there are no records.

    fragment.appendChild(table);
  }

  /**
   * Renders the summary attribute of a simple list.
   * @param component
   *          the component to render.  
   * @param context
   *         rendering context.
   * @param table
   *        the current table element.
   * @throws DataAccessException
   *           if the data accessor policy has not specified to ignore
   *           exceptions, and there is data missing for one of the expected
   *           paths.
   */
  private void setSummary(final Component component,
    final RendererContext context, final Element table)
    throws DataAccessException {

    final String listTitle =
      getTitle(component, context.getDataAccessor());

    final String summaryVal =
      component.getParameters().getWithDefault("SUMMARY");
    
    // A set SUMMARY parameter wins over the title. The title is used only when no summary is
    // given.
    if (StringUtils.isSet(listTitle) &&
        StringUtils.isSet(summaryVal)) {
      table.setAttribute("summary", summaryVal);
    } else if (StringUtils.isSet(listTitle)) {
      table.setAttribute("summary", listTitle);
    } else if (StringUtils.isSet(summaryVal)) {
      table.setAttribute("summary", summaryVal);
    }    

  }
  
  /**
   * Sets the column width in the tag if the width attribute is set 
   * @param heading
   *          the column heading component
   * @param column
   *          the column element
   */  
  private void setColumnWidth(final Component heading, final Element column) {
    
    String width = heading.getParameters()
        .get("WIDTH");
    
    // A bare number gets a unit appended. With no units or PERCENT, "30" becomes "30%"; any other
    // unit gives "30em". AUTO_WIDTH leaves the attribute untouched.
    if (!StringUtils.isNullOrEmpty(width) && !width.equals("AUTO_WIDTH")) {
      String widthUnits = heading.getParameters().get("WIDTH_UNITS");
            
      if ("PERCENT".equals(widthUnits) || widthUnits == null) {
        width += "%";
      } else {
        width += "em";
      }
      
      column.setAttribute("width", width);
    }
    
  }
  
  /**
   * Appends rows to a SimpleList
   *
   * @param context
   *          rendering context.
   * @param contract
   *          renderer contract.
   * @param tBody
   *          the body of the simple list in the table
   * @param listBodyRow
   *          the contents of the row
   * @param evenExpandableListRow
   *          the JSF expandable list even row
   * @param oddExpandableListRow
   *          the JSF expandable list odd row
   * @param numRows
   *          number of rows in the list
   * @param numColumns
   *          number of columns in the list
   * @throws ClientException
   *           generic error to indicate that something unexpected occurred
   *           during the render process.
   * @throws DataAccessException
   *           if the data accessor policy has not specified to ignore
   *           exceptions, and there is data missing for one of the expected
   *           paths.
   * @throws PlugInException
   *           if a rendering plug-in of some kind is required, has failed to
   *           load for some reason, or is not suitable for this framework.
   */
  private void appendRowsToBody(final RendererContext context,
    final RendererContract contract, final Element tBody,
    final Container listBodyRow, final Component evenExpandableListRow,
    final Component oddExpandableListRow, final int numRows,
    final int numColumns)
    throws ClientException,
      DataAccessException, PlugInException {

    final Document ownerDoc = tBody.getOwnerDocument();
    // Boolean.valueOf on a null or non-"true" string yields false, so a missing flag means no
    // action menu.
    final boolean hasMenu = Boolean
      .valueOf(listBodyRow.getParameters().get(PARAM_HAS_ACTION_MENU));

    // Iterate over row and write value cells for data
    for (int r = 1; r <= numRows; r++) {

      final Element row = ownerDoc.createElement("tr");

      if (r % 2 == 0) {
        row.setAttribute("class",
          r == numRows ? "even-last-row" : "even");
      } else {
        row.setAttribute("class",
          r == numRows ? "odd-last-row" : "odd");
      }

      for (int c = 0; c < listBodyRow.getComponents().size(); c++) {

        final Component bodyComponent =
          listBodyRow.getComponents().get(c);

        final Element cell = ownerDoc.createElement("td");

        row.appendChild(cell);

        String alignment =
          bodyComponent.getParameters().getWithDefault("ALIGNMENT");

        if (alignment != null) {
          alignment = alignment.toLowerCase();
        }

        final String cssClass = StringUtils.join(" ", new String[] {
            alignment, bodyComponent.getParameters().getWithDefault("STYLE"),
            bodyComponent.getParameters()
              .getWithDefault(PARAM_EXTRA_WRAPPER_DIV),
        });

        final String firstField = StringUtils.join("", new String[] {
            CSS_FIRST_FIELD, bodyComponent.getParameters()
              .getWithDefault(PARAM_EXTRA_FIRST_CSS),
        });

        final String lastField = StringUtils.join("", new String[] {
            CSS_LAST_FIELD, bodyComponent.getParameters()
              .getWithDefault(PARAM_EXTRA_LAST_CSS),
        });

        // Uses the heading-derived numColumns rather than this row's own cell count, as noted at
        // the column count.
        cell.setAttribute("class", getClassNames(c, numColumns,
          firstField, lastField, null, cssClass));

        // Delegate body component rendering to appropriate renderer. Assume the
        // rendering second argument is an element the renderer writes to
        // (renderers needs to take care of managing that element's children).
        final DocumentFragment cellContent = ownerDoc.createDocumentFragment();

        // Only a last-column Container gets a copy with row-index added. The shared body component
        // is never altered, because each row builds its own copy.
        if (c == listBodyRow.getComponents().size() - 1 && hasMenu
          && bodyComponent instanceof Container) {

          // add hidden param
          final ContainerBuilder builder = ComponentBuilderFactory
            .createContainerBuilder();

          // copy bodyComponent container and append param
          builder.copy(bodyComponent);
          builder.setParameter(PARAM_ROW_INDEX, String.valueOf(r));

          context.render(
            context.copyAndApplyIndex(builder.getComponent(), r),
            cellContent, contract.createSubcontract());

        } else {
          context.render(context.copyAndApplyIndex(bodyComponent, r),
            cellContent, contract.createSubcontract());
        }

        cell.appendChild(cellContent);
      }

      tBody.appendChild(row);

      // Render JSF Expandable list even or odd row
      if (r % 2 == 0) {
        if (evenExpandableListRow != null) {
          tBody.appendChild(
            renderExpandableRow(evenExpandableListRow, context, contract, tBody, r));
        }
      } else {
        if (oddExpandableListRow != null) {
          tBody.appendChild(
            renderExpandableRow(oddExpandableListRow, context, contract, tBody, r));
        }
      }
    }
  }

  /**
   * Get the row contents and render them. The method is used to render JSF 
   * expandable list header/body row. 
   *
   * @param row
   *          current row
   * @param context
   *          rendering context
   * @param contract
   *          rendering contract.
   * @param tBody
   *          body to store the row
   * @param rowIndex
   *          index of the current row
   * @return DocumentFragment for this row
   * @throws ClientException
   *           generic error to indicate that something unexpected occurred
   *           during the render process.
   * @throws DataAccessException
   *           if the data accessor policy has not specified to ignore
   *           exceptions, and there is data missing for one of the expected
   *           paths.
   * @throws PlugInException
   *           if a rendering plug-in of some kind is required, has failed to
   *           load for some reason, or is not suitable for this framework.
   */

  private DocumentFragment renderExpandableRow(final Component row,
    final RendererContext context, final RendererContract contract,
    final Element tBody, final int rowIndex)
    throws ClientException,
      DataAccessException, PlugInException {

    DocumentFragment expandableFragment = null;
    expandableFragment = tBody.getOwnerDocument().createDocumentFragment();
    context.render(context.copyAndApplyIndex(row, rowIndex), expandableFragment,
      contract.createSubcontract());
    return expandableFragment;
  }

  /**
   * {@inheritDoc}
   *
   * @throws PlugInException
   *           if the data is not a container or the container has no
   *           components.
   */
  @Override
  public boolean acceptData(final Object data) throws PlugInException {

    final boolean acceptable = super.acceptData(data);

    // Data that the superclass already rejects passes through as false. Accepted data must be a
    // Container with at least one child, or this throws.
    if (acceptable && (!Container.class.isAssignableFrom(data.getClass())
      || ((Container) data).getComponents().size() == 0)) {
      throw new ClientPlugInException(
        -121802,
        new String[] {
          this.getClass().getName(),
        });
    }

    return acceptable;
  }

  /**
   * Helper method for applying class name(s) to list columns.
   *
   * @param itemIndex
   *          index of the item.
   * @param itemCount
   *          number of items.
   * @param firstClass
   *          first item class.
   * @param lastClass
   *          last item class.
   * @param secondLastClass
   *          second last item class.
   * @param otherClasses
   *          any other extra class names to apply (should be space <br>
   *          delimited if there are multiple class names)
   * @return correct class name string for the item at position
   *         <code>itemIndex</code>.
   */
  private String getClassNames(final int itemIndex, final int itemCount,
    final String firstClass, final String lastClass,
    final String secondLastClass, final String otherClasses) {

    final StringBuilder buffer = new StringBuilder(32);

    // Apply first class
    if (itemIndex == 0 && StringUtils.isSet(firstClass)) {
      buffer.append(firstClass);
    }

    // Apply last class
    if (itemIndex == itemCount - 1 && StringUtils.isSet(lastClass)) {
      if (buffer.length() > 0) {
        buffer.append(' ');
      }
      buffer.append(lastClass);
    }

    // Apply second last class if the second last item is marked as the
    // real last item.
    if (itemIndex == itemCount - 2 && StringUtils.isSet(secondLastClass)) {
      if (buffer.length() > 0) {
        buffer.append(' ');
      }
      buffer.append(secondLastClass);
    }

    if (StringUtils.isSet(otherClasses)) {
      if (buffer.length() > 0) {
        buffer.append(' ');
      }
      buffer.append(otherClasses);
    }

    return buffer.toString();
  }

  /**
   * Helper method for Empty Header display instead of multiple new button
   * panels
   * @param numRows
   *          number of rows in the list.
   * @param listEmptyHeadingRow
   *          Header to be shown
   * @param listHeadingRow
   *          Header as specified by user
   * @return Container with header names
   */
  private Container getHeaderRow(final int numRows,
    final Container listEmptyHeadingRow, final Container listHeadingRow) {

    final Container headerRow;

    // Only exactly zero selects the empty heading, where the list defines one. The -1 "no body
    // row" case keeps the normal heading row.
    if (numRows == 0 && listEmptyHeadingRow != null) {
      headerRow = listEmptyHeadingRow;
    } else {
      headerRow = listHeadingRow;
    }

    return headerRow;
  }

  /**
   * Helper method for calculating number of rows. Rows are only counted when
   * a list body row exists.
   * @param context
   *          rendering context.
   * @param listBodyRow
   *          body for list row so the loop control path can be read.
   * @return int number of rows, or -1 if there is no list body row.
   * @throws DataAccessException
   *           if the data accessor policy has not specified to ignore
   *           exceptions, and there is data missing for one of the expected
   *           paths.
   */
  private int
    getNumRows(final RendererContext context, final Container listBodyRow)
    throws DataAccessException {

    int numRows = -1;

    if (listBodyRow != null) {
      numRows = context.getDataAccessor().count(new String[] {
          listBodyRow.getParameters()
            .get("loop-control-path"),
      });
    }

    return numRows;
  }
}
