/*
 * Builds an edit-mode DecisionMatrixTag for a field, wiring the binding's source and target paths
 * into it and passing the field's CONFIG parameter when present.
 */
package norvora.util.client.domain.render.legacy.edit;

import norvora.omega3.taglib.widget.DecisionMatrixTag;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for rendering a {@link DecisionMatrixTag}
 */

public class LegacyDecisionMatrixEditRenderer extends AbstractLegacyEditRenderer {

	public BodyTag getTag(Field field) {
		DecisionMatrixTag tag = new DecisionMatrixTag();
		Binding binding = field.getBinding();
		setSource(binding.getSourcePath(), tag);
		setTarget(binding.getTargetPath(), tag);

		// Without a CONFIG entry, setConfig is never called.
		String val = field.getParameters().get("CONFIG");
		if (val != null) {
			tag.setConfig(val);
		}

		return tag;
	}

}
