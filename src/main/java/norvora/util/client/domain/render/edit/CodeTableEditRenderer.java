package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugIn;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * <B>CodeTableEditRenderer</B>
 * <P>
 * Default renderer used for the domain that correspond with code tables.
 *
 * <P>
 * To deal with data lists the renderer provides two alternatives:
 * <ul>
 * <li><code>list</code>: Renders the actual list.
 * <li><code>hierarchy</code>: Renders a hierarchy list.
 * </ul>
 */
public class CodeTableEditRenderer extends AbstractEditRenderer {

  // ___________________________________________________________________________
  /**
   * The hierarchy renderer's purpose.
   */
  private static final String HIERARCHY_PURPOSE = "code-table-hierarchy";

  // ___________________________________________________________________________
  /**
   * The list renderer's purpose.
   */
  private static final String LIST_PURPOSE = "code-table-list";

  // ___________________________________________________________________________

  /**
   * Renderers the content of the field.
   *
   * @param field the MAL view field.
   * @param doc the fragment where the display is to be rendered.
   * @param rendererContext the render context.
   * @param contract the renderer contract.
   *
   * @throws ClientException on code table name not found.
   * @throws DataAccessException on access failure.
   * @throws PlugInException
   *
   * @implements DomainRenderer#render(Field, DocumentFragment,
   * RendererContext, RendererContract)
   * @see #getDataTestIDPrefix(DomainRenderer)
   * @see RendererUtils#addDataTestIDPrefixAndLabelParam
   *
   */
  @Override
  public void render(final Field field, final DocumentFragment doc,
    final RendererContext rendererContext, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    DomainRenderer renderer;
    // The lookup must return Boolean.TRUE itself; null or any other object selects the list
    // renderer.
    if (Boolean.TRUE.equals(rendererContext.getDataAccessor().getRaw(ClientPaths.CODE_TABLE_PATH.extendPath(
      new String[] {getCodeTableName(field.getDomain()), "is-in-hierarchy"})))) {
      renderer = (DomainRenderer) getLocalPlugIn(HIERARCHY_PURPOSE);
    } else {
      renderer = (DomainRenderer) getLocalPlugIn(LIST_PURPOSE);
    }

    final String dataTestIDPrefix = getDataTestIDPrefix(renderer);

    final Field updatedComponent =
      (Field) RendererUtils.addDataTestIDPrefixAndLabelParam(field, dataTestIDPrefix);

    renderer.render(updatedComponent, doc, rendererContext, contract);
  }

  /**
   * Returns the data test id prefix of the delegate renderer.
   *
   * @param renderer The delegate renderer
   *
   * @return The data test id prefix to be used.
   */
  public String getDataTestIDPrefix(final DomainRenderer renderer) {
    final String dataTestIDPrefix =
      renderer.getProperty("dataTestidComponentPrefix");

    // Used when the delegate renderer has no dataTestidComponentPrefix property.
    return (dataTestIDPrefix != null) ? dataTestIDPrefix : "formitem";

  }

  /**
   * Carry out configuration checks of the renderer to ensure the
   * expected plug-ins exist.
   *
   * @implements DomainRenderer#acceptConfiguration() see
   */
  @Override
  public boolean acceptConfiguration()
    throws PlugInException {

    final PlugIn hierarchyPlugIn = getLocalPlugIn(HIERARCHY_PURPOSE);
    final PlugIn listPlugIn = getLocalPlugIn(LIST_PURPOSE);

    // Both delegates must be named "edit-renderer" and be domain renderers, or configuration fails
    // with the missing plug-in's purpose in the error.
    if (!"edit-renderer".equals(hierarchyPlugIn.getName())
      || !(hierarchyPlugIn instanceof DomainRenderer)) {
      throw new ClientPlugInException(
        -121528,
        new String[] {
          getClass().getName(), "edit-renderer", HIERARCHY_PURPOSE
        });
    } else if (!"edit-renderer".equals(listPlugIn.getName())
      || !(listPlugIn instanceof DomainRenderer)) {
      throw new ClientPlugInException(
        -121528,
        new String[] {
          getClass().getName(), "edit-renderer", LIST_PURPOSE
        });
    }
    return super.acceptConfiguration();
  }

}
