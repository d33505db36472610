package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a read-only description, hidden value and description inputs, and search and clear
 * buttons that open a popup configured in a properties resource named by the
 * property-resource-name property.
 */
public class SingleSearchPopupEditRenderer extends AbstractEditRenderer {

  protected static final String PROP_POPUP_FIELD_CLASS = "popup-field-span-class";
  protected static final String PROP_POPUP_ACTIONS_CLASS = "popup-actions-class";
  protected static final String PROP_POPUP_ACTION_CLASS = "popup-action-class";

  protected static final String RES_NAME_PAGE_ID = "PAGE_ID";
  protected static final String RES_NAME_HEIGHT = "HEIGHT";
  protected static final String RES_NAME_WIDTH = "WIDTH";
  protected static final String RES_NAME_SCROLLBARS = "SCROLLBARS";
  protected static final String RES_NAME_LABEL = "LABEL";
  protected final static String RES_NAME_IMAGE = "IMAGE";
  protected final static String RES_NAME_HOVER_IMAGE = "IMAGE_HOVER";

  protected static final String CDEJ_RES_CLEAR_IMAGE = "clearPopup.image";
  protected static final String CDEJ_RES_CLEAR_HOVER_IMAGE = "clearPopupHover.image";
  protected static final String DEFAULT_CLEAR_ICON = "../themes/norvora/images/close--16-enabled.svg";
  protected static final String DEFAULT_CLEAR_HOVER_ICON = "../themes/norvora/images/close--16-enabled.svg";
  protected static final String DEFAULT_SEARCH_ICON = "../themes/norvora/images/search--20-enabled.svg";
  protected static final String DEFAULT_SEARCH_HOVER_ICON = "../themes/norvora/images/search--20-enabled.svg";

  protected static final String CDEJ_RES_CLEAR_POPUP_TEXT = "clearPopup.text";
  protected static final String DEFAULT_CLEAR_POPUP_TEXT = "Click here to clear the selected value";

  protected static final String RES_NAME_DOMAIN = "DOMAIN";

  protected static final String PROP_RES_NAME = "property-resource-name";

  private final static String VALUE_RESULT = "value";
  private final static String DESC_RESULT = "description";

  private static final String CARBON_INPUT_CSS_CLASS = "bx--text-input";

  /**
   * Shared by every instance and updated without synchronization, so IDs are unique only as far as
   * calls do not overlap.
   */
  private static int fieldIDSeed = 0;

  /*
   * The preferences path.
   */
  private final static Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("session", "__o3uprefs");

  /**
   * {@inheritDoc}
   *
   * Renders a single clear associated search field, that must be describable
   * in text. This search field is associated with a field that the user
   * enters the text data into directly.
   */
  @Override
  public void render(final Field component, final DocumentFragment output,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    Document ownerDoc = output.getOwnerDocument();

    final String popupFieldClass = getProperty(PROP_POPUP_FIELD_CLASS);

    Element descSpan = ownerDoc.createElement("span");
    Element input = ownerDoc.createElement("input");
    Element inputDescription = ownerDoc.createElement("input");
    Element inputValue = ownerDoc.createElement("input");

    String labelConfig = getLabelConfig(context, component);

    final String popupFieldID = getPopupFieldID();

    // Setup the target ID i.e. the field name
    boolean mandatory = !"false".equalsIgnoreCase(component.getParameters()
        .getWithDefault("MANDATORY"));

    Element span = ownerDoc.createElement("span");
    // The returned ID names the submitted input, and every other element ID and popup mapping is
    // derived from it by adding a suffix.
    String targetID = context.addFormItem(component, labelConfig, null,
        mandatory);
    String initialCode = context.getFormItemInitialValue(component, false, null);
    String size = "sm";
    String initialDescr = null;
    // A missing description is not an error; the description span then shows a non-breaking space.
    try {
      initialDescr = context.getDataAccessor().get(
          ClientPaths.PARAM_PATH.extendPath(targetID + "_desc"));
    } catch (DataAccessException e) {
    }

    // This element is never appended to the output, so its value of the label is not submitted.
    input.setAttribute("type", "hidden");
    input.setAttribute("name", targetID);
    input.setAttribute("value", labelConfig);

    inputDescription.setAttribute("type", "hidden");
    inputDescription.setAttribute("name", targetID + "_desc");
    inputDescription.setAttribute("id", targetID + "_deschf");
    /**
     * The inputValue is the form field element that is actually submitted to
     * the server side. It's 'value' attribute is set to the 'code' when the
     * user selects a value from the popup.
     */
    inputValue.setAttribute("type", "hidden");
    // The submitted input shares its name with the form item, so the server receives the selected
    // code under the field name.
    inputValue.setAttribute("name", targetID);
    inputValue.setAttribute("id", targetID + "_value");

    // A description is only written back when there is also an initial code, so a description
    // alone is ignored.
    if (initialCode != null) {
      inputValue.setAttribute("value", initialCode);
      if (initialDescr != null) {
        inputDescription.setAttribute("value", initialDescr);
      }
    }
    // Create the span for the whole input field
    if (StringUtils.isSet(popupFieldClass)) {
      span.setAttribute("class", popupFieldClass);
    } else {
      span.setAttribute("class", "popup-field bx--popup-field bx--popup-field--"
          + size);
    }
    span.setAttribute("id", popupFieldID);
    span.setAttribute("curamrenderertype", getClass().getSimpleName());

    String sizeClass = "";
    // The condition compares two literals and is always true, so the small size class is always
    // added.
    if (!"sm".equals("")) {
      sizeClass = String.format(" %s--%s", CARBON_INPUT_CSS_CLASS, "sm");
    }
    descSpan.setAttribute("class", String.format("desc %s%s",
        CARBON_INPUT_CSS_CLASS, sizeClass));
    descSpan.setAttribute("id", targetID + "_desc");
    // The returned test ID is not used here.
    context.getDataTestID(descSpan, component);

    if (!StringUtils.isNullOrEmpty(initialDescr)) {
      HTMLUtils.appendText(descSpan, initialDescr);
    } else {
      HTMLUtils.appendNbsp(descSpan);
    }

    // The listener is attached by the unique span ID, so that ID must match the one set on the
    // span above.
    context.includeScripts(null, new String[] {
      "norvora.util.addPopupFieldListener('" + popupFieldID + "');"
    });

    span.appendChild(descSpan);
    span.appendChild(inputDescription);
    span.appendChild(inputValue);

    /* create the anchor for the search. This requires the label and images to
       be the magnifying glass for popup and image for deletion of value. Need
       to also configure the width, height and scrollbars for the popup. */

    /*
     * Image anchor has onClick code for clearing the field. Will need to use
     * the same name as the text input and ensure that the description field has
     * the original name with "_desc" appended.
     */

    span = generateTextUnderlineControl(context, span, component, labelConfig,
        targetID, inputValue.getAttribute("value"));

    output.appendChild(span);

  }

  /**
   * Appends the popup actions span, holding the clear and search buttons, to
   * the given span.
   *
   * @return the given span with the popup actions appended
   */
  private Element generateTextUnderlineControl(RendererContext context,
      Element target, final Field field, String label, String targetID,
      String inputValue) throws DataAccessException, ClientException {

    // Setting up popup actions span
    Element popupActionsSpan = target.getOwnerDocument().createElement("span");
    String popupActionsClass = getProperty(PROP_POPUP_ACTIONS_CLASS);
    String imageConfig = getImageConfig(context, field);
    String hoverImageConfig = getHoverImageConfig(context, field);
    String clearText = getClearIconTooltip(context);
    // The mapping calls come before the popup call in the onclick script, so the popup knows where
    // to write the value and description when it opens.
    String mapping = buildPopupMappingString(context, field, targetID);

    if (StringUtils.isSet(popupActionsClass)) {
      popupActionsSpan.setAttribute("class", popupActionsClass);
    } else {
      popupActionsSpan.setAttribute("class", "popup-actions");
    }

    // Setting up search control button
    Element searchControlAnchor = createPopupButtonWithCommonAttributes(
        popupActionsSpan, "bx--search-button", createOnclickAttributeValue(
            context, field, targetID, mapping), label);

    searchControlAnchor.setAttribute("name", targetID + "_a");
    searchControlAnchor.setAttribute("id", targetID + "_a");
    searchControlAnchor.setAttribute("data-testid",
        context.getDataTestID(field, "_search_button"));
    searchControlAnchor = addImageToAnchor(label, imageConfig,
        hoverImageConfig, searchControlAnchor);

    // Setting up clear control button
    Element clearControlAnchor = createPopupButtonWithCommonAttributes(
        popupActionsSpan, "bx--search-close",
        "return clearPopup(this,arguments[0])", clearText);

    clearControlAnchor.setAttribute("id", targetID + "_clear");
    clearControlAnchor.setAttribute("data-testid",
        context.getDataTestID(field, "_clear_button"));
    // With no selected value the clear button starts hidden.
    if (StringUtils.isNullOrEmpty(inputValue)) {
      String classNames = clearControlAnchor.getAttribute("class");

      clearControlAnchor.setAttribute("class", classNames.concat(" "
          + "bx--search-close--hidden"));
    }

    // Resource image paths are prefixed with "../" to match the relative default icon paths; if
    // either lookup fails, both default icons are used.
    try {
      clearControlAnchor = addImageToAnchor(
          clearText,
          "../"
              + context.getDataAccessor().get(
                  ClientPaths.CDEJ_RESOURCES_PATH
                      .extendPath(CDEJ_RES_CLEAR_IMAGE)),
          "../"
              + context.getDataAccessor().get(
                  ClientPaths.CDEJ_RESOURCES_PATH
                      .extendPath(CDEJ_RES_CLEAR_HOVER_IMAGE)),
          clearControlAnchor);
    } catch (JDEException e) {
      clearControlAnchor = addImageToAnchor(clearText, DEFAULT_CLEAR_ICON,
          DEFAULT_CLEAR_HOVER_ICON, clearControlAnchor);
    }

    // The clear button is appended before the search button even though the search button is built
    // first.
    popupActionsSpan.appendChild(clearControlAnchor);
    popupActionsSpan.appendChild(searchControlAnchor);
    target.appendChild(popupActionsSpan);

    return target;
  }

  /**
   * Gets the text for the clear search icon.
   *
   * @param context
   *          renderer context
   * @return clear icon tooltip text
   * @throws DataAccessException
   *           declared by the data accessor
   */
  private String getClearIconTooltip(RendererContext context)
      throws DataAccessException {

    String clearIconTooltip;
    try {
      clearIconTooltip = context.getDataAccessor().get(
          ClientPaths.CDEJ_RESOURCES_PATH
              .extendPath(CDEJ_RES_CLEAR_POPUP_TEXT));
    } catch (DataAccessException e) {
      // A missing resource falls back to the fixed English text, so the clear button always has a
      // tooltip.
      clearIconTooltip = DEFAULT_CLEAR_POPUP_TEXT;
    }
    return clearIconTooltip;
  }

  /**
   * Returns the popup field ID used to attach the popup field listener.
   *
   * @return A unique popup field ID.
   */
  private static String getPopupFieldID() {
    // Wraps to zero before incrementing, so the counter never overflows into negative IDs.
    if (fieldIDSeed == Integer.MAX_VALUE) {
      // Wrap the counter around if it reaches its maximum
      fieldIDSeed = 0;
    }

    return "pfID" + fieldIDSeed++;
  }

  /**
   * Creates a 'button' element with common attributes that are the same when
   * the search or clear button is created.
   *
   * @param popupActionsSpan
   *          the root 'span' element for the button to be added
   * @param classNames
   *          the classNames the button will have
   * @param onclickAttValue
   *          the onclick script attribute value that will be
   *          added to the button
   * @param label
   *          the title of the button
   * @return a 'button' element with common attributes that are the same when
   *         the clear or search button is created
   */
  private Element createPopupButtonWithCommonAttributes(Element popupActionsSpan,
      String classNames, String onclickAttValue, String label) {
    Element button = popupActionsSpan.getOwnerDocument().createElement(
        "button");
    String popupActionClass = getProperty(PROP_POPUP_ACTION_CLASS);

    if (StringUtils.isSet(popupActionClass)) {
      button.setAttribute("class", classNames + " " + popupActionClass);
    } else {
      button.setAttribute("class", classNames + " popup-action");
    }

    button.setAttribute("onclick", onclickAttValue);
    button.setAttribute("title", label);
    return button;
  }

  /**
   * Creates the onclick script that opens the popup, prefixed by the given
   * popup mapping.
   *
   * @param context
   *          the renderer context of the field
   * @param field
   *          the field for the renderer
   * @param targetID
   *          the id generated for the field
   * @param popupMapping
   *          the popup mapping script
   * @return the onclick script
   * @throws DataAccessException
   *           if the popup configuration count cannot be read
   * @throws ClientException
   *           if the popup configuration is missing
   */
  protected String createOnclickAttributeValue(RendererContext context,
      Field field, String targetID, String popupMapping)
      throws DataAccessException, ClientException {
    StringBuffer buffer = new StringBuffer(popupMapping);
    // Selects the numbered popup configuration whose DOMAIN entry matches the field's domain; for
    // example, count 3 with a match at 2 reads entries such as popup-config.2.WIDTH.
    String configID = getConfigID(context, field);

    String widthConfig = getAppResourcePropertyValue(context,
        getPropertyResourceName(), configID, RES_NAME_WIDTH, true);
    String heightConfig = getAppResourcePropertyValue(context,
        getPropertyResourceName(), configID, RES_NAME_HEIGHT, true);
    String scrollbarsConfig = getAppResourcePropertyValue(context,
        getPropertyResourceName(), configID, RES_NAME_SCROLLBARS, true);
    // The configured page ID has "Page.do" appended to form the popup URL.
    String pageID = getAppResourcePropertyValue(context,
        getPropertyResourceName(), configID, RES_NAME_PAGE_ID, true)
        + "Page.do";
    String insertMode = "overwrite";
    String createPageID = null;

    // The create page ID is null, so the literal text "null" is written into the script.
    String popupFromDomainString = new StringBuilder().append(
        "openPopupNoDomain('").append(targetID).append("_a','").append(
        targetID).append("','").append(pageID).append("','").append(
        createPageID).append("','").append(widthConfig).append("','").append(
        heightConfig).append("','").append(scrollbarsConfig).append("','")
        .append(insertMode).append("','").append("").append("',").append(
            false).append(",'','');;").append("return false;").toString();

    buffer.append(popupFromDomainString);

    return buffer.toString();
  }

  protected String getLabelConfig(RendererContext context, Field component)
      throws DataAccessException, ClientException {
    return getAppResourcePropertyValue(context, getPropertyResourceName(),
        getConfigID(context, component), RES_NAME_LABEL, true);
  }

  protected String getImageConfig(RendererContext context, Field component)
      throws DataAccessException, ClientException {
    String searchImage = "";

    try {
      searchImage = getAppResourcePropertyValue(context,
          getPropertyResourceName(), getConfigID(context, component), RES_NAME_IMAGE,
          true);
    } catch (JDEException e) {
      // A missing image entry falls back to the default search icon.
      return DEFAULT_SEARCH_ICON;
    }

    return searchImage;
  }

  protected String getHoverImageConfig(RendererContext context, Field component)
      throws DataAccessException, ClientException {
    String searchHoverImage = "";
    try {
      searchHoverImage = getAppResourcePropertyValue(context,
          getPropertyResourceName(), getConfigID(context, component),
          RES_NAME_HOVER_IMAGE, true);
    } catch (JDEException e) {
      // If the hover image can't be loaded from the Properties File we use the image instead
      return getImageConfig(context, component);
    }
    return searchHoverImage;
  }

  /**
   * Builds the popup mapping script string.
   *
   * @param context
   *          the renderer context of the field
   * @param field
   *          the field for the renderer
   * @param targetID
   *          the id generated for the field
   * @return the target mapping string appended to the on click attribute value
   */
  private String buildPopupMappingString(RendererContext context, Field field,
      String targetID) {
    final StringBuffer buffer = new StringBuffer(32);

    String valueMappingIndicator = new StringBuilder().append(targetID).append(
        "_").append(VALUE_RESULT).toString();

    String descMappingIndicator = targetID + "_desc";
    String deschfMappingIndicator = targetID + "_deschf";

    // The description is mapped twice: once to the visible span and once to the hidden input that
    // carries the description with the form.
    buffer.append(getPopupMapping(VALUE_RESULT, targetID,
        valueMappingIndicator)).append(
        getPopupMapping(DESC_RESULT, targetID, descMappingIndicator)).append(
        getPopupMapping(DESC_RESULT, targetID, deschfMappingIndicator));

    return buffer.toString();
  }

  /**
   * Builds the addPopupMapping call for one mapping.
   *
   * @param mapping
   *          currently either 'value' or 'description'
   * @param targetID
   *          the id generated for the field
   * @param mappingIndicator
   *          the id of the element the mapped result is written to
   *
   * @return the mapping string for use in addPopupMapping
   */
  private String getPopupMapping(String mapping, String targetID,
      String mappingIndicator) {
    return "addPopupMapping('" + targetID + "','" + mapping + "','"
        + mappingIndicator + "');";
  }

  /**
   * Add an image element with a few attributes to the anchor.
   *
   * @param altAttValue
   *          string alternative description for the image tag attribute
   * @param srcAttValue
   *          string value of the image location for the src attribute
   * @param hoverAttValue
   *          string value of the image location for the mouseover and onfocus
   *          events
   * @param anchor
   *          the element the image is added to
   * @return the mutated anchor with the image and its attributes appended
   * @throws ClientException
   *           if the image source cannot be set
   */
  private Element addImageToAnchor(String altAttValue, String srcAttValue,
      String hoverAttValue, Element anchor) throws ClientException {
    Element img = anchor.getOwnerDocument().createElement("img");

    img.setAttribute("alt", altAttValue);
    img.setAttribute("class", "popup-action__img");

    setSrcOnImgElement(img, srcAttValue);

    createButtonImageEvents(img, anchor, srcAttValue, hoverAttValue);

    anchor.appendChild(img);

    return anchor;
  }

  /**
   * Creates the code to attach the image events to the correct elements such
   * that the correct image will display under those different events.
   *
   * @param imgElement
   *          the img - image element used
   * @param aElement
   *          the element holding the image
   * @param normalImage
   *          the image used when the onfocus/mouseover events are not active
   * @param hoverImage
   *          the image used when the onfocus/mouseover events are occurring
   */
  private void createButtonImageEvents(Element imgElement, Element aElement,
      String normalImage, String hoverImage) {
    // The image is swapped by mouse events on the image itself and by focus events on the
    // enclosing button, so keyboard users see the hover image too.
    imgElement.setAttribute("onmouseover", "this.src = '" + hoverImage + "';");
    imgElement.setAttribute("onmouseout", "this.src = '" + normalImage + "';");
    imgElement.setAttribute("onmouseup", "this.src = '" + normalImage + "';");
    imgElement.setAttribute("role", "presentation");

    aElement
        .setAttribute("onfocus", "this.children[0].src = '" + hoverImage + "';");
    aElement.setAttribute("onblur", "this.children[0].src = '" + normalImage
        + "';");
  }

  /**
   * Obtaining values from "app.prop"
   */
  protected String getAppResourcePropertyValue(RendererContext context,
      String resourceName, String configKey, String propertyName, boolean mandatory)
      throws ClientException {
    // The key read is popup-config.<configKey>.<propertyName> in <resourceName>.properties: the
    // callers pass a configuration number or a domain name as the key.
    String appResValue = "";
    try {
      appResValue = context.getDataAccessor().get(
          new StringBuilder().append(ClientPaths.APP_PROP_RESOURCE_PATH)
              .append("/").append(resourceName).append(".properties[").append(
                  "popup-config").append(".").append(
                  configKey).append(".").append(propertyName).append("]")
              .toString());
    } catch (DataAccessException e) {
      // An optional property that is missing yields an empty string; a mandatory one raises a
      // client exception.
      if (mandatory) {
        throw new ClientException(-132000,
            getClass().getName(), e);
      }
    }
    return appResValue;
  }

  /**
   * Reads popup-config-count, the number of numbered configurations available in the resource.
   */
  protected String getPopupConfigCount(RendererContext context)
      throws DataAccessException {
    return context.getDataAccessor().get(
        new StringBuilder().append(ClientPaths.APP_PROP_RESOURCE_PATH).append(
            "/").append(getPropertyResourceName()).append(".properties[")
            .append("popup-config").append("-count]")
            .toString());
  }

  protected String getPropertyResourceName() {
    return getProperty(PROP_RES_NAME);
  }

  private String getConfigID(RendererContext context, Field field)
      throws ClientException, DataAccessException {
    String count = getPopupConfigCount(context);
    String configID = null;
    // Configurations are numbered from 1 up to and including the count, and the first one whose
    // domain matches wins. A count that is not a number throws NumberFormatException.
    for (int i = 1; i <= Integer.parseInt(count); i++) {
      if (getAppResourcePropertyValue(context, getPropertyResourceName(),
          String.valueOf(i), RES_NAME_DOMAIN, true).equals(
          field.getDomain().getName())) {
        configID = String.valueOf(i);
        break;
      }
    }
    // No configuration matches the field's domain, so rendering cannot go on.
    if (configID == null) {
      throw new ClientException(-132000,
          getClass().getName());
    }
    return configID;
  }

  @Override
  public boolean acceptConfiguration() throws PlugInException {
    // The resource name is required before rendering, because every configuration lookup depends
    // on it.
    if (!StringUtils.isSet(getProperty(PROP_RES_NAME))) {
      throw new ClientPlugInException(
          -121526, getClass()
              .getName(), PROP_RES_NAME);
    }
    return super.acceptConfiguration();
  }
}
