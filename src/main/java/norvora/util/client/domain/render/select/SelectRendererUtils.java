package norvora.util.client.domain.render.select;

import norvora.util.client.domain.render.edit.EditRendererUtils;
import norvora.util.client.model.Field;
import norvora.util.common.util.JavaScriptEscaper;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities for rendering the Norvora select user interface.
 */
public final class SelectRendererUtils {

  /**
   * Private constructor for this utility class
   */
  private SelectRendererUtils() {

    // prevent instantiation

  }

  /**
   * Gets the html attributes of an html select element as a JSON string.
   * The id, name and class attributes and those with dojo in their name are
   * left out.
   *
   * @param select The element with attributes.
   * @return The attributes as a JSON string.
   */
  public static String getElementAttributesAsJson(Element select) {

    NamedNodeMap attrs = select.getAttributes();

    StringBuilder attributes = new StringBuilder("{"); //$NON-NLS-1
    for (int i = 0; i < attrs.getLength(); i++) {
      String attrName = attrs.item(i).getNodeName();
      // data-testid is sent under the key dataTestId and escaped with the edit renderer's JSON
      // escaping.
      if (attrName.equals("data-testid")) {
        attributes.append("dataTestId")
          .append(": '")
          .append(EditRendererUtils.escapeForJSON(attrs.item(i).getNodeValue()))
          .append("',");
        /*
         * Do not send the following attributes:
         * - those with dojo in their name
         * - 'class' attribute because carbon-components deals with its own classes
         * - 'id', because it is rendered as a sibling (id suffixed with wrapper)
         * 'name', because it is rendered as a sibling (id value)
         */
      } else if (!attrName.contains("dojo") && !attrName.equals("class")
        && !attrName.equals("id") && !attrName.equals("name")) {
        // A hyphenated name, such as aria-label, is quoted to be a valid key.
        attributes.append(attrName.contains("-") ? "'" + attrName + "'" : attrName)
          .append(": '")
          .append(escapeForJSON(attrs.item(i).getNodeValue()))
          .append("',");
      }
    }
    // If every attribute is left out, there is no comma to remove and the result is "{}".
    int lastComma = attributes.lastIndexOf(",");
    if (lastComma >= 0) {
      attributes.deleteCharAt(lastComma);
    }
    attributes.append("}"); //$NON-NLS-1

    return attributes.toString();
  }

  /**
   * Gets the dropdown options as a Json string
   *
   * @param field The field being rendered
   * @param select The required html element
   * @param inputId The input id
   * @return The options as a JSON array string
   */
  public static String getDropDownOptionsAsJson(Field field, Element select,
    String inputId) {
    StringBuilder items = new StringBuilder("["); //$NON-NLS-1
    NodeList options = select.getChildNodes();
    for (int i = 0; i < options.getLength(); i++) {
      Node option = options.item(i);
      // Every child must be an option with a value attribute; any other child node, or an option
      // without a value, throws NullPointerException here.
      String value = option.getAttributes().getNamedItem("value") //$NON-NLS-1
        .getNodeValue();
      Boolean isBlank = value.equals("");
      // The index is added to the id so two options with the same value still get different ids,
      // for example "f_A_1" and "f_A_3".
      String id = isBlank ? inputId + "_blank" //$NON-NLS-1
        : inputId + "_" + value + "_" + i; //$NON-NLS-1
      Node selectedNode =
        option.getAttributes().getNamedItem("selected"); //$NON-NLS-1
      String selected = ""; //$NON-NLS-1
      if (selectedNode != null
        && selectedNode.getNodeValue().equals("selected")) { //$NON-NLS-1
        selected = ", selected: true"; //$NON-NLS-1
      }
      items
        .append(
          // ID attribute built from the value, for accessibility
          "{ id: '") //$NON-NLS-1
        .append(escapeForJSON(id)).append("', text: '") //$NON-NLS-1
        .append(JavaScriptEscaper.escapeText(option.getTextContent(), true))
        .append("', value: '") //$NON-NLS-1
        .append(escapeForJSON(value)).append("'").append(selected) //$NON-NLS-1
        .append("}, "); //$NON-NLS-1
    }

    // Each item ends in ", ", so removing the last comma leaves a trailing space before "]", for
    // example "[{...} ]".
    Integer indexOfComma = items.lastIndexOf(",");
    if (indexOfComma.intValue() != -1) {
      items.deleteCharAt(indexOfComma);
    }

    items.append("]"); //$NON-NLS-1

    String itemsToString = items.toString();

    StringBuilder newString = new StringBuilder("");

    // Mark the first item as selected when none is
    if (itemsToString.length() > 2
      && !itemsToString.contains("selected: true")) {

      newString = newString.append(itemsToString);
      // Offset 2 lands just after "[{", which puts the selected flag first in the first item.
      newString.insert(2, "selected: true,");
      return newString.toString();
    } else {
      return items.toString();

    }
  }

  /**
   * Create a div element for the 'Skeleton' placeholder and contain it in a
   * div for the carbon select component to be rendered into
   *
   * @param fragment The fragment to render to
   * @param inputId The input id
   * @param isPercent Whether the width is given in percent
   * @param widthString The width, may be null
   * @param containerClassName The class of the container div
   * @return The container div
   */
  public static Element createComboBoxContainer(DocumentFragment fragment,
    String inputId, boolean isPercent, String widthString,
    String containerClassName) {
    Document doc = fragment.getOwnerDocument();

    Element skeleton = renderSkeleton(fragment);

    Element spmComponentDiv = doc.createElement("div"); //$NON-NLS-1$
    spmComponentDiv.setAttribute("class", containerClassName); //$NON-NLS-1$
    spmComponentDiv.setAttribute("id", inputId + "_wrapper");

    // ensure components have the correct width
    if (widthString != null) {
      if (isPercent) {
        spmComponentDiv.setAttribute("style", "width: " + widthString);
      } else {
        // For a fixed width the container is made 5.5rem wider than the field width, for example
        // "10em" becomes "calc(10em + 5.5rem)".
        spmComponentDiv.setAttribute("style",
          "width: calc(" + widthString + " + 5.5rem)");
      }
    }

    Element inputHidden = doc.createElement("input"); //$NON-NLS-1$
    inputHidden.setAttribute("id", inputId); // $NON-NLS-1$
    inputHidden.setAttribute("name", inputId); // $NON-NLS-1$
    inputHidden.setAttribute("type", "hidden"); // $NON-NLS-1$

    // The hidden input takes the field's id and name, so it is what the form submits, while the
    // container takes the "_wrapper" id.
    skeleton.appendChild(inputHidden);

    spmComponentDiv.appendChild(skeleton);

    fragment.appendChild(spmComponentDiv);

    return spmComponentDiv;
  }

  /**
   * Creates a skeleton placeholder element shown while the select component
   * is loading
   *
   * @param fragment The fragment whose document creates the element
   * @return The skeleton div
   */
  public static Element renderSkeleton(DocumentFragment fragment) {
    Document doc = fragment.getOwnerDocument();
    Element skeleton = doc.createElement("div"); //$NON-NLS-1$
    skeleton.setAttribute("class", "box skeleton"); //$NON-NLS-1$
    return skeleton;
  }

  /**
   * Escape the string to a safe format for a JSON object
   * @param text The text to escape, may be null
   * @return The escaped String
   */
  public static String escapeForJSON(String text) {
    if (text == null)
      return text;
    // Backslashes are escaped before quotes; the other order would double the backslash added for
    // each quote.
    return text.replace("\\", "\\\\") //$NON-NLS-1$ //$NON-NLS-2$
      .replace("'", "\\'"); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
