package norvora.util.client.domain.render.edit;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders a code table hierarchy as a chain of select widgets, one per code table, where each
 * child's options are the children of the parent's selected code. Needs at least two code tables;
 * only the last widget posts a form value.
 */
public class CTHierarchyListEditRenderer extends AbstractEditRenderer {

  /** The separator between a description and its associated label. */
  private final static String LABEL_SEPARATOR = " - ";

  /** The codetable's select widget class name */
  private final static String LIST_CSS_CLASS = "codetable";

  /** The label class name */
  private final static String LABEL_CSS_CLASS = "label";

  /** The hidden label class name */
  private final static String HIDDEN_LABEL_CLASS = "hidden";

  /** The mandatory label class name */
  private final static String MANDATORY_LABEL_CSS_CLASS = "mandatory-label";

  /** The class name of the container holding the codetable widgets. */
  private final static String CONTAINER_CSS_CLASS = "codetable-hierarchy-container";

  /** The class name of the widget for the vertical layout. */
  private final static String VERTICAL_CSS_CLASS = "vertical-codetable-hierarchy";

  /**
   * The class name of the widgets for the horizontal layout.
   */
  private final static String HORIZONTAL_CSS_CLASS = "horizontal-codetable-hierarchy";

  /**
   * This config denotes that the widget layout should be vertical.
   */
  private final static String VERTICAL = "CT_HIERARCHY_VERTICAL";

  /**
   * This config denotes that labels for the codetables should be displayed.
   */
  private final static String DISPLAY_LABELS = "CT_DISPLAY_LABELS";

  /** The description used when a codetable item is not selected */
  private final static String NO_SELECTION_DESC = "-- -- --";

  /** The description used for the first item when it's not selected. */
  private final static String NO_SELECTION_DESC_FIRST = "";

  /** The code used for when a codetable isn't selected. */
  private final static String NO_SELECTION_CODE = "";

  /** List containing that contains no descriptions. */
  private static final List<String> NO_DESCS = new ArrayList<String>() {

    // Anonymous subclass of ArrayList, so it carries its own serial version id.
    private static final long serialVersionUID = 1L;

    {
      // Shared placeholder list with a single entry; it is handed to every child level, so it must
      // never be modified by callers.
      add(NO_SELECTION_DESC);
    }
  };

  /** List containing that contains no code table codes. */
  private static final List<Object> NO_CODES = new ArrayList<Object>() {

    private static final long serialVersionUID = 1L;
    {
      // Holds one entry so that it lines up index for index with NO_DESCS when options are built.
      add(NO_SELECTION_CODE);
    }
  };

  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    DataAccessor da = context.getDataAccessor();
    String selection = context.getFormItemInitialValue(field, false, null);
    // The sentinel "__o3_INVALID" counts as no selection, the same as null or empty, so the
    // renderer falls back to the empty child lists.
    boolean isSelected = (selection != null && selection.length() > 0)
      && !selection.equalsIgnoreCase("__o3_INVALID");
    String codeTableName = getCodeTableName(field.getDomain());
    Path ctPath = ClientPaths.CODE_TABLE_PATH.extendPath(codeTableName);
    List<String> ctNames = da
      .getList(ctPath.extendPath("code-table-names[]"));
    List<String> displayNames = da
      .getList(ctPath.extendPath("display-names[]"));
    List<List<Object>> codeLists = new ArrayList<List<Object>>();
    List<List<String>> descLists = new ArrayList<List<String>>();
    List<String> controlIDs = new ArrayList<String>();
    List<CodeTableState> states = new ArrayList<CodeTableState>();
    int count = ctNames.size();
    Path path;
    List<String> selectedCodes;

    // Ensure we have at least 2 code tables (or else this renderer is the
    // incorrect one for this field)
    if (count < 2) {
      // Fewer than two code tables means the field is not a hierarchy, so rendering stops with an
      // error naming this class and the code table.
      throw new ClientException(-121820,
          new String[] {
        this.getClass().getName(), codeTableName});
    }

    /*
     * Add the range for the first/main code table.
     */
    path = ClientPaths.CODE_TABLE_PATH
      .extendPath(ctNames.get(0) + "[]");

    // add the main code table range values - append NO selection information
    codeLists.add(new ArrayList<Object>(da.getRawList(path)));
    // The blank code goes in at index 0 of a copy of the list, so codes and descriptions stay
    // aligned and the data accessor's list is left unchanged.
    codeLists.get(0).add(0, NO_SELECTION_CODE);
    descLists.add(new ArrayList<String>(da.getList(path)));
    // The first level's blank entry shows an empty description, while the lower levels use
    // NO_SELECTION_DESC.
    descLists.get(0).add(0, NO_SELECTION_DESC_FIRST);

    /*
     * Get the main selected code for this field and use that to build the
     * range/selection data for the rest of the code tables.
     */
    if (isSelected) {
      // The selection is the leaf code of the top code table; its "selected-codes[]" gives the
      // chosen code at each level, one per code table.
      path = ClientPaths.CODE_TABLE_PATH.extendPath(codeTableName + "[" + selection
          + "]", "selected-codes[]");
      selectedCodes = da.getList(path);

      for (int i = 1; i < count; i++) {
        // Level i lists the children of the code chosen at level i-1. For example, with three
        // tables, level 2 lists the children of selectedCodes[1] in ctNames[1]. This assumes
        // selectedCodes has at least count-1 entries.
        path = ClientPaths.CODE_TABLE_PATH.extendPath(ctNames.get(i - 1) + "["
            + selectedCodes.get(i - 1) + "]", "children[]");

        // add the code table range values
        codeLists.add(da.getRawList(path));
        descLists.add(da.getList(path));
      }

    } else {
      // There was no initial value so we need to use "empty" values.
      selectedCodes = new ArrayList<String>(count);
      // One blank selected code per level, count in all, so selectedCodes.get(i) is valid for
      // every widget.
      selectedCodes.add(NO_SELECTION_CODE);

      for (int i = 1; i < count; i++) {
        // add default range data
        codeLists.add(NO_CODES);
        // The same shared NO_CODES and NO_DESCS instances are added for every level and are only
        // read afterwards.
        descLists.add(NO_DESCS);
        selectedCodes.add(NO_SELECTION_CODE);
      }
    }

    // Create unique ids for each HTML select widget. Only the last widget
    // needs to be part of the HTML form (key fields) - and hence will have the
    // same id as the form post variable. The other ids are built from the id
    // of last widget and the code table's index.
    String targetID = context.addFormItem(field,
        field.getParameters().getWithDefault("LABEL"), null,
        !"false".equals(field.getParameters().getWithDefault("MANDATORY")));

    // IDs for the non-final widgets are derived from the form ID. For example, targetID "f" with
    // count 3 gives "f_0", "f_1", "f".
    for (int i = 0; i < count; i++) {
      // States depend on position and selection; see CodeTableState.getState.
      states.add(CodeTableState.getState(i, count, isSelected));
      if (i == count - 1) {
        controlIDs.add(targetID);
      } else {
        controlIDs.add(targetID + "_" + i);
      }
    }

    // Need to include the filtering select if it isn't available:
    context.includeScriptsFor("norvora.widget.FilteringSelect");

    // Include the dojo data store.
    context.includeScriptsFor("dojo.data.ItemFileReadStore");

    // Need to include script that operates code table hierarchy code:
    context.includeScripts(null,
      new String[] { "require(['norvora/codetable-hierarchy']);" });

    // Need to provide supporting information for code table parents and
    // children ids.
    context.includeScripts(null,
      new String[] { createInfoScript(ctNames, controlIDs, states) });

    // All the parallel lists passed here hold count entries, and their indexes match the order of
    // ctNames.
    renderHierarchy(field, fragment, context, contract, ctNames, displayNames,
      codeLists, descLists, selectedCodes, controlIDs, states);
  }

  /**
   * Renders the code table hierarchy as a table holding one labelled select
   * widget per code table, laid out vertically or horizontally.
   */
  protected void renderHierarchy(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract, List<String> ctNames,
      List<String> displayNames, List<List<Object>> codeLists,
      List<List<String>> descLists, List<String> selectedCodes,
      List<String> controlIDs, List<CodeTableState> states)
      throws ClientException, DataAccessException, PlugInException {

    // Layout and label display are turned on only by exact matches of the CONTROL and CONFIG
    // parameters.
    boolean isVertical = VERTICAL
      .equals(field.getParameters().getWithDefault("CONTROL"));
    boolean displayLabels = DISPLAY_LABELS
      .equals(field.getParameters().getWithDefault("CONFIG"));
    Element label = null;
    Element table = fragment.getOwnerDocument().createElement("table");
    Element body = fragment.getOwnerDocument().createElement("tbody");
    Element labelRow = null, valueRow = null;
    Element labelCell = null;
    table.setAttribute("curamrenderertype", this.getClass().getSimpleName());

    // Horizontal layout shares one label row and one value row across all widgets. The vertical
    // layout makes one row per widget inside the loop.
    if (!isVertical) {
      labelRow = fragment.getOwnerDocument().createElement("tr");
      valueRow = fragment.getOwnerDocument().createElement("tr");

      // display labels if requested and use table header to wrap the first
      // row (labels)
      if (displayLabels) {
        Element head = fragment.getOwnerDocument().createElement("thead");
        table.appendChild(head);
        // With labels on, the horizontal label row sits in thead and so is given header semantics.
        head.appendChild(labelRow);
      } else {
        // presentation role is used to mark this table as layout
        table.setAttribute("role", "presentation");
      }

      body.appendChild(valueRow);
    }

    String cssClass = CONTAINER_CSS_CLASS + " ";

    if (isVertical) {
      cssClass += VERTICAL_CSS_CLASS;
    } else {
      cssClass += HORIZONTAL_CSS_CLASS;
    }

    table.setAttribute("class", cssClass);
    table.appendChild(body);
    fragment.appendChild(table);

    // create the HTML select widgets
    for (int i = 0; i < ctNames.size(); i++) {

      // displayNames is indexed alongside ctNames, so it must have at least as many entries.
      String labelStr = displayNames.get(i);

      if (isVertical) {
        labelRow = fragment.getOwnerDocument().createElement("tr");
        // In vertical layout the label cell and the value cell share the same row.
        valueRow = labelRow;
        body.appendChild(labelRow);

        if (displayLabels) {
          labelCell = fragment.getOwnerDocument().createElement("th");
          labelCell.setAttribute("class", LABEL_CSS_CLASS);
        }
      } else {

        if (displayLabels) {
          labelCell = fragment.getOwnerDocument().createElement("th");
        }

      }

      // create label text (displayed if displayLabels is true) or hidden
      // label solely for accessibility
      if (displayLabels) {
        label = generateLabels(field, fragment, labelStr, LABEL_CSS_CLASS,
          controlIDs.get(i));
        labelCell.appendChild(label);
        labelRow.appendChild(labelCell);
      }

      Element valueCell = fragment.getOwnerDocument().createElement("td");
      valueRow.appendChild(valueCell);

      if (!displayLabels) {
        // Add hidden <label> for accessibility purposes when not displayed.
        // The hidden class hides this label from the visual rendering.
        label = generateLabels(field, fragment, labelStr, HIDDEN_LABEL_CLASS,
          controlIDs.get(i));
        valueCell.appendChild(label);
        // Without visible labels the table only lays things out; the hidden label keeps the select
        // accessible.
        table.setAttribute("role", "presentation");
      }

      valueCell.appendChild(createSelectElement(context, field, fragment,
        displayNames.get(i), codeLists.get(i), descLists.get(i),
        selectedCodes.get(i), controlIDs.get(i), states.get(i)));
    }

  }

  /**
   * Generates label for given control with given cssClass name with support
   * for mandatory labels.
   *
   * @param field A field description for the hierarchy.
   * @param fragment The DocumentFragment for the edit form where the widget's
   * label will be created.
   * @param labelStr The label string.
   * @param cssClass The selected label's css class name.
   * @param controlID The widget's control id.
   * @return The generated label
   */
  private Element generateLabels(Component field, Node fragment,
      String labelStr, String cssClass, String controlID) {
    boolean isMandatoryField = Boolean
      .parseBoolean(field.getParameters().getWithDefault("MANDATORY"));
    Element label;
    label = fragment.getOwnerDocument().createElement("label");
    label.setAttribute("for", controlID);
    // The inner ternary is always true at this point, so mandatory labels get both classes.
    if (isMandatoryField) {
      label.setAttribute("class",
        isMandatoryField ? MANDATORY_LABEL_CSS_CLASS + " " + cssClass
            : cssClass);
    } else {
      label.setAttribute("class", cssClass);
    }
    HTMLUtils.appendTextNode(label, labelStr);

    return label;
  }

  /**
   * Create a <code>select</code> HTML element, which includes the populated
   * codetable options.
   *
   * @param context The context in which the <code>select</code> is renedered.
   * @param field A field description for the <code>select</code>.
   * @param fragment The DocumentFragment for the edit form.
   * @param displayName The label for this select.
   * @param codes The codes in the <code>select</code>.
   * @param descriptions The descriptions in the <code>select</code>.
   * @param selectedCode The pre-selected code for this <code>select</code>.
   * @param controlID The controlID for this <code>select</code>.
   * @param state The state of the <code>select</code>.
   * @throws DataAccessException Thrown if there is an exception whilst
   * accessing data.
   * @return A page-frangment for the <code>select</code> HTML element.
   */
  protected Element createSelectElement(RendererContext context,
      Field field, DocumentFragment fragment, String displayName,
      List<Object> codes, List<String> descriptions, String selectedCode,
      String controlID, CodeTableState state) throws DataAccessException {

    Element select = fragment.getOwnerDocument().createElement("select");
    ComponentParameters params = field.getParameters();
    String toolTip = params.get("TOOLTIP");
    String styleString = getWidthStyle(field);
    boolean selected = false;

    // Add the data-test-ID.
    context.getDataTestID(select, field);

    /*
     * The "hierarchy lists are implemented using FilteringSelects."
     */
    select.setAttribute("data-dojo-type", "norvora/widget/FilteringSelect");

    // client should always pass values
    select.setAttribute("validate", "return true;");

    if (styleString != null && styleString.length() > 0) {
      select.setAttribute("style", styleString);
    }

    select.setAttribute("class", LIST_CSS_CLASS);

    /*
     * Set the title attribute with either the specified label or tool tip and
     * append the display name for this select.
     */
    String label;

    if (toolTip != null && toolTip.length() > 0) {
      label = toolTip;
    } else {
      label = params.get("LABEL");
    }

    if (label != null && label.length() > 0) {
      select.setAttribute("title",
        BidiUtils.dropUCC(label + LABEL_SEPARATOR + displayName));
    } else {
      select.setAttribute("title", BidiUtils.dropUCC(displayName));
    }

    // add initial focus if required
    if ((state == CodeTableState.FIRST_AND_CREATE
        || state == CodeTableState.LAST_AND_EDIT) && "true".equals(params.getWithDefault("INITIAL_FOCUS"))) {
      select.setAttribute("tabindex", "1");
    }

    select.setAttribute("id", controlID);

    // only the last widget is used for the form post variable
    if ((state == CodeTableState.LAST_AND_CREATE) || (state == CodeTableState.LAST_AND_EDIT)) {
      select.setAttribute("name", controlID);
      setScriptAttributes(select, field);
    }

    // add the options, marking the first one matching the selected code
    for (int i = 0; i < codes.size(); i++) {
      // Codes are cast to String, so the raw code lists must hold String values.
      String code = (String) codes.get(i);
      Element option = fragment.getOwnerDocument().createElement("option");
      select.appendChild(option);
      option.setAttribute("value", code);
      option.setAttribute("title", descriptions.get(i));

      // Only the first matching option is marked selected, even if the code appears more than
      // once.
      if (!selected) {
        if (code != null && code.equals(selectedCode)) {
          option.setAttribute("selected", "selected");
          selected = true;
        }
      }

      HTMLUtils.appendTextNode(option, descriptions.get(i));
    }

    return select;

  }

  /**
   * Creates JavaScript which stores index positions of the various individual
   * HTML select widgets from which the code table hierarchy is built. This
   * allows the easy selection and duplication of parent data in child rows
   * when a parent's selection changes.
   *
   * @param ctNames The code table names for each of the select widget
   * choices.
   * @param controlIDs The HTML select widget IDs.
   * @param states The states of the HTML select widgets
   * @return The generated JavaScript.
   */
  protected String createInfoScript(List<String> ctNames,
      List<String> controlIDs, List<CodeTableState> states) {
    StringBuilder script = new StringBuilder(300);

    // The blank code and description are passed to the client script, so it can reset child lists
    // when a parent changes.
    script.append("CodeTableHierarchy.initLists('").append(NO_SELECTION_CODE)
      .append("','").append(NO_SELECTION_DESC).append("',[");

    for (int i = 0; i < ctNames.size(); i++) {

      if (i != 0) {
        script.append(",");
      }

      // IDs and names are escaped because they are embedded inside single-quoted JavaScript
      // strings.
      script.append("{id:'").append(JavaScriptEscaper.escapeText(controlIDs.get(i)))
        .append("',ctName:'")
        .append(JavaScriptEscaper.escapeText(ctNames.get(i))).append("'}");
    }

    script.append("]);");
    return script.toString();
  }

  /**
   * The different types of states that a code table <code>select</code>
   * widget can be in.
   */
  protected enum CodeTableState {
    /** The first codetable for a newly rendered widget. */
    FIRST_AND_CREATE,

    /**
     * The last codetable for a newly rendered widget - no selected value.
     */
    LAST_AND_CREATE,

    /** The last codetable for a widget - previous selected value. */
    LAST_AND_EDIT,

    /** Any other code table select drop down */
    OTHER;

    /**
     * Get the state of a code table select drop down.
     *
     * @param position The position of the code table (index)
     * @param total The total number of code tables
     * @param hasSelection <CODE>true</CODE> if there is a selected value for
     * this code table select.
     * @return The state of the code table select drop down
     */
    public static CodeTableState getState(int position, int total,
        boolean hasSelection) {

      // The first widget is FIRST_AND_CREATE only when there is no selection, and the last widget
      // is LAST_AND_CREATE or LAST_AND_EDIT. If total is 1 and there is no selection, position 0
      // gets FIRST_AND_CREATE, not LAST_AND_CREATE.
      CodeTableState state = OTHER;

      if (position == 0 && !hasSelection) {
        state = FIRST_AND_CREATE;
      } else if (position == (total - 1)) {
        state = hasSelection ? LAST_AND_EDIT : LAST_AND_CREATE;
      }

      return state;
    }
  }

}
