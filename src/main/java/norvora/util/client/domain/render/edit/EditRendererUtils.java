package norvora.util.client.domain.render.edit;

import norvora.util.client.model.Field;
import norvora.util.common.util.JavaScriptEscaper;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementations of {@link EditRenderer} interacting with dojo widgets use
 * this class to retrieve some of the HTML specifications and pass those on to
 * the JavaScript initializing dojo widgets.
 */
public final class EditRendererUtils {
  /**
   * Hidden constructor to prevent instantiation.
   */
  private EditRendererUtils() {
  }

  /**
   * Returns all HTML attributes of a given HTML element as a JSON string.
   * The JSON string is formatted as follows:
   * 
   * <pre>
   * {
   *  attributeName1: 'attributeValue1',
   *  attributeName2: 'attributeValue2'
   * }
   * </pre>
   * It is possible to pass an empty element, resulting in an empty JSON string.
   * @param element The element to retrieve the attributes from.
   * @return All HTML attributes of the provided element as a JSON string.
   */
  public static String getElementAttributesAsJson(Element element) {
    // Builds a JavaScript object literal with single-quoted values, for example {title: 'A\'s',
    // size: '5'}; keys are written unquoted, hyphenated ones quoted.
    NamedNodeMap attrs = element.getAttributes();
    StringBuilder attributes = new StringBuilder("{");
    for (int i = 0; i < attrs.getLength(); i++) {
      String attrName = attrs.item(i).getNodeName();
      // The JSON property for data-testid must be dataTestId as its data
      // element require this format.
      if (attrName.equals("data-testid")) {
        // data-testid is renamed because a hyphenated key would not be a valid unquoted key in the
        // literal.
        attributes.append("dataTestId").append(": '")
            .append(escapeForJSON((attrs.item(i).getNodeValue()))).append("',");
        continue;
      }
      // The following attributes are treated individually and must no be
      // processed as part of the default behavior.
      if (attrName.contains("dojo") || attrName.equals("class")
          || attrName.equals("id") || attrName.equals("name")) {
        // Any attribute whose name contains "dojo", and class, id and name, are left out of the
        // literal.
        continue;
      }
      // A hyphenated name, such as aria-label, is quoted to be a valid key.
      attributes.append(attrName.contains("-") ? "'" + attrName + "'" : attrName).append(": '")
          .append(escapeForJSON((attrs.item(i).getNodeValue())))
          .append("',");
    }
    // Each entry ends with a comma, so the last one is removed; an element with no kept attributes
    // gives "{}".
    int lastComma = attributes.lastIndexOf(",");
    if (lastComma >= 0) {
      attributes.deleteCharAt(lastComma);
    }
    attributes.append("}");
    return attributes.toString();
  }

  /**
   * Returns all options of a drop down HTML element as an array of JSON objects. 
   * The JSON objects are formatted as follows:
   * 
   * <pre>
   * {
   * id: 'idValue', //The options ID.
   * text: 'optionText', //The options text.
   * value: 'optionValue1', //The options value.
   * selected: true //Only present if the option has the "selected" attribute.
   * }
   * </pre>
   * The final result will look like this:
   * <pre>
   * [{id: 'idValue', text: 'optionText', value: 'optionValue1', selected: true}, {...}]
   * </pre>
   * Note that a dropdown box must contain at least one option element.
   * @param field the field belonging to the drop down HTML element.
   * @param select the drop down HTML element to retrieve the options from.
   * @param initialValue the initial value of the field; the selection is taken
   * from the "selected" attribute of the option elements instead.
   * @param inputId the ID of the widget's wrapping container.
   * @return the options of the provided drop down HTML element as a JSON object
   * array.
   */
  public static String getDropDownOptionsAsJson(Field field, Element select,
      String initialValue, String inputId) {
    StringBuilder items = new StringBuilder("[");
    // Every child node is read as an option with a value attribute, so the select must hold only
    // option elements; a text node or missing value attribute fails here.
    NodeList options = select.getChildNodes();
    for (int i = 0; i < options.getLength(); i++) {
      Node option = options.item(i);
      String value = option.getAttributes().getNamedItem("value")
          .getNodeValue();
      // An empty value marks the blank entry.
      Boolean isBlank = value.equals("");
      // The ID needs to be unique for every combo box entry. Also, the blank
      // entry must have a different unique ID than any of the other entries
      // to prevent duplicates in case a blank option is appended and provides
      // empty text with an initialValue of "".
      String id = isBlank ? inputId + "_blank" : inputId + "_" + value + "_"
          + i;
      Node selectedNode = option.getAttributes().getNamedItem("selected");
      // An option counts as selected only when its selected attribute equals "selected";
      // initialValue is not used for selection.
      String selected = (selectedNode != null && selectedNode.getNodeValue()
          .equals("selected")) ? ", selected: true" : "";
      items.append("{ id: ").append("'").append(escapeForJSON(id)).append("', text: '")
          .append(JavaScriptEscaper.escapeText(option.getTextContent(), true))
          .append("'").append(", value: ").append("'")
          .append(escapeForJSON(value)).append("'").append(selected)
          .append("}, ");
    }
    // Removes the comma after the last entry; with no options lastIndexOf gives -1 and
    // deleteCharAt throws, so at least one option is required.
    items.deleteCharAt(items.lastIndexOf(","));
    items.append("]");
    return items.toString();
  }

  /**
   * Creates a container for a widget that can be used to insert a
   * closing script after calling ClientController.addWidgetSpecification().
   * The container holds a skeleton placeholder, which in turn holds the
   * hidden input of the widget.
   * @param fragment the fragment in which the widget container shall be
   * created.
   * @param inputId the ID of the widget's hidden input.
   * @param isPercent not used.
   * @param widthString not used.
   * @param containerClassName the class name of the container this
   * method creates.
   * @return the container within which the skeleton placeholder is embedded.
   */
  public static Element createComboBoxContainer(DocumentFragment fragment,
      String inputId, boolean isPercent, String widthString,
      String containerClassName) {
    Document doc = fragment.getOwnerDocument();
    // The skeleton is created from the document but not attached to the fragment; the caller
    // places the returned container.
    Element skeleton = renderSkeleton(fragment);

    Element spmComponentDiv = doc.createElement("div");
    spmComponentDiv.setAttribute("class", containerClassName);
    // The wrapper ID is derived from the input ID, for example "abc" becomes "abc_wrapper".
    spmComponentDiv.setAttribute("id", inputId + "_wrapper");

    // Create hidden input for dojo; will hold the current value of the widget
    Element inputHidden = doc.createElement("input");
    // The hidden input uses the same value for id and name so its value is posted under the
    // widget's input ID.
    inputHidden.setAttribute("id", inputId);
    inputHidden.setAttribute("name", inputId);
    inputHidden.setAttribute("type", "hidden");

    skeleton.appendChild(inputHidden);

    spmComponentDiv.appendChild(skeleton);
    return spmComponentDiv;
  }

  public static Element renderSkeleton(DocumentFragment fragment) {

    Document doc = fragment.getOwnerDocument();
    // Render skeleton/content placeholder
    Element skeleton = doc.createElement("div");
    String size = "sm";
    String sizeClass = "";
    // size is fixed to "sm", so the class is always "skeleton box box--sm".
    if (!size.equals("")) {
      sizeClass = "box--" + size;
    }
    skeleton.setAttribute("class", String.format("skeleton box %s", sizeClass));
    return skeleton;
  }

  /**
   * Does necessary escaping to prevent breaking JavaScript code by inserting
   * JSON values into it. Specifically: Escape backslashes and escape single
   * quotes. Note: DO NOT just use JavaScriptEscaper.escapeText() as it might
   * escape lots of non-ASCII characters, which breaks subsequent input matching
   * in case users are using special characters!
   * @param text The text to maybe escape
   * @return the escaped text, or null if the text is null
   */
  public static String escapeForJSON(String text) {
    // Null is passed straight back, so callers appending the result get the text "null".
    if (text == null) {
      return text;
    }
    // Backslashes are escaped before quotes; doing it the other way would double the backslash
    // added for each quote. For example a'b\c becomes a\'b\\c.
    return text.replace("\\", "\\\\").replace("'", "\\'");
  }

}
