package norvora.util.client.domain.render.edit;

import norvora.omega3.taglib.ScreenContext;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.common.path.DataAccessException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * <h1>CTListEditWithBlankRenderer</h1>
 *
 * This is an extension of the CTListEditRenderer class and renders a select dropdown combo box for
   use with code table domain types.
 * <p>
 * For a single row select it configures the dojo widget used for the
 *   select control: an IDX select in external applications on non-mobile
 *   browsers, a filtering select on other non-mobile browsers and a select
 *   with a hidden blank option on mobile browsers.
 *
 */
public class CTListEditWithBlankRenderer extends CTListEditRenderer {

  /** Option blank comment for a select item. */
  private static final String BLANK_COMMENT = "<!--__o3_BLANK-->";

  /**
   * Renders the select dropdown control.
   *
   * @param field The MAL Field object.
   * @param doc The DocumentFragment onto which we build our HTML
   * @param rendererContext The renderer context object
   *
   * @throws DataAccessException
   * @throws ClientException
   */
  @Override
  protected Element createSelectWidget(final Field field,
    final DocumentFragment doc, final RendererContext rendererContext)
    throws DataAccessException, ClientException {

    final ComponentParameters params =
      field.getParameters();

    final String height =
      params.getWithDefault("HEIGHT");

    final String title = getTitle(field, rendererContext.getDataAccessor());

    // Only a height of exactly "1" gets the widget configuration below; a null height or any other
    // value, such as "5", falls through to the plain parent rendering at the end.
    if (height != null && height.equals("1")) {

      // render a single row select widget
      final Element select =
        super.createSelectWidget(field, doc, rendererContext);

      // A missing screen context counts as not external, so such pages get the filtering select or
      // the mobile select, never the IDX select.
      final ScreenContext currentScreenContext = (ScreenContext) rendererContext
        .getDataAccessor().getRaw(SCREEN_CTX_PATH);

      // 1048576 is the external application context bit
      final boolean isExternal = (currentScreenContext == null) ? false
        : currentScreenContext.hasContextBits(new int[] {1048576});

      final boolean notMobile = !RendererUtils.isMobileBrowser(rendererContext);

      // On an external page in a mobile browser no branch runs, and the select comes back exactly
      // as the parent rendered it.
      if (isExternal) {
        if (notMobile) {
          select.setAttribute("data-dojo-type", "norvora/widget/IDXSelect");
          select.setAttribute("invalidMessage", "");
          rendererContext.includeScriptsFor(new String[] {"norvora.widget.IDXSelect"});
        }

      } else {
        if (notMobile) {
          select.setAttribute("data-dojo-type",
            "norvora/widget/FilteringSelect");
          select.setAttribute("missingMessage", "");
          select.setAttribute("invalidMessage", "");
          // Empty messages and an always-true validate stop the filtering select from flagging a
          // value as invalid or missing.
          select.setAttribute("validate", "return true;");
          rendererContext.includeScriptsFor(new String[] {"norvora.widget.FilteringSelect"});

        } else { // On a mobile browser

          final String blankDescription = rendererContext.getDataAccessor().get(
            ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] {"text.select.blankoption.description"}));

          final String outForwardReadout = rendererContext.getDataAccessor().get(
            ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] {"text.select.outlist.forward"}));

          final String outBackReadout = rendererContext.getDataAccessor().get(
            ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] {"text.select.outlist.back"}));

          select.setAttribute("data-dojo-type", "norvora/widget/Select");
          select.setAttribute("blankComment", BLANK_COMMENT);
          select.setAttribute("blankDescription", blankDescription);
          select.setAttribute("goForwardReadout", outForwardReadout);
          select.setAttribute("goBackReadout", outBackReadout);
          // The blank option exists but is hidden; the widget finds it through the comment marker
          // passed in blankComment.
          select.setAttribute("isBlankVisible", "false");
          select.setAttribute("title", title);
          rendererContext.includeScriptsFor(new String[] {"norvora.widget.Select"});
        }
      }

      return select;
    } else {
      // Multi-row selects, with a height other than "1", are left entirely to the parent renderer.
      return super.createSelectWidget(field, doc, rendererContext);
    }

  }

}
