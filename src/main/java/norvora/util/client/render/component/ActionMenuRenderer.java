package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Container;
import norvora.util.client.model.ContainerBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.common.util.StringUtils;
import norvora.util.common.util.xml.HTMLSerializer;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class ActionMenuRenderer extends AbstractComponentRenderer {

  protected static final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
    .extendPath("session", "__o3uprefs");

  // CSS class for the menu items div
  protected static final String PROP_ACTION_MENU_CONTROL_DIV_CLASS =
    "action-menu-control-div-class";

  // Property text for action menu title
  protected static final String PROP_ACTION_MENU_LABEL = "action-menu-label";

  // Extra wrapper div class for the button of the rendered menu. Element
  // parameter
  protected static final String PARAM_EXTRA_WRAPPER_DIV =
    "extra-wrapper-div-class";

  protected static final String PARAM_WRAPPER_DIV_ID = "wrapper-div-id";

  protected static final String PARAM_MENU_LABEL_ENABLED =
    "page-label-enabled";

  protected static final String PARAM_IS_LIST_MENU = "is-list-menu";

  protected static final String PARAM_ACTIONS_MENU_TITLE_PROP =
    "action-menu-label";

  // If this value is set to true, the action is not rendered inline and the
  // next item is surfaced in its place
  protected static final String PARAM_EXCLUDE_AS_MENU_ITEM =
    "exclude-as-menu-item";

  // number of elements parameter - read from the model's parameter
  protected static final String PARAM_NUM_ITEMS_TO_SURFACE =
    "NUM_ITEMS_TO_SURFACE";

  public ActionMenuRenderer() {
  }

  @Override
  public void render(final Component component, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    String actionMenuControlClass =
      getProperty(PROP_ACTION_MENU_CONTROL_DIV_CLASS);

    Document ownerDoc = fragment.getOwnerDocument();
    Element actionMenuDiv = ownerDoc.createElement("div");
    Element menuItemDiv = ownerDoc.createElement("div");
    Element span = ownerDoc.createElement("span");

    String rowIndex = component.getParameters().get("row-index");

    // Check provided contract for the disabled state
    boolean isDisabled =
      Boolean.valueOf(RendererUtils.getContractProperty(contract, "isDisabled"));

    // Row index keeps ids stable across rows of a list; otherwise a generated unique id is used.
    String idSuffix = (rowIndex != null) ? rowIndex : HTMLUtils.getUniqueID();

    String configuredTitleProp = getProperty(PROP_ACTION_MENU_LABEL);

    int numItemsToDisplayInline = 0;

    DocumentFragment actionControlFragment = null;

    String actionsMenuTitle = "";

    if (configuredTitleProp != null) {

      // The label property only switches the title on; the text itself always comes from the fixed
      // norvora.actions.menu.title resource.
      actionsMenuTitle =
        JavaScriptEscaper.escapeText(context.getDataAccessor().get(
          ClientPaths.CDEJ_RESOURCES_PATH.extendPath("norvora.actions.menu.title")));

    }

    String cssClass =
      component.getParameters().getWithDefault(PARAM_EXTRA_WRAPPER_DIV);

    String actionMenuDivId =
      component.getParameters().getWithDefault(PARAM_WRAPPER_DIV_ID);

    boolean pageLabelEnabled =
      "true".equals(component.getParameters()
        .getWithDefault(PARAM_MENU_LABEL_ENABLED));

    try {
      // A missing parameter makes valueOf(null) throw NumberFormatException, which lands in the
      // catch below.
      numItemsToDisplayInline =
        Integer.valueOf(component.getParameters().get(
          PARAM_NUM_ITEMS_TO_SURFACE));
    } catch (NumberFormatException e) {
      // If the value is missing or not an integer, it stays 0 and none of the
      // items are surfaced inline.
    }

    // Default the value to 0 if the parameter is set to negative number
    numItemsToDisplayInline = (numItemsToDisplayInline < 0) ? 0
      : numItemsToDisplayInline;

    // Add the row Id to ensure the id is unique.
    if (!pageLabelEnabled) {
      // Without the page label, the suffix keeps ids distinct when several menus share the same
      // configured id, e.g. "menu" with row 3 becomes "menu_3".
      actionMenuDivId += "_" + idSuffix;
    }

    menuItemDiv.setAttribute("data-dojo-type", "dijit/Menu");
    menuItemDiv.setAttribute("data-dojo-props", "autoFocus:true");

    if (actionMenuControlClass != null && actionMenuControlClass.length() > 0) {
      menuItemDiv.setAttribute("class", actionMenuControlClass);
    } else {
      menuItemDiv.setAttribute("class", "expand-list-control");
    }

    Container actionMenuContainer = (Container) component;

    String actionMenuStyle = component.getStyle().toString();

    List<Component> actionMenuItemList = actionMenuContainer.getComponents();

    boolean isListMenu =
      (actionMenuStyle.equals("norvora-util-client::list-action-menu"));

    // Print out the peak row of buttons. Can be 0 if none to surface.
    numItemsToDisplayInline = getNumItemsToDisplayInline(
      numItemsToDisplayInline, actionMenuItemList.size());
    // Note: the row of buttons are rendered from the start of the current
    // menu component list
    for (int i = 0; i < numItemsToDisplayInline; i++) {

      Component inlineActionControl = actionMenuItemList.get(i);

      DocumentFragment inlineFragment =
        ownerDoc.createDocumentFragment();

      ContainerBuilder builder =
        ComponentBuilderFactory.createContainerBuilder();

      RendererContract subContract = contract.createSubcontract();

      boolean excludedAsMenuItem =
        Boolean.valueOf(inlineActionControl.getParameters()
          .get(PARAM_EXCLUDE_AS_MENU_ITEM));

      String actionType =
        inlineActionControl.getParameters().getWithDefault("TYPE");

      // if the action type is null and the action inlineActionControl is a
      // Container, then go down one level in the component hierarchy and
      // take the action TYPE of its first child
      if (actionType == null && inlineActionControl instanceof Container) {

        int inlineActionControlSize =
          ((Container) (inlineActionControl)).getComponents().size();

        // If the Container has no elements, no need to get its action type
        if (inlineActionControlSize > 0) {
          actionType =
            ((Container) (inlineActionControl)).getComponents()
              .get(0).getParameters().getWithDefault("TYPE");
        }
      }

      // Block to determine whether it is surfaced as a submit or action button
      if (actionType != null && actionType.equals("ACTION_MENU_SUBMIT")) {
        subContract.provide("TYPE_OVERRIDE", "INLINE_BUTTON_SUBMIT");
      } else {
        subContract.provide("TYPE_OVERRIDE", "INLINE_BUTTON_ACTION");
      }

      builder.copy(inlineActionControl);

      if (rowIndex != null) {
        builder.setParameter("row-index", rowIndex);
      }

      builder.setParameter(PARAM_IS_LIST_MENU, String.valueOf(isListMenu));

      if (isDisabled) {
        subContract.provide("isDisabled", "true");
      }

      context.render(builder.getComponent(), inlineFragment, subContract);

      // Render if actions are not excluded as menu item
      if (!excludedAsMenuItem && inlineFragment.getChildNodes().getLength() > 0) {
        fragment.appendChild(inlineFragment);
      }
      // Default to next item
      else if (i < numItemsToDisplayInline) {
        // Each excluded or empty item raises the bound by one so the next item is surfaced in its
        // place; e.g. limit 2 with item 0 excluded surfaces items 1 and 2, capped at the list
        // size.
        numItemsToDisplayInline++;
        // Truncate the number of items to the menu size so the loop stays
        // within the list.
        numItemsToDisplayInline = getNumItemsToDisplayInline(
          numItemsToDisplayInline, actionMenuItemList.size());
      }
    }

    // Take note that the flow here will not be entered if all the buttons are
    // surfaced upfront (and hence no extra menu items left)
    if (actionMenuItemList
      .size() > numItemsToDisplayInline) {
      // Draw out the rest of the items
      for (int i = numItemsToDisplayInline; i < actionMenuContainer
        .getComponents().size(); i++) {

        // Menu items start right after the final surfaced bound, so an item skipped inline
        // (excluded or empty) is not repeated in the drop-down.
        Component menuItem = actionMenuContainer.getComponents().get(i);

        RendererContract subContract =
          contract.createSubcontract();

        actionControlFragment =
          ownerDoc.createDocumentFragment();

        if (isDisabled) {
          subContract.provide("isDisabled", "true");
        }

        context.render(menuItem, actionControlFragment, subContract);

        if (actionControlFragment.getChildNodes().getLength() > 0) {
          menuItemDiv.appendChild(actionControlFragment);
        }
      }

      actionMenuDiv.setAttribute("data-dojo-type",
        "norvora/widget/DeferredDropDownButton");

      if (StringUtils.isSet(cssClass)) {
        actionMenuDiv.setAttribute("class", cssClass);
      }

      actionMenuDiv.setAttribute("id", actionMenuDivId);

      // Set the actions menu title if it is set
      if (StringUtils.isSet(actionsMenuTitle)) {
        actionMenuDiv.setAttribute("title", actionsMenuTitle);
      }

      // Append an empty span as the drop-down button's child.
      actionMenuDiv.appendChild(span);

      // The button is added only when some menu item produced output, so a menu whose items all
      // rendered empty shows no drop-down.
      if (menuItemDiv.getChildNodes().getLength() > 0) {
        fragment.appendChild(actionMenuDiv);
      }
    }

    try {

      // The menu markup is registered as a template under the div id for the
      // DeferredDropDownButton; this script is emitted even when no drop-down button was rendered.
      context.includeScripts(null, new String[] {
        ("require([\"norvora/widget/DeferredDropDownButton\"]);\nif(!norvora.widgetTemplates){norvora.widgetTemplates={};}\nnorvora.widgetTemplates['"
          + JavaScriptEscaper.escapeText(actionMenuDivId, true))
          + "']='"
          + JavaScriptEscaper.escapeText(
            HTMLSerializer.toString(menuItemDiv, HTMLSerializer.Method.XHTML), true)
          + "';"});

    } catch (Exception e) {
      throw new ClientException(-132000,
        this.getClass().getName());
    }
  }

  /**
   * Ensures the inline actions count is within the allowed range
   * @param currentNumToInline Current count for inline actions
   * @param menuSize Total menu items count for this entry
   * @return an integer less or equal to total menu items count
   */
  private int getNumItemsToDisplayInline(final int currentNumToInline,
      final int menuSize) {

    int numberItemToInline;
    numberItemToInline = currentNumToInline;

    // Cap the count at the menu size
    numberItemToInline =
      (numberItemToInline > menuSize) ? menuSize : numberItemToInline;

    return numberItemToInline;
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {

    // Validate the component is a container with at least one element
    boolean acceptable = super.acceptData(data);

    // The container must hold at least one component, unlike the layout renderer, which accepts an
    // empty container.
    if (acceptable && (!Container.class.isAssignableFrom(data.getClass())
      || ((Container) data).getComponents().size() == 0)) {

      throw new ClientPlugInException(-132000,
        new String[] {this.getClass().getName()});
    }

    return acceptable;
  }

}
