package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.Connector;
import norvora.util.client.model.Container;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import java.util.Iterator;

import org.w3c.dom.DocumentFragment;

/**
 * Renders a scope only if an associated data value matches the configured
 * operator ("IS_TRUE" or "IS_FALSE").
 */
public class ConditionalRenderer extends AbstractComponentRenderer {

  /**
   * Parameter name specifying whether the content is hidden when the
   * condition is not met. A value of "false" renders the content disabled.
   */
  protected static final String DO_HIDE_CONTENT_PARAM = "doHideContent";

  /**
   * Parameter name specifying the conditional operator applied to the
   * evaluation
   */
  private static final String OPERATOR_PARAM = "operator";

  /**
   * Constant value used for the IS TRUE operator to be applied to the
   * evaluation
   */
  private static final String OP_IS_TRUE = "IS_TRUE";

  /**
   * Constant value used for the IS FALSE operator to be applied to the
   * evaluation
   */
  private static final String OP_IS_FALSE = "IS_FALSE";

  /**
   * Renders a component's scope only if the data associated with the
   * component matches the operator. Checks if data exist at the specified
   * path with the component.
   */
  @Override
  public void render(final Component component, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Get the operator param from the parameters
    final String operator =
      component.getParameters().get(OPERATOR_PARAM);

    final String doHideContent =
      component.getParameters().get(DO_HIDE_CONTENT_PARAM);

    // Create a new sub-contract.
    final RendererContract subContract = contract.createSubcontract();

    boolean value = false;

    // Check that we have a override type present and add that to the subtype
    // if appropriate.
    final String overrideType = RendererUtils.getContractProperty(contract,
      "TYPE_OVERRIDE");

    if (!StringUtils.isNullOrEmpty(overrideType)) {
      subContract.provide("TYPE_OVERRIDE", overrideType);
    }

    boolean displayContent = false;
    Path sourcePath = null;

    final Iterator iterator = component.getConnectors().iterator();
    if (iterator.hasNext()) {
      final Connector connector = (Connector) iterator.next();
      sourcePath = connector.getSourcePath();
    }

    // A source path is only read when it holds a "$" marker; otherwise value stays false, so only
    // an IS_FALSE operator shows the content.
    if (sourcePath != null && sourcePath.toString().contains("$")) {
      try {
        value = Boolean.valueOf(
          context.getDataAccessor().get(sourcePath));
      } catch (final DataAccessException e) {
        // A failed read is swallowed only when the last step carries a non-negative index
        // predicate; in every other case the original exception is rethrown.
        boolean isListProperty = false;

        // Try and get the last step in the source path
        final Step lastStep = sourcePath.getStep(sourcePath.size() - 1);
        final Object rawIndexPredicate = lastStep.getPredicate(0);

        if (rawIndexPredicate != null
          && rawIndexPredicate.toString().length() > 0) {
          // A predicate that is not an integer makes Integer.valueOf throw NumberFormatException,
          // which escapes this catch block.
          final int indexPredicate =
            Integer.valueOf(rawIndexPredicate.toString());

          // If a positive or zero index is present remove it from the path and
          // find the associated value.
          if (indexPredicate >= 0) {

            isListProperty = true;

            final String rawSourcePath = sourcePath.toString();
            // Everything from the first "[" is cut, so a path like "$a.flags[2]" is read again as
            // "$a.flags"; a "[" in an earlier step would cut the path there.
            final String sourcePathWithoutPredicate =
              rawSourcePath.substring(0, rawSourcePath.indexOf("["));

            // Boolean.valueOf yields true only for "true" in any case, so null or any other text
            // counts as false.
            value = Boolean.valueOf(context.getDataAccessor()
              .get(new DefaultPath(sourcePathWithoutPredicate)));
          }
        }

        if (!isListProperty) {
          throw e;
        }
      }
    }

    // If condition is is_true and value is true, or
    // condition if is_false and value is false
    // then set displayContent to true.

    if ((OP_IS_TRUE.equals(operator) && value)
      || (OP_IS_FALSE.equals(operator) && !value)) {

      // Any operator other than IS_TRUE or IS_FALSE never matches here; acceptData turns such
      // components away.
      displayContent = true;

    } else if ((doHideContent != null) && doHideContent.equals("false")) {

      // Render the children but as disabled.
      subContract.provide("isDisabled", "true");
      // When hiding is not turned off, a failed condition renders nothing at all.
      displayContent = true;
    }

    // If the displayContent boolean is set, render the children
    if (displayContent) {
      // now render each child component onto the target
      for (final Component c : ((Container) component)) {
        // Every child shares the one subcontract, so the disabled flag and the type override reach
        // all of them.
        context.render(c, fragment, subContract);
      }
    }
  }

  /**
   * Verify data is an instanceof Container with at least one child, a
   * connector and a valid operator.
   *
   */
  @Override
  public boolean acceptData(final Object data) throws PlugInException {

    final boolean acceptable = super.acceptData(data);

    Path sourcePath = null;

    // The cast in render depends on this check that the data is a Container with at least one
    // child.
    if (acceptable && (!Container.class.isAssignableFrom(data.getClass())
      || (((Container) data).getComponents().size() == 0))) {
      throw new ClientPlugInException(
        -121802,
        this.getClass().getName());
    } else if (acceptable) {

      final Container container = (Container) data;

      final Iterator iterator = container.getConnectors().iterator();
      if (iterator.hasNext()) {
        final Connector connector = (Connector) iterator.next();
        sourcePath = connector.getSourcePath();
      }

      // Only the first connector is checked, matching render, which reads its source path alone.
      if (sourcePath == null) {

        throw new ClientPlugInException(
          -121810,
          this.getClass().getName());

      } else {

        final String operator =
          container.getParameters().get(OPERATOR_PARAM);

        // Missing and unknown operators are rejected with the same error code as a missing source
        // path.
        if (!OP_IS_TRUE.equals(operator) && !OP_IS_FALSE.equals(operator)) {

          throw new ClientPlugInException(
            -121810,
            this.getClass().getName());

        }
      }
    }

    return acceptable;
  }

}
