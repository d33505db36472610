/*
 * Builds a payment statement tag from the field's source path and an output type.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.paymentstatement.PaymentStatementTag;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for the payment statement view tag.
 *
 *
 */
public class LegacyPaymentStatementViewRenderer
extends AbstractLegacyViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    PaymentStatementTag tag = new PaymentStatementTag();
    Binding binding = field.getBinding();
    // Uses plain setSource rather than the XSL setup, so neither looping nor CONFIG is applied
    // here.
    setSource(binding.getSourcePath(), tag);
    // The output type comes from the renderer's "output-type" property and defaults to "payment"
    // when that property is absent.
    String val = getProperty("output-type");
    if (val != null) {
      tag.setOutputType(val);
    } else {
      tag.setOutputType("payment");
    }    
    return tag;
  }
}
