package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Container;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.Domain;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renderer for a <code>List</code>.
 */
public class ListRenderer extends AbstractComponentRenderer {

  //__________________________________________________________________________
  /**
   * Renders the component to the document at the given fragment.
   */
  @SuppressWarnings("boxing")
  public void render(Component component, DocumentFragment docFrag, RendererContext context, RendererContract contract) 
    throws ClientException, DataAccessException, PlugInException {

    // Builds a "list" div holding the header part and then the table. The div is appended to the
    // fragment both after the header is added and at the end, and a DOM append of a node already
    // present moves it to the end.
    Document document = docFrag.getOwnerDocument();
    Element divListDiv;

    // create div with overall css class divlist, within this all other html elements are nested
    divListDiv = document.createElement("div");
    divListDiv.setAttribute("class", "list");
    docFrag.appendChild(addListHead(component, divListDiv, docFrag));

    // create table
    Element table = createTable(component, docFrag, context, contract);
    divListDiv.appendChild(table);
    docFrag.appendChild(divListDiv);
  }
  
  //__________________________________________________________________________
  /**
   * Creates html elements for a header part of the list.
   * 
   * @param component
   * 
   * @param element
   * @param docFrag
   * @throws ClientException
   */
  private Element addListHead(Component component, 
                              Element element, DocumentFragment docFrag) throws ClientException {
    // Adds the h2 title and the description only when they are non-empty. The action set with its
    // image and link is always added.
    Document document = docFrag.getOwnerDocument();

    // add h2
    if (component.getTitle() != null && component.getTitle().length() > 0 ) {
      Element h2ListTitle = document.createElement("h2");
      HTMLUtils.appendText(h2ListTitle, component.getTitle());
      element.appendChild(h2ListTitle);
    }

    // create a div to contain the action set
    Element divListDescriptionDiv = document.createElement("div");
    divListDescriptionDiv.setAttribute("class", "description");

    if(component.getDescription() != null && component.getDescription().length() > 0) {
      Element divListDescription = document.createElement("div");
      HTMLUtils.appendText(divListDescription, component.getDescription());
      divListDescriptionDiv.appendChild(divListDescription);
    }

    // create table which will contain the action set
    Element div = document.createElement("div");
    Element tableAddToListTable = document.createElement("table");
    tableAddToListTable.setAttribute("class", "actionSet");

    Element tr = document.createElement("tr");
    Element tdAddToListImage = document.createElement("td");
    tdAddToListImage.setAttribute("class", "addToListImage");

    //create image and append it to the table cell
    Element img = document.createElement("img");
    // Only the image file name is given here. The full src comes from setSrcOnImgElement.
    setSrcOnImgElement(img, "add_person.png");

    //create link for the table cell
    Element tdAddToListLink = document.createElement("td");
    tdAddToListLink.setAttribute("class", "addToListLink");
    Element anchor = document.createElement("a");
    anchor.setAttribute("href","javascript:void(0);");
    HTMLUtils.appendText(anchor, "Add a new Household Member");

    //append the elements to the table cells
    tdAddToListImage.appendChild(img);
    tdAddToListLink.appendChild(anchor);

    //append table cells
    tr.appendChild(tdAddToListImage);
    tr.appendChild(tdAddToListLink);

    //create table, append row to it.
    tableAddToListTable.appendChild(tr);
    div.appendChild(tableAddToListTable);
    divListDescriptionDiv.appendChild(div);
    
    element.appendChild(divListDescriptionDiv);

    // Returns the same element it was given, now with the header children appended.
    return element;
  }

  //___________________________________________________________________________
  /**
   * Creates a table element that will constitute to the body of the html list.
   * 
   * @param component
   * @param docFrag
   * @return the table element
   * @throws ClientException
   * @throws DataAccessException
   */
  private Element createTable(Component component, DocumentFragment docFrag,  RendererContext context, RendererContract contract) 
    throws ClientException, PlugInException, DataAccessException {
    Document document = docFrag.getOwnerDocument();
    Element tHead;
    Element tBody;

    //create table and add col elements based on one-one match between table columns, and field components found with in the model.
    Element table = document.createElement("table");
    table.setAttribute("class", "listBody");      

    // add table head
    tHead = document.createElement("thead");
    int counterForClass;  
    // There is one col element per child component. With 3 columns, only the col at index 2 gets
    // the "last" class.
    int numColumnsToCreate = ((Container) component).getComponents().size();

    //for the last column set style as last
    for (counterForClass=0; counterForClass < numColumnsToCreate; counterForClass++) {
      Element column = document.createElement("col");
      if ( counterForClass == (numColumnsToCreate - 1) ) {
        column.setAttribute("class", "last");
      }
      table.appendChild(column);
    }
    table.appendChild(tHead);

    // add row to table head
    Element tRow = document.createElement("tr");

    // for each component within the container create a table header
    int subComponentSize = ((Container) component).getComponents().size();
    TableColumn[] tableColumns = new TableColumn[subComponentSize];
    int index = 0;
    // Every child must be a Field with a binding, or the casts below fail. Title, domain and
    // source path are captured once per column for reuse in every row.
    for (Component subComponent : (Container) component) {
      Element th = document.createElement("th");

      String title = subComponent.getTitle();
      Domain domain = ((Field) subComponent).getDomain();
      Path path =((Field) subComponent).getBinding().getSourcePath();
      tableColumns[index++] = new TableColumn(title, domain, path);
      
      // append header information to the thead's for each row that is required
      HTMLUtils.appendText(th, subComponent.getTitle());
      tRow.appendChild(th);
    }
    tHead.appendChild(tRow);
    
    // add table body
    tBody = document.createElement("tbody");

    // For each item iterated through create a new row in the table and get each input's value
    int rowCount = getRowCount((Container)component, context);
    for (int i = 0; i < rowCount; i++) {
      Element tr = document.createElement("tr");

      // set css class based on whether the row number is even or odd
      Integer rowNumber = Integer.valueOf(i+1);
      // Rows are counted from 1, so the first row is "odd", the second "even", and so on.
      if(rowNumber%2 == 0){
        tr.setAttribute("class", "even");
      } else {
        tr.setAttribute("class", "odd");
      }

      for(int j = 0; j < subComponentSize; j++) {
        FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

        Element td = document.createElement("td");
        fBuilder.setTitle(tableColumns[j].getTitle());
        fBuilder.setDomain(tableColumns[j].getDomain());
        // The source path gets a one-based row index (i + 1) applied at position 0, so loop row 0
        // reads index 1.
        fBuilder.setSourcePath(tableColumns[j].getPath().applyIndex(0, (i + 1), true));
        DocumentFragment fFragment = document.createDocumentFragment();
        // Each cell is rendered as a fresh Field through the context, so the normal field renderer
        // for its domain applies.
        context.render(fBuilder.getComponent(), fFragment, contract);
        td.appendChild(fFragment);
        tr.appendChild(td);          
      }      
      tBody.appendChild(tr);
    }
    table.appendChild(tBody);
    return table;
  }

  //___________________________________________________________________________
  /**
   * Returns the number of rows.
   * 
   * @param container
   * @param context
   * @return the number of rows
   * @throws DataAccessException
   */
  private int getRowCount(Container container, RendererContext context) throws DataAccessException {
    List<Component>components = container.getComponents();
    // Reading get(0) relies on acceptData rejecting containers with no components.
    Field field = (Field) components.get(0);
    List<String> columnData = context.getDataAccessor().getList(field.getBinding().getSourcePath());
    return columnData.size();
  }

  //___________________________________________________________________________
  /**
   * Class to hold table column information to reduce number of calls to getters etc.
   */

  private static class TableColumn {
    private final String title;

    private final Domain domain;

    private final Path path;

    TableColumn(String title, Domain domain, Path path) {
      this.title = title;
      this.domain = domain;
      this.path = path;
    }

    String getTitle() {
      return title;
    }

    Domain getDomain() {
      return domain;
    }

    Path getPath() {
      return path;
    }
  }

  public boolean acceptData(Object data) throws PlugInException {
    // Returns false only when the superclass rejects the data. An accepted non-container or an
    // empty container throws instead.
    boolean acceptable = super.acceptData(data);
    if (acceptable
        && (!Container.class.isAssignableFrom(data.getClass()) || ((Container) data)
          .getComponents().size() == 0)) {
      throw new ClientPlugInException(
        -121802,
        new String[] { this.getClass().getName() });
    }
    return acceptable;
  }
}
