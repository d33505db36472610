/*
 * Emits a placeholder div for the client-side FramesetWidget and includes a script that loads the
 * widget module and sets the ORG_TREE screen context. The div carries the component's "config"
 * parameter, a fresh random uid and all request parameters except two internal ones, packed into a
 * single initialParams string.
 */
package norvora.util.client.render.component;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class OrgTreeRenderer extends AbstractComponentRenderer {

  @Override
  public void render(final Component component, final DocumentFragment df,
      final RendererContext rc, final RendererContract rct)
    throws ClientException, DataAccessException, PlugInException {
    // A missing config parameter becomes an empty string, so configId is written as a bare pair of
    // double quotes.
    String configId = component.getParameters().get("config");

    if (configId == null){
      configId = "";
    }

    final String rootLabel = "Invisible";
    final List<String> paramNames = rc.getDataAccessor()
      .getList(ClientPaths.PARAM_PATH.extendPath("[]"));

    final StringBuffer widgetParams = new StringBuffer();

    widgetParams.append("'");

    String parameterValue = null;

    // Each kept parameter adds "|name=value"; with a=1 and b=2 the result is '|a=1|b=2', single
    // quotes included, and with no parameters it is just two single quotes.
    for (final String parameterName : paramNames) {
      if(!parameterName.equals("__o3rpu")&& !parameterName.equals("o3ctx")) {
          parameterValue = rc.getDataAccessor().get(ClientPaths.PARAM_PATH
            .extendPath(parameterName));

          widgetParams.append("|");
          widgetParams.append(parameterName);
          widgetParams.append("=");
          widgetParams.append(parameterValue);
      }
    }

    widgetParams.append("'");


    // Include 'text/javascript', 'norvora/widget/FramesetWidget'
    rc.includeScripts("text/javascript", new String[] {
      "require(['norvora/widget/FramesetWidget']);jsScreenContext.setContext('ORG_TREE');" });


    final Document doc = df.getOwnerDocument();

    final Element treeElement = doc.createElement("div");

    treeElement.setAttribute("data-dojo-type",
      "norvora/widget/FramesetWidget");

    treeElement.setAttribute("configId", "\"" + configId + "\"");
    treeElement.setAttribute("rootLabel", "Invisible");
    treeElement.setAttribute("textDir", BidiUtils.getBaseTextDirectionStr());

    // A new UUID on each render gives every tree div a distinct uid.
    final String uuid = UUID.randomUUID().toString();

    treeElement.setAttribute("uid", uuid);
    treeElement.setAttribute("initialParams", widgetParams.toString());

    df.appendChild(treeElement);

  }

}
