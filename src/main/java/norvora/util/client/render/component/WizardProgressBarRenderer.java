package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.Connector;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.util.resources.StringUtil;

import java.util.Iterator;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Concrete renderer implementation for a progress bar component.
 */
public class WizardProgressBarRenderer extends AbstractComponentRenderer {

  private final static String PROPERTY_RESOURCE_ID = "property-resource-id";

  private final static String NUMBER_WIZARD_PAGES = "Number.Wizard.Pages";
  private final static String WIZARD_PAGE_ID = "Wizard.PageID.";
  private final static String WIZARD_ITEM_TEXT = ".Wizard.Item.Text";
  private final static String WIZARD_PAGE_TITLE = ".Wizard.Page.Title";
  private final static String WIZARD_PAGE_DESCRIPTION = ".Wizard.Page.Desc";

  /*
   * (non-Javadoc)
   *
   * @see norvora.util.client.view.AbstractComponentRenderer#render(norvora.util.client.model.Component,
   * org.w3c.dom.DocumentFragment, norvora.util.client.view.RendererContext,
   * norvora.util.client.view.RendererContract)
   */
  @Override
  public void render(final Component component, final DocumentFragment frag,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // The ID of the resource containing propoerties for the wizard.
    String wizardResourceID = getWizardResourceID(component, context);
    // The ID of the page currently being rendered
    String currentPageBeingRendered = context.getPageID();

    // Throws before any markup is built if the count is missing, non-numeric or not positive, so
    // nothing partial is appended to the fragment.
    int numberOfPages = getNumberOfWizardPages(wizardResourceID, context);

    Element wizardDiv = frag.getOwnerDocument().createElement("div");
    wizardDiv.setAttribute("id", "wizard-progress-bar");

    Element ul = frag.getOwnerDocument().createElement("ul");
    ul.setAttribute("id", "wizard-progress-bar-crumbs");

    // The numeric position of the current page in the wizard.
    // E.g. if there are 4 pages and the current page is the third, then
    // this value will be '3'.
    int currentPagePosition = getCurrentPagePosition(wizardResourceID,
      currentPageBeingRendered, numberOfPages, context);

    for (int i = 1; i <= numberOfPages; i++) {

      Element li = frag.getOwnerDocument().createElement("li");
      String liClass = "";
      // Get the ID of the current wizard page.
      String pageIDProperty = WIZARD_PAGE_ID + i;
      String currentWizardProgressBarPageID = getPropertyValue(pageIDProperty,
        wizardResourceID, context);

      // Need to determine if the current page is the page currently being
      // rendered.
      boolean isRenderingCurrentTab = false;
      if (i == 1) {
        liClass = "first ";
      }
      if (i < currentPagePosition - 1) {
        liClass = liClass + "visited";
      } else if (i < currentPagePosition) {
        liClass = liClass + "last-visited";
      } else if (i == currentPagePosition) {
        liClass = liClass + "current";
        isRenderingCurrentTab = true;
      } else if (i > currentPagePosition) {
        liClass = liClass + "todo";
      }
      li.setAttribute("class", liClass);
      Element numSpan = frag.getOwnerDocument().createElement("span");
      numSpan.setAttribute("class", "num");
      HTMLUtils.appendText(numSpan, String.valueOf(i));
      li.appendChild(numSpan);
      Element textSpan = frag.getOwnerDocument().createElement("span");
      textSpan.setAttribute("class", "txt");
      // Item text is keyed by the wizard page ID from the Wizard.PageID.N entry, not by the
      // position N.
      String itemTextProperty = currentWizardProgressBarPageID
        + WIZARD_ITEM_TEXT;
      String text = getPropertyValue(itemTextProperty, wizardResourceID,
        context);
      HTMLUtils.appendText(textSpan, text);
      Element hiddenAriaLiveDiv = null;
      // The live region and its announcement script are added once, only for the current item and
      // not on mobile browsers. The fixed id means a second progress bar on the same page would
      // duplicate it.
      if (isRenderingCurrentTab && !RendererUtils.isMobileBrowser(context)) {
        hiddenAriaLiveDiv = frag.getOwnerDocument().createElement("div");
        hiddenAriaLiveDiv.setAttribute("class", "hideAriaLiveElement");
        hiddenAriaLiveDiv.setAttribute("id", "hideAriaLiveElement");
        hiddenAriaLiveDiv.setAttribute("aria-live", "polite");
        addJSToCreateSpanToAnnounceWizard(context);
      }
      // The text span is appended before the live region so the region stays the last child of the
      // current item.
      li.appendChild(textSpan);
      // Add the screen reader text area if applicable.
      if (hiddenAriaLiveDiv != null) {
        li.appendChild(hiddenAriaLiveDiv);
      }
      ul.appendChild(li);
    }
    wizardDiv.appendChild(ul);
    Element pageDesc = frag.getOwnerDocument().createElement("h2");
    pageDesc.setAttribute("id", "wizard-progress-bar-page-desc");
    Element stepSpan = frag.getOwnerDocument().createElement("span");
    stepSpan.setAttribute("class", "title");
    // The heading title and description are keyed by the page actually being rendered, so they are
    // read even when that page is not in the wizard list.
    String pageTitleProperty = currentPageBeingRendered + WIZARD_PAGE_TITLE;
    String stepText = getPropertyValue(pageTitleProperty, wizardResourceID,
      context);
    HTMLUtils.appendText(stepSpan, stepText);
    pageDesc.appendChild(stepSpan);
    Element descSpan = frag.getOwnerDocument().createElement("span");
    descSpan.setAttribute("class", "desc");
    String pageDescriptionProperty = currentPageBeingRendered
      + WIZARD_PAGE_DESCRIPTION;
    String descText = getPropertyValue(pageDescriptionProperty,
      wizardResourceID, context);
    HTMLUtils.appendText(descSpan, descText);
    pageDesc.appendChild(descSpan);
    wizardDiv.appendChild(pageDesc);

    // Add JS for styling mandatory icon.
    addJSToStyleMandatoryIconHelpIfExists(context);

    // The whole bar is attached only after it is fully built, so any lookup failure above leaves
    // the fragment untouched.
    frag.appendChild(wizardDiv);
  }

  /**
   * This method returns the resource ID of the text property file containing
   * the text used to render wizard page and wizard step descriptions.
   *
   * @param component
   * The component being rendered.
   *
   * @param context
   * The renderer context to use.
   *
   * @return The resource ID of the above mentioned text property file.
   *
   * @throws DataAccessException
   *
   * @throws ClientPlugInException
   * If a the value for the above mentioned text property file cannot be
   * determined.
   */
  private String getWizardResourceID(final Component component,
    final RendererContext context)
    throws DataAccessException, ClientPlugInException {

    // Initialise to empty string.
    String wizardResourceID = "";
    // First try to get the resource id from the connector.
    Iterator iterator = component.getConnectors().iterator();
    // Only the first connector is read; any further connectors are ignored.
    if (iterator.hasNext()) {
      Connector connector = (Connector) iterator.next();
      Path sourcePath = connector.getSourcePath();
      wizardResourceID = context.getDataAccessor().get(sourcePath);
    }

    // Parameters are consulted only when the connector yields nothing, so a connector value always
    // takes precedence over the property-resource-id parameter.
    if (StringUtil.isNullOrEmpty(wizardResourceID)) {
      // The connector could not provide a resource for us. Try the
      // component
      // parameters...
      wizardResourceID = component.getParameters().get(
        PROPERTY_RESOURCE_ID);
    }
    // If the resource ID still cannot be found, then throw an exception.
    if (StringUtil.isNullOrEmpty(wizardResourceID)) {
      // Rendering cannot continue without a resource, since every label and the page count are
      // looked up in it.
      throw new ClientPlugInException(-121806,
        new String[] { this.getClass().getName() });
    }

    return wizardResourceID;
  }

  /**
   * This method returns the total number of wizard pages for this wizard. The
   * value for this is defined as a text property for the wizard.
   *
   * @param wizardResourceID
   * The resource ID of the text property file containing the text used
   * by the wizard. This resource ID should be obtained using
   * getWizardResourceID().
   *
   * @param context
   * The renderer context to use.
   *
   * @return The total number of wizard pages.
   *
   * @throws DataAccessException
   * @throws ClientPlugInException
   */
  private int getNumberOfWizardPages(final String wizardResourceID,
    final RendererContext context)
    throws DataAccessException, ClientPlugInException {

    int numberOfPages = 0;

    String numberWizardPages = getPropertyValue(NUMBER_WIZARD_PAGES,
      wizardResourceID, context);

    try {
      // A missing property or non-numeric text both surface as the same configuration exception
      // carrying the raw value.
      numberOfPages = Integer.parseInt(numberWizardPages);
    } catch (NumberFormatException nfe) {
      throw new ClientPlugInException(-121807,
        new String[] { NUMBER_WIZARD_PAGES, this.getClass().getName(),
          numberWizardPages });
    }

    // A parsable but zero or negative count is rejected, so the render loop always produces at
    // least one item.
    if (numberOfPages <= 0) {
      throw new ClientPlugInException(-121808,
        new String[] { NUMBER_WIZARD_PAGES, this.getClass().getName(),
          String.valueOf(numberOfPages) });
    }

    return numberOfPages;
  }

  /**
   * This method returns the position of the current wizard page in the overall
   * wizard.
   *
   * @param wizardResourceID
   * The resource ID of the text property file containing the text used
   * by the wizard. This resource ID should be obtained using
   * getWizardResourceID().
   *
   * @param currentPageBeingRendered
   * The ID of the current page that is being rendered.
   *
   * @param numberOfPages
   * The total number of pages in the wizard.
   *
   * @param context
   * The renderer context to use.
   *
   * @return The position of the current page in the wizard.
   *
   * @throws DataAccessException
   */
  private int getCurrentPagePosition(final String wizardResourceID,
    final String currentPageBeingRendered, final int numberOfPages,
    final RendererContext context) throws DataAccessException {

    // Zero means the page being rendered is not listed among the wizard pages; callers treat that
    // as no page reached yet.
    int positionOfCurrentPage = 0;
    for (int i = 1; i <= numberOfPages; i++) {
      // Get the ID of the current wizard page.
      String pageIDProperty = WIZARD_PAGE_ID + i;
      String currentWizardProgressBarPageID = getPropertyValue(pageIDProperty,
        wizardResourceID, context);
      // The looked-up value is the receiver of equals, so a missing page-ID property fails here
      // rather than being skipped; the first matching index wins if an ID is listed twice.
      if (currentWizardProgressBarPageID.equals(currentPageBeingRendered)) {
        positionOfCurrentPage = i;
        break;
      }
    }

    return positionOfCurrentPage;
  }

  /**
   * Gets the value of a property - the property is specified by a unique
   * property reference within a given property resource
   *
   * @param propertyID
   * The unique ID of the property.
   *
   * @param propertyResourceID
   * The resource ID of the text property file containing the text used
   * by the wizard. This resource ID should be obtained using
   * getWizardResourceID().
   *
   * @param context
   *
   * @return The value of the property.
   *
   * @throws DataAccessException
   */
  private String getPropertyValue(final String propertyID,
    final String propertyResourceID, final RendererContext context)
    throws DataAccessException {

    // Builds a path of the form resource[property] under the application property resource path,
    // e.g. resource "W1" and property "Number.Wizard.Pages" give "W1[Number.Wizard.Pages]".
    return context.getDataAccessor().get(
      ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(new String[] {
        propertyResourceID + "[" + propertyID + "]" }));

  }

  /**
   * Contruct the necessary JS to add the span/announcer to allow screen
   * readers to announce updates to the wizard.
   */
  private void addJSToCreateSpanToAnnounceWizard(
    final RendererContext context) {

    // Each component generates its own JS.
    StringBuffer scriptContent = new StringBuffer();
    // The dialog module is loaded first so its helper exists when the ready callback runs after
    // the DOM is parsed.
    scriptContent.append("require([\"dojo/ready\",\"norvora/dialog\"], function(ready){");
    scriptContent.append("ready(function(){");
    // Include Javascript to publish an event perform aria announcements.
    // All wizards will fall within a modal therefore this is required to
    // ensure proper aria live area announcements are made.
    scriptContent.append("norvora.util.getTopmostWindow().dojo.publish(\""
      + "/norvora/NorvoraCarbonModal/wizardModalIndicator\");");
    scriptContent
      .append("norvora.dialog._screenReaderAnnounceCurrentTabOnWizard();");
    scriptContent.append("});");
    scriptContent.append("});");
    context.includeScripts("text/javascript",
      new String[] { scriptContent.toString() });
  }

  /**
   * Contruct the necessary JS to style mandatory icon and helptext if it
   * exists on wizard page.
   */
  private void addJSToStyleMandatoryIconHelpIfExists(
    final RendererContext context) {

    // Each component generates its own JS.
    StringBuffer scriptContent = new StringBuffer();
    scriptContent.append("require([\"dojo/ready\",\"norvora/dialog\"], function(ready){");
    scriptContent.append("ready(function(){");
    scriptContent.append("norvora.dialog._stylingAddedToMandatoryIconHelp();");
    scriptContent.append("});");
    scriptContent.append("});");
    context.includeScripts("text/javascript",
      new String[] { scriptContent.toString() });
  }

}
