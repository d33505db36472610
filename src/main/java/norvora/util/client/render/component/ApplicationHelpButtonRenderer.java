package norvora.util.client.render.component;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.omega3.config.appconfig.HelpConfig;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.util.resources.StringUtil;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 *
 * Application Context-Sensitive Help Button Renderer
 *
 *
 */
public class ApplicationHelpButtonRenderer extends AbstractComponentRenderer {

  /**
   * Property used to set the banner help button's title.
   *
   * Value specified is a key into the CDEJ resources.
   */
  protected static final String PROP_APPLICATION_HELP_BUTTON_TITLE =
    "application-help-button-title";

  /**
   * Default property used to NLS the banner help button's title.
   */
  protected static final String PROP_APPLICATION_HELP_BUTTON_TITLE_DEFAULT =
    "application.help";

  /**
   * Property used to set the banner help button's CSS class. Can be overridden
   * in the descendant renderer of an application
   */
  protected static final String PROP_APPLICATION_HELP_BUTTON_CLASS =
    "application-help-button-class";

  /**
   * Default property set for application help button.
   */
  protected static final String APPLICATION_HELP_BUTTON_DEFAULT_CLASS =
    "help";

  /**
   * Property used to set the banner help button's access key.
   */
  private static final String PROP_APPLICATION_HELP_BUTTON_ACCESSKEY =
    "online-help-accesskey";

  /**
   * Default icon for help button in banner
   */
  private static final String DEFAULT_ICON_CLASS_NAME = "default-icon";

  /**
   * Hover icon for help button in banner
   */
  private static final String HOVER_ICON_CLASS_NAME = "hover-icon";

  /** {@inheritDoc} */
  public void render(
    final Component component,
    final DocumentFragment parentElem,
    final RendererContext rCtx,
    final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Help is rendered only when a help configuration exists and reports itself enabled; otherwise
    // this renderer adds nothing.
    final HelpConfig helpConfig = NorvoraConfig.getInstance().getHelpConfig();
    // Help stays disabled if the configuration does not contain
    // information regarding F1 help
    String helpEnabled = "false";
    if (helpConfig != null) {
      helpEnabled = (helpConfig.isEnabled() ? "true" : "false");
    }

    if ("true".equals(helpEnabled)) {
      final Element helpButton =
        parentElem.getOwnerDocument().createElement("a");

      // The title key is looked up in the CDEJ resources
      final String helpButtonTitleProperty =
        this.getProperty(PROP_APPLICATION_HELP_BUTTON_TITLE);
      String helpButtonTitleKey;
      // An empty or missing title property falls back to the "application.help" resource key.
      if (!StringUtil.isNullOrEmpty(helpButtonTitleProperty)) {
        helpButtonTitleKey = helpButtonTitleProperty;
      } else {
        helpButtonTitleKey = PROP_APPLICATION_HELP_BUTTON_TITLE_DEFAULT;
      }

      final String helpButtonText =
        rCtx.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
          new String[] {helpButtonTitleKey }));

      String helpButtonCSSClass =
        this.getProperty(PROP_APPLICATION_HELP_BUTTON_CLASS);

      if (StringUtil.isNullOrEmpty(helpButtonCSSClass)) {
        helpButtonCSSClass = APPLICATION_HELP_BUTTON_DEFAULT_CLASS;
      }

      // The access key is read from the component parameters rather than the renderer properties,
      // and is set only when non-empty.
      final String helpButtonAccessKey = component.getParameters().get(
        PROP_APPLICATION_HELP_BUTTON_ACCESSKEY);

      // The help URL is resolved from the current page ID and the renderer locale.
      final String helpURL = HelpConfig.getHelpURL(rCtx.getPageID(),
        getLocale().toString());

      // A unique ID is generated so each rendered help button can be addressed separately on the
      // page.
      final String helpButtonID = HTMLUtils.getUniqueID();

      helpButton.setAttribute("id", helpButtonID);

      // In bidirectional mode the title is wrapped with embedding control characters so
      // mixed-direction text displays correctly.
      if (BidiUtils.isBidi()) {
        helpButton.setAttribute("title",
          BidiUtils.addEmbedingUCC(helpButtonText));
      } else {
        helpButton.setAttribute("title", helpButtonText);
      }

      helpButton.setAttribute("target", "_blank");

      helpButton.setAttribute("class", helpButtonCSSClass);

      if (!StringUtil.isNullOrEmpty(helpButtonAccessKey)) {
        helpButton.setAttribute("accesskey", helpButtonAccessKey);
      }

      helpButton.setAttribute("href", helpURL);

      // The non-breaking space keeps the anchor from being empty before the icons are added.
      HTMLUtils.appendNbsp(helpButton);

      helpButton.setAttribute("onClick",
        "norvora.util.openHelpPage(arguments[0],this);");

      // Create help button image
      createHelpButtonImageElement(helpButton);

      parentElem.appendChild(helpButton);
    }
  }

  /**
   * Creates the default and hover images of the help button.
   *
   * @param parent
   * the parent element to which the image will be appended to
   */
  private void createHelpButtonImageElement(Element parent) {
    // Both state images currently point to the same file; the CSS classes on each image decide
    // which one is shown.
    final String[] images = {
      RendererUtils.getActualPathToResource("../Images/help--20-enabled.svg"),
      RendererUtils.getActualPathToResource("../Images/help--20-enabled.svg") };

    // Default and Hover state Images
    createButtonImageElement(parent, images[0], DEFAULT_ICON_CLASS_NAME);
    // The title must already be set on the parent, because each image copies it into its alt text.
    createButtonImageElement(parent, images[1], HOVER_ICON_CLASS_NAME);
  }

  /**
   * Create Image Element with url src
   *
   * @param parent
   * the parent to which the image element will be appended
   * @param image
   * the url to image
   * @param className
   * the className of image
   */
  private void createButtonImageElement(Element parent, String image,
    String className) {
    final Element imageElement =
      parent.getOwnerDocument().createElement("img");
    imageElement.setAttribute("src", image);
    imageElement.setAttribute("alt", parent.getAttribute("title"));
    imageElement.setAttribute("class", className);
    // The images are hidden from assistive technology, so the anchor title is the only label that
    // is announced.
    imageElement.setAttribute("aria-hidden", "true");

    parent.appendChild(imageElement);
  }

  /**
   * Connects a JavaScript method to an event of the button once the page
   * has loaded.
   *
   * @param context
   * The RendererContext being used to being processed.
   * @param buttonID
   * The unique id for this button.
   * @param jsMethod
   * The JavaScript Method to be called.
   * @param event
   * The event to trigger the method call. IE onClick or onMouseEnter
   */
  private void setupButtonMouseEventHandler(final RendererContext context,
    final String buttonID, final String jsMethod, final String event) {
    // The handler is attached after page load so the element with this ID exists when it is looked
    // up. The ID and event are inserted into the script unescaped.
    final String script = "dojo.addOnLoad(function() {norvora.util.connect("
      + "dojo.byId('" + buttonID + "'), '" + event + "', " + jsMethod + ");" + "});";
    context.includeScripts("text/javascript", new String[] {
      script });
  }
}
