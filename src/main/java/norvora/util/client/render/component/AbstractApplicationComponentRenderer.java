package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilder;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Abstract ApplicationComponent Rendering class that provides utility methods
 * for the rendering of the individual application Components.
 */

public abstract class AbstractApplicationComponentRenderer
  extends AbstractComponentRenderer {

  /**
   * Adds nested application components within the passed in DocumentFragment
   *
   * @param style
   * @param componentObject
   * @param fragment
   * @param context
   * @param contract
   *
   * @return Suitably populated document fragment.
   * @throws PlugInException
   * @throws DataAccessException
   * @throws ClientException
   */
  protected DocumentFragment rendererApplicationComponent(final String style,
      final Object componentObject, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // Rendering into a fresh fragment and appending it afterwards moves all rendered nodes into
    // the target in one step, without a wrapper element.
    DocumentFragment appComponentFragment =
      fragment.getOwnerDocument().createDocumentFragment();

    ComponentBuilder<Component> cb =
      ComponentBuilderFactory.createComponentBuilder();

    cb.setUserObject(componentObject);

    // The style name is resolved through the context, so it must be a style known to the rendering
    // configuration.
    cb.setStyle(context.getStyle(style));

    context.render(cb.getComponent(), appComponentFragment,
      contract.createSubcontract());

    fragment.appendChild(appComponentFragment);
    return fragment;
  }

  /**
   * Adds nested application components within the passed in Element
   *
   * @param style
   * @param componentObject
   * @param node
   * @param context
   * @param contract
   *
   * @return Suitably populated element.
   * @throws PlugInException
   * @throws DataAccessException
   * @throws ClientException
   */
  protected Element rendererApplicationComponent(final String style,
      final Object componentObject, final Element node,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    DocumentFragment appComponentFragment =
      node.getOwnerDocument().createDocumentFragment();

    ComponentBuilder<Component> cb =
      ComponentBuilderFactory.createComponentBuilder();

    cb.setUserObject(componentObject);

    cb.setStyle(context.getStyle(style));

    context.render(cb.getComponent(), appComponentFragment,
      contract.createSubcontract());

    node.appendChild(appComponentFragment);
    return node;
  }

  /**
   * Sets a specific attribute value to the specified element if the
   * parameter attValue has a value.
   *
   * @param element
   * @param attName
   * @param attValue
   * @return element with attribute added
   */
  protected Element setAttribute(final Element element,
      final String attName, final String attValue) {

    // Null or empty values leave the element untouched, so an attribute set earlier is kept rather
    // than cleared.
    if (attValue != null && attValue.length() > 0) {
      element.setAttribute(attName, attValue);
    }

    return element;
  }

  /**
   * Sets a configurable attribute with a default value
   *
   * @param element
   * @param attName
   * @param configAttValue
   * @param defaultAttValue
   * @return element with default attribute set
   */
  protected Element setConfigurableAttribute(final Element element,
      final String attName, final String configAttValue,
      final String defaultAttValue) {

    // Empty configured values fall back to the default too, not only null ones.
    if (!isNullOrEmpty(configAttValue)) {
      element.setAttribute(attName, configAttValue);
    } else {
      element.setAttribute(attName, defaultAttValue);
    }

    return element;
  }

  /**
   * Sets the textContent of the specified element if the
   * parameter text value has a value.
   *
   * @param element
   * @param textContent Text
   * @return element with text content set
   */
  protected Element setTextContent(final Element element,
      final String textContent) throws Exception {

    if (textContent != null && textContent.length() > 0) {
      element.setTextContent(textContent);
    }

    return element;
  }

  /**
   * Tests whether a string is null or empty.
   * @param s
   * @return String s is null or empty
   */
  protected boolean isNullOrEmpty(final String s) {

    return s == null || s.length() == 0;
  }

  /**
   * Looks up the localized text for the given key in the given property file.
   *
   * @param context
   * @param text
   * @param propertyFile
   * @return localized text, or the text itself if none is found
   */
  protected String getLocalizedText(final RendererContext context,
      final String text, final String propertyFile) {

    try {

      // The key is embedded in the path as propertyFile[text], so text must not contain characters
      // that break that path syntax.
      String localizedText =
        context.getDataAccessor().get(
          ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(propertyFile + "["
          + text + "]"));

      // A missing entry, an empty entry and a lookup failure all return the key unchanged, so the
      // caller can't tell an untranslated key from real text.
      if (localizedText != null && localizedText.length() > 0) {
        return localizedText;
      } else
        // if there is no localized text, use text itself
        return text;

    } catch (DataAccessException dae) {
      // If there is no localized text, use text itself
      return text;
    }

  }

  /**
   * Appends the child element to the parent banner element when the
   * expression is true.
   *
   * @param parentBannerElement The parent banner <code>Element</code> to append
   * child elements to.
   * @param childElement The child <code>Element</code> to be appended to the
   * parent element
   * @param expression <code>boolean</code> set to true if the child element
   * should be appended.
   * @return the parent banner element
   */
  protected Element appendBannerElement(final Element parentBannerElement,
      final Element childElement, final boolean expression) throws Exception {

    if (expression) {
      parentBannerElement.appendChild(childElement);
    }
    return parentBannerElement;
  }

}
