/*
 * Renders an edit field whose domain is picked at runtime from a type code stored next to the
 * bound data. The incoming field is copied into a fresh builder. A code item is then read from a
 * "result$type" entry derived from the field's source path, and the code is mapped to a named
 * domain from the context. The rebuilt field is handed back to the context to render into the same
 * fragment.
 */
package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.CodeItem;

import org.w3c.dom.DocumentFragment;

/**
 * <p>
 * A renderer for admin data type fields on edit pages.
 * </p>
 *
 */

public class AdminDataTypeEditRenderer extends AbstractEditRenderer{

  /** String */
  private static final String kStringType = "STRING";

  /** Boolean */
  private static final String kBooleanType = "BOOLEAN";

  /** Date */
  private static final String kDateType = "DATE";

  /** Date Time */
  private static final String kDateTimeType = "DATETIME";

  /** Double */
  private static final String kDoubleType = "DOUBLE";

  /** Float */
  private static final String kFloatType = "FLOAT";

  /** money */
  private static final String kMoneyType = "MONEY";

  /** char */
  private static final String kCharType = "CHAR";

  /** int 8 */
  private static final String kEightBitIntType = "INT8";

  /** int 16 */
  private static final String kSixteenBitIntType = "INT16";

  /** int 32 */
  private static final String kThirtyTwoBitIntType = "INT32";

  /** int 64 */
  private static final String kSixtyFourBitIntType = "INT64";

  @SuppressWarnings("unchecked")
  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Build the new field based on the given field
    FieldBuilder fBuilder = ComponentBuilderFactory
      .createFieldBuilder();
    // Copying has to come before the setDomain calls below, so the chosen domain is the last value
    // written to the builder for that setting.
    fBuilder.copy(field);

    // Construct the path that defines where the type is stored
    Path sourcePath = field.getBinding().getSourcePath();
    // The type code is read from a "result$type" entry appended to the prefix that pathTo(3) takes
    // from the field's source path, not from the field's own value.
    Path typeDomainNamePath = sourcePath.pathTo(3).extendPath(
      new String[] { "result$type" });

    // Find out what type the field is
    String typeDomainName = null;

    // Get the type code
    final Object typeCode = context.getDataAccessor().getRaw(typeDomainNamePath);
    // When nothing is stored, typeDomainName stays null, no equals test matches, and the final
    // else picks SVR_STRING.
    if (typeCode != null) {
      // The raw value is cast straight to CodeItem, so a stored value of any other type throws
      // ClassCastException here.
      typeDomainName = ((CodeItem) typeCode).getCode();
    }

    // The constants sit on the left of equals, so a null name does not throw. Matching is
    // case-sensitive. BOOLEAN and DATETIME both map to SVR_STRING, the same domain as an unmatched
    // code.
    if (kStringType.equals(typeDomainName)) {
      // STRING//
      fBuilder.setDomain(context.getDomain("SVR_STRING"));
    } else if (kBooleanType.equals(typeDomainName)) {
      // Boolean//
      fBuilder.setDomain(context.getDomain("SVR_STRING"));
    } else if (kDateType.equals(typeDomainName)) {
      // DATE//
      fBuilder.setDomain(context.getDomain("SVR_DATE"));
    } else if (kDateTimeType.equals(typeDomainName)) {
      // Date and Time//
      fBuilder.setDomain(context.getDomain("SVR_STRING"));
    } else if (kDoubleType.equals(typeDomainName)) {
      // Double//
      fBuilder.setDomain(context.getDomain("SVR_DOUBLE"));
    } else if (kFloatType.equals(typeDomainName)) {
      // Float//
      fBuilder.setDomain(context.getDomain("SVR_FLOAT"));
    } else if (kMoneyType.equals(typeDomainName)) {
      // Money//
      fBuilder.setDomain(context.getDomain("SVR_MONEY"));
    } else if (kCharType.equals(typeDomainName)) {
      // Char//
      fBuilder.setDomain(context.getDomain("SVR_CHAR"));
    } else if (kEightBitIntType.equals(typeDomainName)) {
      // Int8//
      fBuilder.setDomain(context.getDomain("SVR_INT8"));
    } else if (kSixteenBitIntType.equals(typeDomainName)) {
      // Int16//
      fBuilder.setDomain(context.getDomain("SVR_INT16"));
    } else if (kThirtyTwoBitIntType.equals(typeDomainName)) {
      // Int32//
      fBuilder.setDomain(context.getDomain("SVR_INT32"));
    } else if (kSixtyFourBitIntType.equals(typeDomainName)) {
      // Int64//
      fBuilder.setDomain(context.getDomain("SVR_INT64"));
    } else {
      // All others//
      fBuilder.setDomain(context.getDomain("SVR_STRING"));
    }

    // The rebuilt field is rendered under a subcontract created from this renderer's contract,
    // into the fragment this method was given.
    context.render(fBuilder.getComponent(), fragment,
      contract.createSubcontract());
  }
}
