package norvora.util.client.render.component;

import norvora.omega3.user.UserPreferences;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Component Renderer for Watson Assistant
 */
 public class WatsonAssistantRenderer extends AbstractApplicationComponentRenderer
   implements AppDefinitionXMLTags, SecDefinitionXMLTags {

  private static final String kEmpty                                     = "";

  /**
   * {@inheritDoc}
   */
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    // Only a script is registered; the fragment is left empty.
    context.includeScripts(null, new String[] { createChatbotJS(context) });
  }

 /**
   * Create the JavaScript that initializes the chatbot.
   *
   * @param context
   *          This RendererContext contains the state for the current rendering request.
   *
   * @return The chatbot attribute in javascript.
   */
  public String createChatbotJS(RendererContext context)
    throws ClientException, DataAccessException, PlugInException {

    String chatbotJS = kEmpty;
    String applicationID = getApplicationID(context);
    // When there are no user preferences, applicationID is null and the script stays empty.
    if (applicationID != null) {
      chatbotJS = String.format("window.spm.loadWatsonAssistant('%s');", applicationID);
    }
    return chatbotJS;
  }

  private String getApplicationID(RendererContext context) throws DataAccessException {
    String applicationID = null;
    // The application ID comes from the current user's preferences, not from component properties.
    UserPreferences prefs  = RendererUtils.getUserPreferences(context);
    if (prefs != null) {
      applicationID = prefs.getApplicationID();
    }
    return applicationID;
  }
}
