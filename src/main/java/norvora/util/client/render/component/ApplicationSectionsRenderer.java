/*
 * Builds the DOM for the application's main sections area. render reads the ApplicationConfig from
 * the component and creates a center-region container div whose CSS class reflects the header and
 * hide-tab-container attributes. For each section reference it fetches the SectionConfig through
 * the context's data accessor. A section without shortcut panel references becomes a tab
 * container; otherwise it becomes a sidebar border container that renders the first shortcut panel
 * and then nests the tab container. Default-page and selection-listener scripts are queued on the
 * context, and the container is appended to the fragment last. The Document-based variants build
 * the same structures from a section-config DOM document.
 */
package norvora.util.client.render.component;

import norvora.omega3.util.CDEJResources;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.application.view.ApplicationConfig;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.tab.SectionConfig;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renderer class to render the sections.
 *
 */
public class ApplicationSectionsRenderer extends AbstractApplicationComponentRenderer
  implements AppDefinitionXMLTags, SecDefinitionXMLTags {

  /**
   * Property key looked up with getProperty; its value is passed to setConfigurableAttribute for
   * the container id, alongside APP_SECTION_TAB_CONTAINER_ID.
   */
  protected static final String APP_SECTIONS_CONTAINER_DC_DIV_ID = "app-sections-container-dc-div-id";
  private static final String APP_SECTION_TAB_CONTAINER_ID = "app-sections-container-dc"; //$NON-NLS-1$
  /**
   * Appended to a section id to name the bundle handed to getLocalizedText for the section title,
   * e.g. section "home" uses "home.properties".
   */
  private static final String PROP_EXT = ".properties"; //$NON-NLS-1$
  private static final String P_ELEMENT = "p"; //$NON-NLS-1$
  private static final String SPAN_ELEMENT = "span"; //$NON-NLS-1$
  private static final String CSS_CLASS_ATTRIBUTE = "class";


  /**
   * {@inheritDoc}
   */
  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // The cast requires the component's user object to be an ApplicationConfig; any other type
    // fails with a ClassCastException before any markup is built.
    ApplicationConfig appConfig = (ApplicationConfig) component.getUserObject();

    String headerTypeAttr = null;
    String headerSourceAttr = null;

    // Create top level container div to hold a dojo border container.
    Element appSectionsContainerDcDiv = fragment.getOwnerDocument().createElement(
      "div"); //$NON-NLS-1$


    String configurableProperty = getProperty(APP_SECTIONS_CONTAINER_DC_DIV_ID);

    setConfigurableAttribute(appSectionsContainerDcDiv, "id",
      configurableProperty, APP_SECTION_TAB_CONTAINER_ID);
    setAttribute(appSectionsContainerDcDiv, "region", "center"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(appSectionsContainerDcDiv, "role", "main");//$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(appSectionsContainerDcDiv, "aria-label", CDEJResources.getProperty("landmark.sections"));
    headerTypeAttr = appConfig.getApplicationNode().getAttribute(
      "header-type");
    headerSourceAttr = appConfig.getApplicationNode().getAttribute(
      "header-source");
    String secContainerCss = "app-sections-container";

    // Both header-type and header-source must be non-empty to add "header-exists"; with
    // hide-tab-container also "true", the class becomes "app-sections-container header-exists
    // hidden-tc".
    if (!isNullOrEmpty(headerTypeAttr) && !isNullOrEmpty(headerSourceAttr)) {
      secContainerCss = secContainerCss.concat(" header-exists");
    }

    // Only the exact string "true" matches; "TRUE" or an absent attribute leaves the tab container
    // visible.
    if ("true".equals(appConfig.getApplicationNode().getAttribute(
      "hide-tab-container"))) {
      secContainerCss = secContainerCss.concat(" hidden-tc");
    }

    setAttribute(appSectionsContainerDcDiv,
        CSS_CLASS_ATTRIBUTE,
        secContainerCss);

    HTMLUtils.setWidgetProperties(appSectionsContainerDcDiv,
      "norvora.layout.NorvoraTabContainer", "dijit.layout.BorderContainer"); //$NON-NLS-1$ //$NON-NLS-2$

    List<Element> sectionsList = appConfig.getSectionRefList();

    Element sectionElement;

    // Load each section.
    for (int i = 0; i < sectionsList.size(); i++) {
      Element sectionRef = sectionsList.get(i);
      String sectionRefID = sectionRef.getAttribute("id");

      // The section config is read as a raw object at SECTION_PATH plus "/" plus the reference id,
      // e.g. id "home" reads SECTION_PATH/home; the cast requires a SectionConfig there.
      SectionConfig pojoSectionConfig = (SectionConfig) context.getDataAccessor().getRaw(new String[] {ClientPaths.SECTION_PATH + "/" + sectionRefID});  //$NON-NLS-1$

      List<SectionConfig.ShortcutRefType> shortcutPanelRefList = pojoSectionConfig.getShortcutPanelRefList();

      // Create a second level border container
      if (shortcutPanelRefList.size()==0) {

        sectionElement = createTabContainerForSectionFromPojo(pojoSectionConfig,
          fragment, context);

      } else {

        sectionElement = createBorderContainerForSectionFromPojo(pojoSectionConfig,
          fragment, context, contract);

      }

      String defaultPageID = pojoSectionConfig.getDefaultPageId();

      // Set the default page for the section
      if ((defaultPageID != null) && !defaultPageID.equals("")) { //$NON-NLS-1$

        // The id comes from the element just built: "<section>-stc" for a plain tab container and
        // "<section>-sbc" for a border container. The script therefore targets the outermost
        // widget of the section.
        String dijitID = sectionElement.getAttribute("id"); //$NON-NLS-1$

        // Load module norvora/tab, then set the default page once the
        // page has loaded.
        context.includeScripts(null,new String[] {
          "var asr = this;"  //$NON-NLS-1$
          + "require(['norvora/tab'],"  //$NON-NLS-1$
          + "function(){ dojo.addOnLoad(" //$NON-NLS-1$
          + "dojo.hitch(asr,norvora.tab.setSectionDefaultPage," //$NON-NLS-1$
          + "'" + JavaScriptEscaper.escapeText(dijitID, true)  //$NON-NLS-1$
          + "','"  //$NON-NLS-1$
          + JavaScriptEscaper.escapeText(defaultPageID, true) + "'" //$NON-NLS-1$
          + "));});" }); //$NON-NLS-1$


      }

      // Sections are appended in the order of the section reference list, which sets their order
      // in the rendered container.
      appSectionsContainerDcDiv.appendChild(sectionElement);

    }

    // Queued once after the loop, whatever the number of sections, including zero.
    context.includeScripts(null,new String[] {
      "dojo.addOnLoad(" //$NON-NLS-1$
      + "require(['norvora/tab'], function(){" //$NON-NLS-1$
      + "norvora.tab.setupSectionSelectionListener();}));" //$NON-NLS-1$
      });

    // Appending only at the end means an exception while building any section leaves the fragment
    // without a partial container.
    fragment.appendChild(appSectionsContainerDcDiv);
  }

  /**
   * Creates a second level border container for a section that has a shortcut panel.
   *
   * @param sectionConfig
   * @param fragment
   * @param context
   * @param contract
   * @return Element representing the border container
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  private Element createBorderContainerForSectionFromPojo(SectionConfig sectionConfig,
    DocumentFragment fragment, RendererContext context,
    RendererContract contract) throws ClientException, DataAccessException,
    PlugInException{

    // Called only when the shortcut list is non-empty, so the later get(0) has an entry. Any
    // further shortcut references are not rendered.
    String sectionID = sectionConfig.getId();
    String sectionTitle = getLocalizedText(context, sectionConfig.getTitle(),
      sectionID + PROP_EXT);

    Element borderContainerDiv = fragment.getOwnerDocument().createElement(
      "div"); //$NON-NLS-1$

    // For section "home" this yields id "home-sbc", which render later reads back for the
    // default-page script.
    setAttribute(borderContainerDiv, "id", sectionID + "-sbc"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "class", "section-sbc"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "data-dojo-type", "dijit/layout/BorderContainer"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "region", "center"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "design", "sidebar"); //$NON-NLS-1$ //$NON-NLS-2$

    // Under bidi the title is wrapped with embedding control characters, so mixed-direction text
    // in the tooltip keeps its order.
    setAttribute(borderContainerDiv, "title",
      BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(sectionTitle) : sectionTitle);

    setAttribute(borderContainerDiv, "gutters", "false"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "liveSplitters", "false"); //$NON-NLS-1$ //$NON-NLS-2$

    HTMLUtils.setWidgetProperties(borderContainerDiv,
      "dijit.layout.BorderContainer", "norvora.layout.TabContainer", 4); //$NON-NLS-1$ //$NON-NLS-2$

    // Get the reference to the shortcut panel
    SectionConfig.ShortcutRefType shortcutPanelRef = sectionConfig.getShortcutPanelRefList().get(0);
    // The shortcut panel is rendered into borderContainerDiv before the tab container is appended,
    // so it comes first among the children.
    String shortcutPanelRefID = shortcutPanelRef.getId();

    // Render the shortcut panel
    rendererApplicationComponent("norvora-util-client::section-shortcuts-panel", //$NON-NLS-1$
      shortcutPanelRefID, borderContainerDiv, context, contract);

    // Create the tab container
    borderContainerDiv.appendChild(
      createTabContainerForSectionFromPojo(sectionConfig, fragment, context));

    return borderContainerDiv;

  }


  /**
   * Builds the same sidebar border container from a section-config DOM document. Unlike the pojo
   * version, it sets no data-dojo-type and applies no bidi wrapping to the title.
   */
  private Element createBorderContainerForSection(Document sectionConfigDoc,
    DocumentFragment fragment, RendererContext context,
    RendererContract contract) throws ClientException, DataAccessException,
    PlugInException {

    Element sectionConfigElement = sectionConfigDoc.getDocumentElement();

    String sectionID = sectionConfigElement.getAttribute("id");
    String sectionTitle = getLocalizedText(context, sectionConfigElement.getAttribute("title"),
      sectionID + PROP_EXT);

    Element borderContainerDiv = fragment.getOwnerDocument().createElement(
      "div"); //$NON-NLS-1$

    setAttribute(borderContainerDiv, "id", sectionID + "-sbc"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, CSS_CLASS_ATTRIBUTE, "section-sbc"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "region", "center"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "design", "sidebar"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "title", sectionTitle); //$NON-NLS-1$
    setAttribute(borderContainerDiv, "gutters", "false"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(borderContainerDiv, "liveSplitters", "false"); //$NON-NLS-1$ //$NON-NLS-2$

    HTMLUtils.setWidgetProperties(borderContainerDiv,
      "dijit.layout.BorderContainer", "norvora.layout.TabContainer", 4); //$NON-NLS-1$ //$NON-NLS-2$

    // Get the reference to the shortcut panel
    Element shortcutPanelRef = (Element) sectionConfigDoc.getElementsByTagNameNS(
      "http://www.curamsoftware.com/norvora/util/client/section-config", "shortcut-panel-ref").item(0);
    // Expects at least one shortcut-panel-ref element in the section-config namespace; the first
    // one found supplies the panel id.
    String shortcutPanelRefID = shortcutPanelRef.getAttribute("id");

    // Render the shortcut panel
    rendererApplicationComponent("norvora-util-client::section-shortcuts-panel", //$NON-NLS-1$
      shortcutPanelRefID, borderContainerDiv, context, contract);

    // Create the tab container
    borderContainerDiv.appendChild(
      createTabContainerForSection(sectionConfigDoc, fragment, context));

    return borderContainerDiv;

  }

  private Element createTabContainerForSection(Document sectionConfigDoc,
    DocumentFragment fragment, RendererContext context) {

    // The filler span holds a hidden non-breaking space, so the tab container div always has a
    // child element.
    Element tabContainerDiv = fragment.getOwnerDocument().createElement("div");
    Element fillerSpan = fragment.getOwnerDocument().createElement(SPAN_ELEMENT);

    Element sectionConfigElement = sectionConfigDoc.getDocumentElement();

    String sectionID = sectionConfigElement.getAttribute("id");
    String sectionTitle = getLocalizedText(context, sectionConfigElement.getAttribute("title"),
      sectionID + PROP_EXT);

    String sectionTabID = sectionID + "-stc"; //$NON-NLS-1$

    setAttribute(tabContainerDiv, "id", sectionTabID); //$NON-NLS-1$

    setAttribute(tabContainerDiv, "region", "center"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(tabContainerDiv, "title", sectionTitle); //$NON-NLS-1$
    setAttribute(tabContainerDiv, CSS_CLASS_ATTRIBUTE, "appTabContainer"); //$NON-NLS-1$

    if ("true".equals(sectionConfigElement.getAttribute("hide-tab-container"))) {  //$NON-NLS-1$

      // For section "home" this is "home-stc_tablist". The queued script hides that element after
      // load by setting display none and height 0.
      String sectionTabTabListID = sectionTabID + "_tablist"; //$NON-NLS-1$

      // Hide the section tab list once the page has loaded.
      String hideTabs = "dojo.addOnLoad(function(){ var hideTabs = dojo.style(dojo.byId(\"" //$NON-NLS-1$
        + JavaScriptEscaper.escapeText(sectionTabTabListID, true) //$NON-NLS-1$
        + "\"),{\"display\": \"none\",\"height\": \"0px\"});});"; //$NON-NLS-1$ //$NON-NLS-2$

      context.includeScripts("text/javascript", new String[] { hideTabs }); //$NON-NLS-1$ 

    }

    HTMLUtils.setWidgetProperties(tabContainerDiv,
      "norvora.layout.TabContainer", "dijit.layoutBorderContainer", 4); //$NON-NLS-1$ //$NON-NLS-2$

    setAttribute(fillerSpan, "style", "display:none"); //$NON-NLS-1 //$NON-NLS-2$

    HTMLUtils.appendNbsp(fillerSpan);

    tabContainerDiv.appendChild(fillerSpan);

    return tabContainerDiv;

  }

  /**
   * Creates a tab container for the section
   *
   * @param sectionConfig
   * @param fragment
   * @param context
   * @return Element representing the tab container
   */
  private Element createTabContainerForSectionFromPojo(SectionConfig sectionConfig,
      DocumentFragment fragment,
      RendererContext context) throws DataAccessException {

    // Same layout as the Document variant, but the filler span holds the blank-section placeholder
    // instead of a bare space.
    Element tabContainerDiv = fragment.getOwnerDocument().createElement("div");
    Element fillerSpan = fragment.getOwnerDocument().createElement(SPAN_ELEMENT);

    String sectionID = sectionConfig.getId();
    String sectionTitle = getLocalizedText(context, sectionConfig.getTitle(),
      sectionID + PROP_EXT);

    String sectionTabID = sectionID + "-stc"; //$NON-NLS-1$

    setAttribute(tabContainerDiv, "id", sectionTabID); //$NON-NLS-1$

    setAttribute(tabContainerDiv, "data-dojo-type", "norvora/layout/TabContainer");  //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(tabContainerDiv, "region", "center"); //$NON-NLS-1$ //$NON-NLS-2$
    setAttribute(tabContainerDiv, "title", sectionTitle); //$NON-NLS-1$
    setAttribute(tabContainerDiv, CSS_CLASS_ATTRIBUTE, "appTabContainer appTabContainerNoShortcut"); //$NON-NLS-1$

    // Only the exact string "true" hides the tab list. The script requires dojo/dom and
    // dojo/dom-style before calling dojo.style on the "<section>-stc_tablist" element.
    if ("true".equals(sectionConfig.getHideTabContainer())) {  //$NON-NLS-1$

      String sectionTabTabListID = sectionTabID + "_tablist"; //$NON-NLS-1$

      // Hide the section tab list once the page has loaded.
      String hideTabs = "dojo.addOnLoad(function(){require([\"dojo/dom\", \"dojo/dom-style\"], function(dom,style){var hideTabs = dojo.style(dojo.byId(\"" //$NON-NLS-1$
        + JavaScriptEscaper.escapeText(sectionTabTabListID, true) //$NON-NLS-1$
          + "\"),{\"display\": \"none\",\"height\": \"0px\"});});});"; //$NON-NLS-1$ //$NON-NLS-2$

      context.includeScripts("text/javascript", new String[] { hideTabs }); //$NON-NLS-1$

    }

    HTMLUtils.setWidgetProperties(tabContainerDiv,
      "norvora.layout.TabContainer", "dijit.layout.BorderContainer", 4); //$NON-NLS-1$ //$NON-NLS-2$

    // Builds span.blank-section > span.blank-section-container, holding an image span with a
    // non-breaking space and two paragraphs whose text comes from the empty.section.title and
    // empty.section.description resources.
    setAttribute(fillerSpan, CSS_CLASS_ATTRIBUTE, "blank-section"); //$NON-NLS-1$
    final Element blankSectionContainer = createBlankSectionElement(fragment, SPAN_ELEMENT, "blank-section-container", //$NON-NLS-1$
        null, fillerSpan);
    createBlankSectionElement(fragment, SPAN_ELEMENT, "blank-section-image", null, //$NON-NLS-1$
        blankSectionContainer);
    createBlankSectionElement(fragment, P_ELEMENT, "blank-section-title", //$NON-NLS-1$
        "empty.section.title",blankSectionContainer); //$NON-NLS-1$
    createBlankSectionElement(fragment, P_ELEMENT, "blank-section-description", //$NON-NLS-1$
        "empty.section.description",blankSectionContainer); //$NON-NLS-1$

    tabContainerDiv.appendChild(fillerSpan);

    return tabContainerDiv;

  }

  /**
   * Creates an element with the given class. It adds the resource text when textPropertyName is
   * not blank, otherwise a non-breaking space, so the element is never empty. It attaches the
   * element to parent when one is given and returns it so it can serve as a parent itself. Text is
   * read through ClientDataAccessor.getInstance(), not the context's accessor.
   */
  private Element createBlankSectionElement(final DocumentFragment fragment, final String elementType, final String cssClass,
      final String textPropertyName, Element parent) throws DataAccessException {
    final Element element = fragment.getOwnerDocument().createElement(elementType);
    setAttribute(element, CSS_CLASS_ATTRIBUTE, cssClass);
    if (StringUtils.isNotBlank(textPropertyName)) {
      HTMLUtils.appendText(element,ClientDataAccessor.getInstance()
                  .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] { textPropertyName })));
    } else {
      HTMLUtils.appendNbsp(element);
    }
    if (parent != null) {
      parent.appendChild(element);
    }
    return element;
  }

}
