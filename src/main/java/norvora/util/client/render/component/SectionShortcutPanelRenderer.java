package norvora.util.client.render.component;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.tab.SectionShortcutPanelConfig;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.tab.XmlHelper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This Renderer class renders section shortcut panel.
 */
public class SectionShortcutPanelRenderer extends AbstractApplicationComponentRenderer {

  // Resource property for the title of the page toggle image
  public static final String SHORTCUT_PANEL_TOGGLE_ALT = "shortcut.panel.toggle.alt";

  // Postfix for the resizing splitter aria label
  public static final String SHORTCUT_PANEL_SPLITTER_ARIA_LABEL_POSTFIX = "shortcut.panel.splitter.aria.label.postfix";


  @Override
  public void render(Component component, DocumentFragment parentElement, RendererContext rendererContext,
      RendererContract rendererContract) throws ClientException, DataAccessException, PlugInException {

    // Read sspID from component UserObject
    String sspID = (String) component.getUserObject();

    // Create the path to the SSPConfig file.
    Path sspPath = new DefaultPath(new String[] {ClientPaths.SECTION_SHORTCUT_PANEL_PATH + "/" + sspID });

    // Load the shortcut panel configuration as a POJO, as some values are
    // needed from it before rendering.
    SectionShortcutPanelConfig pojoSSPConfig = (SectionShortcutPanelConfig) rendererContext.getDataAccessor().getRaw(
        sspPath);

    // Convert the POJO into an XML document.
    Document sspConfig = pojoSSPConfig.convertAsDocument();

    // The title is read from the object form, not the XML document, and may be null; the title
    // attributes below are only set when it is present.
    String titleAttr = pojoSSPConfig.getSectionShortcutPanel().getTitle();

    // Content Document - for creating the shortcut panel HTML.
    Document document = parentElement.getOwnerDocument();

    // Get SSP element and its subelements
    org.w3c.dom.Element sectionShortcutPanel = sspConfig.getDocumentElement();
    // Each direct child of the panel holds group elements, each group holds items, so the loops
    // below walk two levels before links are built.
    List<org.w3c.dom.Element> sectionShortcutPanelList = XmlHelper.getAllChildElements(sectionShortcutPanel);


    // Obtain the properties file for this SSP page
    String sspPropertyFile = sspID + ".properties";
    /* Render begins */
    includeRequiredScriptsToRenderer(rendererContext);

    // Div for Shortcut Panel
    org.w3c.dom.Element shortcutPanelDiv = parentElement.getOwnerDocument().createElement("div");

    setAttribute(shortcutPanelDiv, "data-dojo-type", "norvora/layout/ExpandoPane");
    // The resize splitter is turned off for mobile browsers and kept on everywhere else.
    setAttribute(shortcutPanelDiv, "splitter", Boolean.toString(!RendererUtils.isMobileBrowser(rendererContext)));
    setAttribute(shortcutPanelDiv, "duration", "125");
    // This setting places the shortcut panel on the left hand side
    // of the central tab container
    setAttribute(shortcutPanelDiv, "region", "leading");

    // Localize the provided title tag. Use the original title tag as a key
    // if we fail to lookup any property value for any reason.
    String titleText = localizeText(titleAttr, sspPropertyFile, rendererContext);

    // Checks the raw title, not the localized text, because localizeText hands back its input
    // unchanged when no property is found.
    if (titleAttr != null) {
      setAttribute(shortcutPanelDiv, "title", titleText);
      setAttribute(shortcutPanelDiv, "tooltip", titleText);
      setAttribute(shortcutPanelDiv, "text-overflow", "ellipsis");
    }
    setAttribute(shortcutPanelDiv, "maxWidth", "250");
    setAttribute(shortcutPanelDiv, "style", "width: 250px;");
    setAttribute(shortcutPanelDiv, "previewOnDblClick", "true");
    setAttribute(shortcutPanelDiv, "startExpanded", "false");
    setAttribute(shortcutPanelDiv, "class", "shortcuts-panel");

    // Setup the text to be used for the alt attribute of the image
    // that is used to toggle the presentation of the page list.
    String toggleImgAlt = rendererContext.getDataAccessor().get(
      ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] {SHORTCUT_PANEL_TOGGLE_ALT}));
    setAttribute(shortcutPanelDiv, "expandIconAlt", toggleImgAlt);

    // Setup ARIA region and label thus giving multi page navigation list
    // a name (in terms of ARIA). This is something that assistive
    // technologies can use to help the user orient themselves.
    setAttribute(shortcutPanelDiv, "role", "region");
    // The aria-label is set even without a title, so it may be null here; the splitter label below
    // then starts with "null".
    setAttribute(shortcutPanelDiv, "aria-label", titleText);

    // Setup ARIA labelling for the splitter - this is accessed to resize
    // the page list.
    String splitterAriaLabelPostfix = rendererContext.getDataAccessor().get(
      ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] {SHORTCUT_PANEL_SPLITTER_ARIA_LABEL_POSTFIX}));
    setAttribute(shortcutPanelDiv, "splitterAriaLabel",
      titleText + " " + splitterAriaLabelPostfix);

    // Expando pane is layout managed by the border container.
    HTMLUtils.setWidgetProperties(shortcutPanelDiv, "norvora.layout.ExpandoPane",
        "dijit.layout.BorderContainer", 4);

    // Wrapping accordion container
    org.w3c.dom.Element accordionDiv = document.createElement("div");
    accordionDiv.setAttribute("closable", "True");
    accordionDiv.setAttribute("duration", "150");

    accordionDiv.setAttribute("data-dojo-type", "norvora/layout/AccordionContainer");
    HTMLUtils.setWidgetProperties(accordionDiv, "norvora.layout.AccordionContainer", null);

    for (org.w3c.dom.Node sectionShortcutPanelItem : sectionShortcutPanelList) {

      List<org.w3c.dom.Element> groupList = XmlHelper.getAllChildElements((Element) sectionShortcutPanelItem);

      for (org.w3c.dom.Node groupItem : groupList) {
        org.w3c.dom.NamedNodeMap groupAttributes = groupItem.getAttributes();
        // A group without a title attribute makes getNamedItem return null and this line throws,
        // so every group must carry one.
        String title = localizeText(groupAttributes.getNamedItem("title").getNodeValue().toString(),
            sspPropertyFile, rendererContext);

        // Renderer differently when we have a Bidi locale.
        if (BidiUtils.isBidi()) {
          // The embedding marks are added after localizing, so the property key lookup still uses
          // the plain title.
          title = BidiUtils.addEmbedingUCC(title);
        }

        org.w3c.dom.Element groupDiv = document.createElement("div");
        groupDiv.setAttribute("title", title);
        // The dotted widget name is turned into the slash form Dojo module ids use, giving
        // dijit/layout/AccordionPane.
        groupDiv.setAttribute("data-dojo-type", "dijit.layout.AccordionPane"
            .replaceAll("\\.", "/"));
        groupDiv.setAttribute("tooltip", title);

        // Set the WAI-ARIA label as it will be read by the screen reader.
        groupDiv.setAttribute("aria-label", title);

        // Registers the pane as a child of the accordion container, matching the container
        // declared on the wrapping div.
        HTMLUtils.setWidgetProperties(groupDiv, "dijit.layout.AccordionPane", "norvora.layout.AccordionContainer");

        accordionDiv.appendChild(groupDiv);

        // Create links, group them together.
        createLinks(sspID, document, groupItem, groupDiv, rendererContext);
      }
    }
    // The accordion is attached only after all groups are added, and the panel last, so the parent
    // gets the complete tree at once.
    shortcutPanelDiv.appendChild(accordionDiv);
    parentElement.appendChild(shortcutPanelDiv);
  }

  /**
   * Loads the Dojo modules the declared widgets and the link onclick handler rely on; it must run
   * before the markup is used.
   */
  public void includeRequiredScriptsToRenderer(RendererContext rendererContext) {
    rendererContext.includeScripts("text/javascript", new String[] {"require([\"norvora/layout/AccordionContainer\"]);"});
    rendererContext.includeScripts("text/javascript", new String[] {"require([\"dijit/layout/AccordionPane\"]);"});
    rendererContext.includeScripts("text/javascript", new String[] {"require([\"dojo/data/ItemFileReadStore\"]);"});
    rendererContext.includeScripts("text/javascript", new String[] {"require([\"norvora/ui/SectionShortcutsPanel\"]);"});
  }

  /**
   * Falls back to the given text when lookup fails or returns empty, so callers always get a
   * usable string. With null input the key becomes "file[null]" and null comes back.
   */
  private String localizeText(String text, String propertyFile, RendererContext rendererContext) {

    String localizedText = text;
    try {
      // The key has the form "file.properties[key]", e.g. "SSP1.properties[Title]".
      localizedText = rendererContext.getDataAccessor().get(
        ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(new String[] {propertyFile + "[" + text + "]"}));
      if (localizedText != null && localizedText.length() > 0) {
        return localizedText;
      } else {
        return text;
      }
    } catch (DataAccessException e) {
      return text;
    }
  }

  public void createLinks(String sectionID, Document document, org.w3c.dom.Node groupItem, 
        org.w3c.dom.Element groupDiv, RendererContext rendererContext) {

    String sspPropertyFile = sectionID + ".properties";
    List<org.w3c.dom.Element> childList = XmlHelper.getAllChildElements((Element) groupItem);

    org.w3c.dom.Element ulElement = document.createElement("ul");
    groupDiv.appendChild(ulElement);

    String openAsValue;
    // pageTitle is declared outside the loop, so a separator keeps the title of the item before
    // it; that value is never shown because separators get no link.
    String pageTitle = "";

    for (org.w3c.dom.Node childItem : childList) {

      org.w3c.dom.NamedNodeMap childAttributes = childItem.getAttributes();

      // The type attribute is localized too, so the "leaf" and "separator" tests below compare
      // against the translated value.
      String type = localizeText(childAttributes.getNamedItem("type").getNodeValue(),
          sspPropertyFile, rendererContext);

      if (!"separator".equals(type)) {
        pageTitle = localizeText(childAttributes.getNamedItem("title").getNodeValue(),
          sspPropertyFile, rendererContext);
      }

      // For retrieving openas values
      openAsValue = ((Element) childItem).getAttribute("open-as").trim();

      boolean appendEllipsis = false;
      
      org.w3c.dom.Node appendEllipsisAttr = childAttributes.getNamedItem("append-ellipsis");

      // Only append ellipsis if the openas attribute has a value of
      // "modal" and if append-ellipsis is not set to false in the
      // config file.
      if (openAsValue.equalsIgnoreCase("modal")) {
        appendEllipsis = true;
        // Only an explicit "false" turns the ellipsis off; any other value, or no attribute,
        // leaves it on for modal pages.
        if (appendEllipsisAttr != null &&
            appendEllipsisAttr.getNodeValue().toString().equals("false")) {
          appendEllipsis = false;
        }
      }

      if (appendEllipsis) {
        // The ellipsis is added before the Bidi embedding, so it lands inside the embedded run.
        pageTitle = BidiUtils.appendText(pageTitle, "\u2026");
      }

      // Renderer differently when we have a Bidi locale.
      if (BidiUtils.isBidi()) {
        pageTitle = BidiUtils.addEmbedingUCC(pageTitle);
      }

      // Only leaf items get a link
      if ("leaf".equals(type)) {

        // Page to open when the link is clicked
        String pageID = ((Element) childItem).getAttribute("page-id");

        org.w3c.dom.Element liElement = document.createElement("li");
        ulElement.appendChild(liElement);

        org.w3c.dom.Element aElement = document.createElement("a");
        aElement.setTextContent(pageTitle);
        aElement.setAttribute("title", pageTitle);
        aElement.setAttribute("href", "#");
        aElement.setAttribute("class", "norvora-content-pane-single-link");
        // pageID and openAsValue are put into the script string without escaping, so a double
        // quote in either ends the string literal early.
        aElement.setAttribute("onclick",
            "norvora.ui.SectionShortcutsPanel.handleClickOnAnchorElement(\"" + pageID + "\","
                + "\"" + openAsValue + "\")" + "; return false;");
        liElement.appendChild(aElement);

      }

      // Types other than leaf and separator add nothing to the list.
      if ("separator".equals(type)) {

        org.w3c.dom.Element liSeparator = document.createElement("li");
        liSeparator.setAttribute("class", "shortcut-panel-separator");
        liSeparator.setAttribute("role", "presentation");

        org.w3c.dom.Element divElement = document.createElement("div");
        // setNodeValue has no effect on an element node, so this div stays empty.
        divElement.setNodeValue("&lt;-- comment --&gt;");
        liSeparator.appendChild(divElement);
        ulElement.appendChild(liSeparator);

      }

    }
  }
}
