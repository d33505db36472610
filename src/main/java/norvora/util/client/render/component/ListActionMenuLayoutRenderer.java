package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Container;
import norvora.util.client.model.ContainerBuilder;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Render the action menu for a action menu layout
 * 
 */
public class ListActionMenuLayoutRenderer extends AbstractComponentRenderer {

  /**
   * The action menu is rendered into a separate fragment first, so the wrapper div is emitted only
   * when the menu produced output. An empty container renders nothing.
   */
  public void render(Component component, DocumentFragment docFrag,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // a wrapper around the layout
    Element actionMenuLayoutWrapperDiv = docFrag.getOwnerDocument()
      .createElement("div");

    // document fragment to check whether the layout outputs anything
    DocumentFragment renderedFragment = docFrag.getOwnerDocument()
      .createDocumentFragment();

    // acceptData allows an empty container, which renders nothing.
    if (((Container) component).getComponents().isEmpty()) {
      return;
    }

    // get the action menu
    Component actionMenu = ((Container) component).getComponents()
      .get(0);

    // hand the list body's row index on to the menu
    String rowIndex = component.getParameters().get("row-index");
    if (rowIndex != null && actionMenu instanceof Container) {
      ContainerBuilder builder = ComponentBuilderFactory.createContainerBuilder();
      builder.copy(actionMenu);
      builder.setParameter("row-index", rowIndex);
      actionMenu = builder.getComponent();
    }

    // create a subContract from the provided contract
    RendererContract subContract = contract.createSubcontract();

    // read the property from the contract defining if disabled
    boolean isDisabled = Boolean.valueOf(RendererUtils.getContractProperty(
      contract, "isDisabled"));
    actionMenuLayoutWrapperDiv.setAttribute("class", "bx--list-row-menu");

    // if disabled set that as a property on the subcontract the action is given
    // the value when it renders
    if (isDisabled) {
      // The flag is provided only when true. When it is false, the subcontract carries no
      // "isDisabled" entry at all.
      subContract.provide("isDisabled", "true");

    }

    // render the layout to a document fragment
    context.render(actionMenu, renderedFragment, subContract);

    // only add the fragment if it has child nodes
    if (renderedFragment.getChildNodes().getLength() > 0) {

      // Appending a DocumentFragment moves its children into the div and leaves the fragment
      // empty.
      actionMenuLayoutWrapperDiv.appendChild(renderedFragment);
      docFrag.appendChild(actionMenuLayoutWrapperDiv);
    }

  }
  
  @Override
  public boolean acceptData(Object data) throws PlugInException {

    // Returns false only when the superclass rejects the data. Any other mismatch throws instead.
    boolean acceptable = super.acceptData(data);

    if (acceptable) {
      if (!Container.class.isAssignableFrom(data.getClass())) {
        // This call always throws, so the cast below never sees a non-container.
        reportBadDataException();
      }

      Container actionControlContainer = (Container) data;
      // check the container has either no components (if using slots in client
      // DM) or only one component
      if (actionControlContainer.getComponents().size() > 0
          && actionControlContainer.getComponents().size() != 1) {
        // Reached only for two or more components. Zero and one components both pass.
        reportBadDataException();
      }
    }
    return acceptable;
  }

  /**
   * Report a {@link ClientPlugInException}
   * @throws PlugInException always
   */
  private void reportBadDataException() throws PlugInException {
    // The same error code is used by the other renderers here for data of the wrong shape.
    throw new ClientPlugInException(
        -121810,
        new String[] { this.getClass().getName() });
  }
}
