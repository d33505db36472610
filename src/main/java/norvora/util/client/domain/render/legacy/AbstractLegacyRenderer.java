package norvora.util.client.domain.render.legacy;

import norvora.omega3.taglib.ClientTagException;
import norvora.omega3.taglib.NorvoraTagSupport;
import norvora.omega3.taglib.HTMLAttributesTagSupport;
import norvora.omega3.taglib.LocalizedTagSupport;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.LegacyDomainRenderer;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.DataAccessorContext;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.taglib.view.FieldTag;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.AbstractDomainPlugIn;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.w3c.dom.DocumentFragment;

/**
 * This abstract class simplifies NEW method invocation of legacy tags
 * to avoid the boilerplate code required to create, initialise and
 * execute such tags.
 * <p>
 * It enforces a standard of presence of getTag(Field field) and
 * getBodyText(Field field) method implementations.
 * <p>
 * Instead of the JDE, these exceptions are declared:
 * <ul><li>ClientException</li><li>DataAccessException</li>
 * <li>PlugInException</li><li>JspException</li></ul>
 * 
 */
public abstract class AbstractLegacyRenderer
extends AbstractDomainPlugIn
implements LegacyDomainRenderer {
  
  /**
   * The session-scoped user preferences read here decide whether STT bidi handling applies to the
   * body text.
   */
  private static final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("session",
    "__o3uprefs");
  
  /**
   * Stored page context
   */
  private PageContext pageContextRef;
  
  /**
   * DCL variables container
   */
  private static final String kDclVars = "norvora.dcl.vars";
  
  /**
   * DCL references container
   */
  private static final String kDclRefs = "norvora.dcl.refs";
  
  /**
	 * Javascript appended to the onchange action for dynamic content linking
	 */
	private static final String kJSControlFunction="dojo.publish('norvora/dcl/execute', [this])";

  /**
   * Not supported; legacy renderers render through the tag based render
   * method.
   */
  public void render(final Field field, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract) {
    // Legacy renderers only run through the tag-based render overload; this DOM-based entry point
    // always fails.
    throw new UnsupportedOperationException(getClass().getName() + "#render"
        + "(Field, DocumentFragment, RendererContext, RendererContract)");
  }
  
  /**
   * "New" render method to be invoked and required for this flow.
   * 
   * @param field - Field instance.
   * @param fieldTag - The hosting, parent, field tag.
   * @param pageContext - The page context in which tag invocation takes place.
   * @param context - The field render context.
   * 
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   * @throws JspException
   */
  public void render(final Field field, final FieldTag fieldTag,
      final PageContext pageContext, final RendererContext context)
      throws ClientException, DataAccessException, PlugInException,
      JspException {

    // Store DCL variables
    if (field.getParameters().getWithDefault("CONTROL_REF") != null) {
      // Stores page context so the render method can have access to the dcl vars
      storePageContext(pageContext);

      // A CONTROL_REF names the DCL control; its current value is collected per page so linked
      // content can use it.
      String controlRef = field.getParameters().getWithDefault(
          "CONTROL_REF");
      String dclValue = (String) pageContext.getAttribute("norvora.dcl.val");

      // Without a "norvora.dcl.val" page attribute nothing is recorded for this control.
      if (dclValue != null) {

        // Store reference to DCL variable
        Map<String, String> dclVars;
        // The map is created once per page and reused, so later fields add to the same collection;
        // a repeated control reference overwrites its earlier value.
        if (pageContext.getAttribute(kDclVars) == null) {
          dclVars = new HashMap<String, String>();
        } else {
          dclVars =
              (Map<String, String>) pageContext.getAttribute(kDclVars);
        }
        dclVars.put(controlRef, dclValue);
        pageContext.setAttribute(kDclVars, dclVars);
      }
    }

    // The page context must already be stored at this point, because the concrete tag setup may
    // call setScripts, which reads it for DCL.
    executeBodyTag(fieldTag, pageContext, getTag(field), getBodyText(field));

  }

  /**
   * Instantiates and returns the specific Tag.
   * 
   * @param field - The field or variable passed to render.
   * 
   * @return A new instance of the legacy tag implementation.
   */
  public abstract BodyTag getTag(final Field field);


  /**
   * May or may not be implemented - returns the optional static text to be
   * rendered.  If it isn't implemented, the method defaults to returning null.
   * 
   * @param field - The field or variable passed to render.
   * 
   * @return The static text.
   */
  public String getBodyText(final Field field) {
      // A null body makes executeBodyTag write nothing between the start and end of the tag.
      return null;
  }

  /**
   * Sets the source Bean and Field of the given tag, from the given sourcePath.
   * 
   * @param sourcePath Source of loop
   * @param tag NorvoraTagSupport Creates the loop tag
   */
  protected void setSource(final Path sourcePath, final NorvoraTagSupport tag) {

    // Make a note of the prefix sizes, for convenience
    final int siPrefixSize = ClientPaths.BOPI_PATH.size();
    // Parameter paths need one step beyond the prefix, whereas BOPI paths need a bean step and a
    // field step.
    final int paramPrefixSize = ClientPaths.PARAM_PATH.size();

    if (sourcePath != null) {

      // A bean step and a field step must follow the prefix
      if (((siPrefixSize + 2)) <= sourcePath.size() && sourcePath.startsWith(ClientPaths.BOPI_PATH)) {

        // The step right after the prefix is the bean and the next one is the field, e.g. prefix
        // size 2 gives steps 2 and 3.
        tag.setSourceBean(sourcePath.getStep(siPrefixSize).getSelector());

        tag.setSourceField(sourcePath.getStep(siPrefixSize + 1).getSelector());

      } else if (paramPrefixSize < sourcePath.size() && sourcePath.startsWith(ClientPaths.PARAM_PATH)) {
        tag.setSourceParameter(sourcePath.getStep(paramPrefixSize).getSelector());
      }

    }
  }

  /**
   * Sets the single selection source Bean and Field of the given tag, from the
   * given selectionSourcePath.
   * 
   * @param selectionSourcePath Source of single selection
   * @param tag NorvoraTagSupport Creates the loop tag
   */
  protected void setSelectionSource(final Path selectionSourcePath,
      final NorvoraTagSupport tag) {

    // Note size of bopi prefix 
    final int siPrefixSize = ClientPaths.BOPI_PATH.size();
    // Paths that are too short or not under the BOPI prefix leave the tag's selection source
    // unset.
    if (selectionSourcePath != null
        && selectionSourcePath.size() >= (siPrefixSize + 2)
        && selectionSourcePath.startsWith(ClientPaths.BOPI_PATH)) {

      tag.setSelectionSourceBean(selectionSourcePath.getStep(siPrefixSize)
          .getSelector());
      tag.setSelectionSourceField(selectionSourcePath.getStep(
          siPrefixSize + 1).getSelector());
    }
  }

  /**
   * Determine if a loop tag should be created by inspecting the size of the Path.
   * 
   * @param sourcePath The source path of the tag.
   * @param tag The tag to configure.
   */
  protected void setSourceAndUseLoop(final Path sourcePath,
      final NorvoraTagSupport tag) {

    setSource(sourcePath, tag);
    if (tag.getSourceField() != null) {
      // A non-empty selector on the field step marks a list source, so the tag is asked to loop.
      if (sourcePath.getStep(ClientPaths.BOPI_PATH.size() + 1)
          .size() > 0) {
        tag.setUseLoop("true");
      }
    }
  }

  /**
   * Sets the page context and the parent of the legacy tag from the field tag.
   * 
   * @param fieldTag The hosting field tag.
   * @param pageContext The page context.
   * @param legacyTag The legacy tag to set up.
   */
  void copyContext(final FieldTag fieldTag, final PageContext pageContext,
      final Tag legacyTag) {
    legacyTag.setPageContext(pageContext);
    // The legacy tag's parent is the field tag's parent, so the field tag itself is skipped in the
    // parent chain.
    legacyTag.setParent(fieldTag.getParent());
  }

  /**
   * Called by the renderer to add onBlur, onChange and onClick JavaScript to
   * the tag.
   * 
   * @param field Which asked for the JavaScript to be added
   * @param tag Which will have the JavaScript added
   */
  protected void setScripts(final Field field,
      final HTMLAttributesTagSupport tag) {

    // An empty result means no onchange is set; a DCL control alone still sets onchange to the
    // publish call.
    String fnOnChange = "";
    String val;
    final ComponentParameters params = field.getParameters();

    // The change action and the DCL script are combined into onchange;
    // the other actions are set directly on the tag.
    val = params.getWithDefault("ONBLUR_ACTION");
    if (val != null) {
      tag.setOnblur(val);
    }

    val = params.getWithDefault("ONCHANGE_ACTION");
    if (val != null) {
      fnOnChange = val;
    }

    // Dynamic Content Linking
    val = params.getWithDefault("CONTROL_REF");

    if (val != null) {
		// The DCL publish call follows the change action as a statement of its own.
		if (!fnOnChange.trim().equals("") && !fnOnChange.trim().endsWith(";")) {
		  fnOnChange += ";";
		}
		fnOnChange += kJSControlFunction;

      Map<String, String> refs;
      // pageContextRef is only set by render when CONTROL_REF is present, so this path relies on
      // that call having happened first.
      if (pageContextRef.getAttribute(kDclRefs) == null) {
        refs = new HashMap<String, String>();
      } else {
        refs =
            (Map<String, String>) pageContextRef.getAttribute(kDclRefs);
      }
      // Store reference within page context to widget name
      refs.put(val, tag.createWidgetName());
      pageContextRef.setAttribute(kDclRefs, refs);
    }

    if (!(fnOnChange.equals(""))) {
      tag.setOnchange(fnOnChange);
    }

    val = params.getWithDefault("ONCLICK_ACTION");
    if (val != null) {
      tag.setOnclick(val);
    }

    val = params.getWithDefault("ONDBLCLICK_ACTION");
    if (val != null) {
      tag.setOndblclick(val);
    }

    val = params.getWithDefault("ONFOCUS_ACTION");
    if (val != null) {
      tag.setOnfocus(val);
    }

    val = params.getWithDefault("ONKEYPRESS_ACTION");
    if (val != null) {
      tag.setOnkeypress(val);
    }

    val = params.getWithDefault(
        "ONMOUSEOVER_ACTION");
    if (val != null) {
      tag.setOnmouseover(val);
    }

  }


  /**
   * This method invokes a Struts-type Tag and call the start tag, initialise it,
   * execute it's body and then execute it.
   * 
   * @param fieldTag The hosting field tag.
   * @param pageContext The page context.
   * @param legacyTag The legacy tag to execute.
   * @param bodyText The optional static body text.
   * @throws JspException If the tag fails.
   */
  protected void executeBodyTag(final FieldTag fieldTag,
      final PageContext pageContext, final BodyTag legacyTag,
      final String bodyText) throws JspException {

    boolean stt;
    JspWriter out = pageContext.getOut();

    copyContext(fieldTag, pageContext, legacyTag);

    final int startTagResult = legacyTag.doStartTag();

    // SKIP_BODY bypasses body processing entirely; only the end tag runs.
    if (startTagResult != Tag.SKIP_BODY) {
      // A buffered body gets its own pushed writer, which the tag receives as body content and
      // which must be popped afterwards.
      if (startTagResult != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        legacyTag.setBodyContent((BodyContent) out);

        legacyTag.doInitBody();
      }

      UserPreferences prefs = null;
      stt = false;
      try {
        if (pageContext instanceof DataAccessorContext) {
          prefs = (UserPreferences) ((DataAccessorContext)pageContext).getDataAccessor().getRaw(PREFS_PATH);
          // Only page contexts that expose a data accessor can supply preferences; otherwise STT
          // depends on the Arabic check alone.
          stt = prefs.supportSTT(bodyText);
        }
      } catch (DataAccessException e1) {
        e1.printStackTrace();
      }

      stt = stt || isArabic(); // always support STT for arabic
      if (stt && legacyTag instanceof LocalizedTagSupport) {
        ((LocalizedTagSupport) legacyTag).setBidiBTD(
            BidiUtils.getBaseTextDirection());
      }
      // The static body is written on every pass, since the tag may ask to evaluate its body
      // again.
      do {
        if (bodyText != null) {
          try {
            out.write(bodyText);
          } catch (IOException e) {
            throw new ClientTagException(-111013,
                getClass().getName(), e);
          }
        }
      } while (legacyTag.doAfterBody() == BodyTag.EVAL_BODY_BUFFERED);

      if (startTagResult != Tag.EVAL_BODY_INCLUDE) {
        // Popping restores the enclosing writer; it pairs with the push made only when the body is
        // buffered.
        pageContext.popBody();
      }

    }

    // The end tag runs in every case, including when the body was skipped.
    legacyTag.doEndTag();
  }

	/**
	 * Store a reference to the pageContext
	 *
	 * @param pageContext page context
	 */
	protected void storePageContext(PageContext pageContext) {
		this.pageContextRef = pageContext;
	}

}
