package norvora.util.client.render.component;

import norvora.omega3.taglib.ScreenContext;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Container;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Render the In Page Navigation component. This is a collection of links
 * intended for navigating to various sub sections within a page.
 *
 * In this renderer we call the render function of a generic renderer and pass
 * through any child components that we want as part of the nav bar. Typically
 * any child component should be of type link.
 */
public class InPageNavRenderer extends AbstractComponentRenderer {

  /**
   * The name of the property specifying the CSS class to use for this component.
   */
  protected static final String PROP_IN_PAGE_NAV_CLASS = "in-page-nav-class";

  /**
   * Path for retrieving the screen Context
   */
  protected static final Path SCREEN_CTX_PATH =
    ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("page",
      "screenContext");

  public InPageNavRenderer() {

  }

  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    // <ul> element
    Document ownerDoc = fragment.getOwnerDocument();
    Element ul = ownerDoc.createElement("ul");
    String cssClass = getProperty(PROP_IN_PAGE_NAV_CLASS);
    ScreenContext screenContext = (ScreenContext) context.getDataAccessor().getRaw(SCREEN_CTX_PATH);

    // Falls back to "in-page-navigation-tabs" when no class property is set.
    if (StringUtils.isSet(cssClass)) {
      ul.setAttribute("class", cssClass);
    } else {
      ul.setAttribute("class", "in-page-navigation-tabs");
    }

    // <li> and <a> elements
    List<Component> children = ((norvora.util.client.model.Container) component).getComponents();

    for (Component child : children) {
      Element li = ownerDoc.createElement("li");
      DocumentFragment content =
        fragment.getOwnerDocument().createDocumentFragment();

      // Each child is rendered once here for the link list, and again below inside the tab
      // container.
      context.render(child, content, contract.createSubcontract());

      li.appendChild(content);
      ul.appendChild(li);
    }

    fragment.appendChild(ul);

    // Inject the tab container only when none of the excluded screen context
    // bits are set.
    if (screenContext != null
      && !screenContext.hasContextBits(256)
      && !screenContext.hasContextBits(8192)
      && !screenContext.hasContextBits(65536)
      && !screenContext.hasContextBits(131072)
      && !screenContext.hasContextBits(1024)
      && !screenContext.hasContextBits(2048)) {
      // create the tab container that will hold the tab content
      Element tabContainerDiv = ownerDoc.createElement("div");
      tabContainerDiv.setAttribute("data-dojo-type",
        "norvora/layout/NorvoraTabContainer");
      // The unique suffix keeps container ids distinct when several navigation components are on
      // one page.
      tabContainerDiv.setAttribute("id",
        "in-page-nav-tabContainer" + HTMLUtils.getUniqueID());
      tabContainerDiv.setAttribute(
        "class",
        // the tabStrip-disabled class hides the tab strip
        "in-page-nav-tabContainer ipn-page dijitTabContainer dijitContainer dijitTabContainerTop dijitLayoutContainer dijitTabContainerNoLayout tabStrip-disabled");
      tabContainerDiv.setAttribute("doLayout", "false");
      // the tab container is hidden initially
      tabContainerDiv.setAttribute("style",
        "width:auto; display:block; visibility:hidden;");

      // add dummy hidden content before adding actual tabs
      Element dummyContentDiv = ownerDoc.createElement("div");
      dummyContentDiv.setAttribute("data-dojo-type",
        "dijit/layout/ContentPane");
      // The placeholder pane gives the tab container content before the real tabs are added; it
      // holds "." so it is not empty.
      dummyContentDiv.setTextContent(".");
      tabContainerDiv.appendChild(dummyContentDiv);

      // add tabs content
      List<Component> childComponents = ((norvora.util.client.model.Container) component).getComponents();
      for (Component child : childComponents) {
        DocumentFragment inPageTabFragment =
          fragment.getOwnerDocument().createDocumentFragment();
        context.render(child, inPageTabFragment, contract.createSubcontract());
        tabContainerDiv.appendChild(inPageTabFragment);
      }
      // add the tab container (with all its child content) to the document fragment.
      fragment.appendChild(tabContainerDiv);
    }
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {

    boolean acceptable = super.acceptData(data);

    // Only containers with at least one child are accepted. Anything else raises an error instead
    // of returning false.
    if (acceptable
      && (!(norvora.util.client.model.Container.class).isAssignableFrom(data.getClass()) || ((norvora.util.client.model.Container) data).getComponents().size() == 0)) {
      throw new ClientPlugInException(
        -121802, new String[] {
          this.getClass().getName()
        });
    }

    return acceptable;
  }

}
