/*
 * Builds the onclick handler for a launcher that opens one of several popups chosen by code table
 * code, and reads label and image settings from application resource properties keyed by the
 * field's domain name. The onclick value starts with the inherited popup mapping and appends a
 * call to openPopupFromCTCodeNoDomain. For each numbered resource entry that has a CT_CODE value,
 * a setPopupProperties script is registered with the renderer context. Image lookups fall back to
 * a bundled search icon when the resource lookup throws JDEException, and the hover image falls
 * back to the normal image.
 */
package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider for a button or hyperlink that can launch one of several popup
 * windows, each configured for a code table code.
 */
public class MultipleSearchPopupEditRenderer extends
    SingleSearchPopupEditRenderer {

  // ___________________________________________________________________________
  // Resources names
  protected static final String RES_NAME_CT_CODE = "CT_CODE";

  protected static final String RES_NAME_CT_CODE_DOMAIN_NAME = "CT_CODE_DOMAIN_NAME";

  protected static final String RES_NAME_SINGLE_POPUP_PAGE_ID = "SINGLE_POPUP_PAGE_ID";

  private static final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("session", "__o3uprefs");

  @Override
  protected String createOnclickAttributeValue(final RendererContext context,
      final Field field, final String targetID, final String popupMapping)
      throws DataAccessException, ClientException {

    // Start with the popup mapping
    final StringBuffer buffer = new StringBuffer(popupMapping);
    // Both values go into every setPopupProperties call; StringBuilder.append writes the null page
    // ID as the text null inside its quotes.
    final String insertMode = "overwrite";
    // No create page
    final String createPageID = null;
    String callMethod;
    String popupFromCTCodeString;

    // Open the popup selected by code table code

    callMethod = "openPopupFromCTCodeNoDomain";
    // For targetID "f1" this gives openPopupFromCTCodeNoDomain('f1_a','f1',this,'', '',
    // '');;return false; and the trailing return false cancels the element's default click action
    // in the browser.
    popupFromCTCodeString = callMethod + "('" + targetID
        + "_a','" + targetID + "',this,'', '', '');;return false;";

    buffer.append(popupFromCTCodeString);

    // Each script passes six config values in list order (page URL, domain, code, width, height,
    // scrollbars), then the create page ID, the insert mode and the fixed mode DYNAMIC.
    for (List<String> popupConfig : getChildPopupProperties(context, field)) {
      context.includeScripts(
          null,
          new String[] { new StringBuilder().append("setPopupProperties(\"")
              .append(popupConfig.get(0)).append('"').append(",").append('"')
              .append(popupConfig.get(1)).append('"').append(",").append('"')
              .append(popupConfig.get(2)).append('"').append(",").append('"')
              .append(popupConfig.get(3)).append('"').append(",").append('"')
              .append(popupConfig.get(4)).append('"').append(",").append('"')
              .append(popupConfig.get(5)).append('"').append(",").append('"')
              .append(createPageID).append('"').append(",").append('"')
              .append(insertMode).append('"').append(",").append('"')
              .append("DYNAMIC").append('"').append(");").toString() });

    }

    return buffer.toString();

  }

  // _________________________________________________________________________
  @Override
  protected String getLabelConfig(final RendererContext context,
      Field component) throws DataAccessException, ClientException {

    // The label comes from the LABEL property of the resource entry named after the field's
    // domain.
    return getAppResourcePropertyValue(context, getPropertyResourceName(),
        component.getDomain().getName(), "LABEL", true);
  }

  @Override
  protected String getImageConfig(final RendererContext context,
      Field component) throws DataAccessException, ClientException {

    String searchImage = "";
    try {

      searchImage = getAppResourcePropertyValue(context,
          getPropertyResourceName(), component.getDomain().getName(), "IMAGE",
          true);

    } catch (JDEException e) {

      // Used when the IMAGE property lookup throws JDEException.
      return "../themes/norvora/images/search--20-enabled.svg";

    }

    return searchImage;
  }

  @Override
  protected String getHoverImageConfig(final RendererContext context,
      Field component) throws DataAccessException, ClientException {

    String searchHoverImage = "";
    try {

      searchHoverImage = getAppResourcePropertyValue(context,
          getPropertyResourceName(), component.getDomain().getName(),
          "IMAGE_HOVER", true);
    } catch (JDEException e) {

      // Falls back to the normal image, which may in turn fall back to the bundled icon.
      return getImageConfig(context, component);

    }

    return searchHoverImage;
  }

  private List<List<String>> getChildPopupProperties(RendererContext context,
      Field field) throws DataAccessException, ClientException {

    List<List<String>> popupConfigList = new ArrayList<List<String>>();
    String resourceName = getPropertyResourceName();
    // The count comes back as a string; a non-numeric value makes Integer.parseInt throw
    // NumberFormatException in the loop condition.
    String count = getPopupConfigCount(context);

    // Entries are numbered from 1 to count inclusive, so a count of "3" checks entries 1, 2 and 3,
    // and a count of "0" checks none.
    for (int i = 1; i <= Integer.parseInt(count); i++) {

      // Entries without a CT_CODE value are skipped, so the returned list can be shorter than the
      // count.
      if (getAppResourcePropertyValue(context, getPropertyResourceName(),
          String.valueOf(i), "CT_CODE", true) != null) {

        List<String> singlePopupConfig = new ArrayList<String>();
        // The page ID gets the Page.do suffix, so a PAGE_ID of Search becomes SearchPage.do.
        singlePopupConfig.add(getAppResourcePropertyValue(context, resourceName,
            String.valueOf(i), "PAGE_ID", true) + "Page.do");
        singlePopupConfig.add(getAppResourcePropertyValue(context, resourceName,
            String.valueOf(i), "DOMAIN", true));
        singlePopupConfig.add(getAppResourcePropertyValue(context, resourceName,
            String.valueOf(i), "CT_CODE", true));
        singlePopupConfig.add(getAppResourcePropertyValue(context, resourceName,
            String.valueOf(i), "WIDTH", true));
        singlePopupConfig.add(getAppResourcePropertyValue(context, resourceName,
            String.valueOf(i), "HEIGHT", true));
        singlePopupConfig.add(getAppResourcePropertyValue(context, resourceName,
            String.valueOf(i), "SCROLLBARS", true));

        popupConfigList.add(singlePopupConfig);

      }
    }
    return popupConfigList;
  }

}
