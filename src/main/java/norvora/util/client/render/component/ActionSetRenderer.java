package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Container;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * A renderer for actions sets.
 */
public class ActionSetRenderer extends AbstractComponentRenderer {

  /**
   * {@inheritDoc}
   */
  public void render(final Component component, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    
    // Set only when the wrapper class is exactly "actions-panel"; it turns on the button counting
    // and the footer script published after the loop.
    boolean isModalActionSet = false;
    int numButtons = 0;
    int numSubmitButtons = 0;
    int numDefaultSubmitButtons = 0;

    boolean first = true;
    final Element div =
      fragment.getOwnerDocument().createElement("div"); //$NON-NLS-1$
    
    final String divClass = getProperty(WRAPPER_DIV_CLASS);
    final String divID = getProperty(WRAPPER_DIV_ID);
    
    // Any wrapper class other than "actions-panel" is kept as a prefix and followed by an
    // alignment class, e.g. class "foo" with ALIGNMENT "Left" gives "foo left". With no wrapper
    // class the result is just "left".
    if (!"actions-panel".equals(divClass)) {
      final String cssClass;
      if (StringUtils.isSet(divClass)) {
        cssClass = divClass + " "; //$NON-NLS-1$
      }
      else {
        cssClass = ""; //$NON-NLS-1$
      }
      String alignment = component.getParameters().getWithDefault("ALIGNMENT"); //$NON-NLS-1$
      if (alignment == null) {
        alignment = "right"; //$NON-NLS-1$
      }
      else {
        // the alignment attribute is case insensitive,
        // but the value used in the class needs to be lower case
        alignment = alignment.toLowerCase();
      }
      div.setAttribute("class", cssClass + alignment); //$NON-NLS-1$
    } else {
      div.setAttribute("class", divClass); //$NON-NLS-1$
      isModalActionSet = true;
    }
    
    if (StringUtils.isSet(divID)) {
      div.setAttribute("id", divID); //$NON-NLS-1$
    }
    
    for (final Component subComponent : (Container) component) {
      
      // Only Container children are counted. If several children are containers, each one
      // overwrites the counts, so only the last container decides the footer script.
      if (isModalActionSet && subComponent instanceof Container) {
        final Container modalActionSet = (Container) subComponent;
        numButtons = modalActionSet.getComponents().size();
        numSubmitButtons = getSubmitButtonConfig(modalActionSet, true);
        numDefaultSubmitButtons = getSubmitButtonConfig(modalActionSet, false);
      }
      
      final String USE_FILLER_SPAN = "use-filler-span"; //$NON-NLS-1$
      // A filler span is only ever placed between children, never before the first one, and only
      // when that child asks for it with "true".
      if (!first) {
        final boolean useFillerSpan = "true".equals(subComponent.getParameters() //$NON-NLS-1$
          .getWithDefault(USE_FILLER_SPAN));
        if (useFillerSpan) {
          final Element fillerSpan =
            fragment.getOwnerDocument().createElement("span"); //$NON-NLS-1$
          fillerSpan.setAttribute("class", "filler"); //$NON-NLS-1$ //$NON-NLS-2$
          // The comment keeps the span from being empty, so it is not serialised as a self-closing
          // element.
          HTMLUtils.appendComment(fillerSpan, "x");
          div.appendChild(fillerSpan);
        }
      }
      else {
        first = false;
      }
      final DocumentFragment content =
        fragment.getOwnerDocument().createDocumentFragment();
      // Each child renders into its own fragment with a fresh subcontract, so children do not
      // share contract state.
      context.render(subComponent, content, contract.createSubcontract());
      div.appendChild(content);
    }
    // An empty wrapper div gets a placeholder comment so it is still written out as an open and
    // close tag pair.
    if (div.getFirstChild() == null) {
      HTMLUtils.appendComment(div, "x");
    }
    
    if (isModalActionSet) {
      // This runs after the loop so that it sees the final counts.
      handleButtonConfig(context, numButtons, numSubmitButtons, numDefaultSubmitButtons);
    }
    
    fragment.appendChild(div);
  }

  /**
   * Count the number of submit/default submit buttons
   * in the action set. Depending on the typeParam set
   * to true/false, it counts either the buttons of 
   * type submit, or the number of default submit 
   * buttons. This information is required to publish
   * messages for choosing buttons for the footer
   * of the modal dialog.
   * 
   * @param actionSet action-set container
   * @param typeParam type parameter to selectively
   * count either the number of submit buttons, or
   * the default submit buttons in the button set.
   * @return the count of the selected parameter type.
   */
  private int getSubmitButtonConfig(final Container actionSet,
    final boolean typeParam) {
    // With typeParam true this counts children whose TYPE is exactly "SUBMIT"; with false it
    // counts children whose DEFAULT is exactly "true". Both matches are case sensitive.
    int numButtons = 0;
    for (final Component subComponent : actionSet) {
      if (typeParam) {
        if ("SUBMIT".equals(subComponent.getParameters().getWithDefault (TYPE))) {
          numButtons++;
        }
      } else {
        if ("true".equals(subComponent.getParameters().getWithDefault(DEFAULT))) {
          numButtons++;
        }
      }
    }
    return numButtons;
  }
  
  /**
   * Configure the information for modal footer buttons.
   * 
   * @param context rendering context
   * @param numButtons number of buttons in the action set.
   * @param submitButtons information about submit buttons
   * @param defaultSubmitButtons information about default submit buttons
   */
  protected void handleButtonConfig(final RendererContext context,
    final int numButtons, final int submitButtons, final int defaultSubmitButtons) {
    
    String script = null;
    
    // A single button takes precedence over the submit count. With more than one button, the
    // script is only built when there are at least two submit buttons.
    if (numButtons == 1) {
      script = "require([\"norvora/util\"], function()"
        + "{norvora.util.getTopmostWindow().dojo.publish("
        + "\"/norvora/NorvoraCarbonModal/nonStandardModalFooter\", "
        + "[{\"numButtons\": \"1\"}]);});";
    }
    
    else if (submitButtons > 1) {
      script = "require([\"norvora/util\"], function()"
        + "{norvora.util.getTopmostWindow().dojo.publish("
        + "\"/norvora/NorvoraCarbonModal/nonStandardModalFooter\", "
        + "[{\"hasDefaultSubmitButton\": \"";
      
      if (defaultSubmitButtons > 0) {
        script = script + "true";
      } else {
        script = script + "false";
      }
      
      script = script + "\"}]);});";
    }
    
    // When neither case matches, script stays null and a null entry is passed through here.
    context.includeScripts(null, new String[] {script});
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean acceptData(final Object data) throws PlugInException {

    final boolean acceptable = super.acceptData(data);
    // Data must be a container whith subcomponents
    if (acceptable
        && (!Container.class.isAssignableFrom(data.getClass())
          || ((Container) data).getComponents().size() == 0)) {
      throw new ClientPlugInException(-121802,
        new String[] {getClass().getName()});
    }
    return acceptable;
  }

  private static final String WRAPPER_DIV_CLASS = "wrapper-div-class"; //$NON-NLS-1$
  private static final String WRAPPER_DIV_ID = "wrapper-div-id"; //$NON-NLS-1$
  
  private static final String DEFAULT = "DEFAULT"; //$NON-NLS-1$
  private static final String TYPE = "TYPE"; //$NON-NLS-1$
}
