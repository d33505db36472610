/*
 * Renders the only child of a container component inside a wrapper div with class
 * "bx--list-row-menu", passing the caller's disabled state down to that child through a
 * subcontract. acceptData admits only containers that hold zero or one component, and an empty
 * container produces no output at all.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.Container;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class ActionMenuLayoutRenderer extends AbstractComponentRenderer {

  @Override
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    Element actionMenuLayoutWrapperDiv =
      fragment.getOwnerDocument().createElement("div");

    DocumentFragment renderedFragment =
      fragment.getOwnerDocument().createDocumentFragment();

    // acceptData allows an empty container, which renders nothing.
    if (((Container) component).getComponents().isEmpty()) {
      return;
    }
    // Only index 0 is rendered, because acceptData rejects any container holding more than one
    // child.
    Component actionMenu = ((Container) component).getComponents().get(0);

    RendererContract subContract = contract.createSubcontract();

    // Check provided contract for the disabled state
    boolean isDisabled =
      Boolean.valueOf(RendererUtils.getContractProperty(contract, "isDisabled"));

    actionMenuLayoutWrapperDiv.setAttribute("class", "bx--list-row-menu");

    // The flag is forwarded only when it is true, so the child sees "isDisabled" only if the
    // parent contract carried "true".
    if (isDisabled) {
      subContract.provide("isDisabled", "true");
    }

    context.render(actionMenu, renderedFragment, subContract);

    // The wrapper is appended only when the child produced at least one node, so a child that
    // renders nothing leaves no empty menu div behind.
    if (renderedFragment.getChildNodes().getLength() > 0) {
      actionMenuLayoutWrapperDiv.appendChild(renderedFragment);
      fragment.appendChild(actionMenuLayoutWrapperDiv);
    }
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {

    boolean acceptable = super.acceptData(data);

    if (acceptable) {
      // A non-container stops here because reportBadDataException always throws, so the cast below
      // only ever runs on a Container.
      if (!Container.class.isAssignableFrom(data.getClass())) {
        reportBadDataException();
      }

      Container actionControlContainer = (Container) data;
      // Allows either 0 or 1 action menu components to be added
      if (actionControlContainer.getComponents().size() > 0
          && actionControlContainer.getComponents().size() != 1) {
        reportBadDataException();
      }
    }

    return acceptable;
  }

  /**
   * Always throws, with this renderer's class name as the message argument, and so never returns
   * normally.
   */
  private void reportBadDataException() throws PlugInException {

    throw new ClientPlugInException(-121810,
      new String[] {this.getClass().getName()});
  }
}
